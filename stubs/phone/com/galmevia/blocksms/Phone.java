/*
 * Stand-in for the phone that runs this app, and the project's start. It does Android's part and
 * no more: it registers the SMS and contacts stand-ins, lets Robolectric create SmsUndoApp from the
 * manifest, creates SmsObserverService when the app starts or binds it and hands its binder to
 * every bind, launches each activity that the app starts, and plays the user's commands, one a
 * line (the README lists them). Tests drive the same Phone through its methods.
 */
package com.galmevia.blocksms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

public class Phone {
	final Application app = RuntimeEnvironment.getApplication();
	/** The launched activities, the top one last. */
	final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/** What SmsManager has sent, as "NUMBER: TEXT", oldest first. */
	final List<String> sent = new ArrayList<String>();
	final PrintStream out;
	SmsObserverService service;
	private int shots;

	public Phone(PrintStream out) {
		this.out = out;
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		idle();
	}

	/** Plays one command line. */
	public void run(String line) {
		out.println("> " + line);
		String[] w = line.trim().split("\\s+", 3);
		switch (w[0]) {
		case "open": open(w[1]); break;
		case "tap": tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1); break;
		case "pick": pick(w[1], Integer.parseInt(w[2])); break;
		case "time": time(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "contact": contact(w[1], w[2]); break;
		case "send": send(w[1], w[2]); break;
		case "wait": waitFor(Integer.parseInt(w[1])); break;
		case "screen": screen(); break;
		case "sms": sms(); break;
		case "": break;
		default: out.println("unknown command: " + w[0]);
		}
	}

	/** Opens one of the app's launcher entries, as the launcher does. */
	public Activity open(String activity) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (entry.activityInfo.name.endsWith("." + activity)) {
				launch(launcher.setClassName(app, entry.activityInfo.name));
				idle();
				return top();
			}
		}
		out.println("no " + activity + " in the launcher");
		return null;
	}

	/** Clicks the ROWth visible view (from 1, top first) with id NAME, else with the text NAME. */
	public void tap(String name, int row) {
		View view = view(name, row);
		if (view != null) {
			view.performClick();
			idle();
		}
	}

	/** Chooses the item at POSITION (from 0) of the spinner with id NAME. */
	public void pick(String name, int position) {
		View spinner = view(name, 1);
		if (spinner != null) {
			((AdapterView<?>) spinner).setSelection(position);
			idle();
		}
	}

	/** Sets the open time picker and presses OK. */
	public void time(int hour, int minute) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) collect(dialog.getWindow().getDecorView(), new Predicate<View>() {
			public boolean test(View v) {
				return v instanceof TimePicker;
			}
		}, new ArrayList<View>()).get(0);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public void contact(String number, String name) {
		ContentValues values = new ContentValues();
		values.put(PhoneLookup.NUMBER, number);
		values.put(PhoneLookup.DISPLAY_NAME, name);
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
	}

	/** The messaging app queues an outgoing SMS. */
	public void send(String number, String text) {
		ContentValues values = new ContentValues();
		values.put("address", number);
		values.put("body", text);
		values.put("type", Telephony.Sms.MESSAGE_TYPE_QUEUED);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
		idle();
	}

	/** Lets time pass on the main looper, one task at a time so that each send is seen. */
	public void waitFor(int seconds) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + seconds * 1000L;
		for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end;) {
			looper.runOneTask();
			record();
		}
		looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		idle();
	}

	/** Prints the top window's visible texts and, for the start, saves a picture of it. */
	public List<String> screen() {
		List<String> texts = texts();
		for (String text : texts) {
			out.println("  " + text);
		}
		String dir = System.getProperty("phone.out");
		View top = window();
		if (dir != null && top != null) {
			Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
			top.draw(new Canvas(bitmap));
			String file = dir + "/screen-" + (++shots) + ".png";
			try (OutputStream png = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			out.println("  (saved " + file + ")");
		}
		return texts;
	}

	/** Prints the SMS provider's rows and what SmsManager has sent. */
	public void sms() {
		Cursor rows = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, "_id");
		while (rows.moveToNext()) {
			out.println("  row " + rows.getLong(rows.getColumnIndex("_id")) + " type "
					+ rows.getInt(rows.getColumnIndex("type")) + " " + rows.getString(rows.getColumnIndex("address"))
					+ ": " + rows.getString(rows.getColumnIndex("body")));
		}
		rows.close();
		out.println("  sent by SmsManager: " + sent);
	}

	/** The visible texts of the top window, a check box's or radio's with [x] or [ ]. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		if (window() == null) {
			texts.add("home screen");
		}
		for (View v : collect(window(), new Predicate<View>() {
			public boolean test(View v) {
				return v instanceof TextView && ((TextView) v).length() > 0;
			}
		}, new ArrayList<View>())) {
			String text = ((TextView) v).getText().toString();
			if (v instanceof CompoundButton) {
				text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
			}
			texts.add(text);
		}
		return texts;
	}

	/** The activity on top, or null on the home screen. */
	public Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/** The showing dialog, else the top activity; null on the home screen. */
	private View window() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return top() == null ? null : top().getWindow().getDecorView();
	}

	/** The ROWth visible view with id NAME, else with the text NAME; null, said, when there is none. */
	private View view(final String name, int row) {
		final int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		List<View> views = collect(window(), new Predicate<View>() {
			public boolean test(View v) {
				return id != 0 ? v.getId() == id : v instanceof TextView && name.equals(((TextView) v).getText().toString());
			}
		}, new ArrayList<View>());
		if (views.size() < row) {
			out.println("no " + name + " on the screen");
			return null;
		}
		return views.get(row - 1);
	}

	private static List<View> collect(View view, Predicate<View> match, List<View> found) {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			if (match.test(view)) {
				found.add(view);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					collect(((ViewGroup) view).getChildAt(i), match, found);
				}
			}
		}
		return found;
	}

	/**
	 * Runs what is due on the main looper, then does what Android would: starts the services the
	 * app started, closes finished activities and launches the ones the app started.
	 */
	void idle() {
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			// Every start is passed startId 1 and flags 0, whereas Android gives each start of a
			// service a new, rising startId.
			service().onStartCommand(started, 0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		record();
		for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> screen = it.next();
			if (screen.get().isFinishing()) {
				screen.pause().stop().destroy();
				it.remove();
			}
		}
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			if (started.hasCategory(Intent.CATEGORY_HOME)) {
				// A home intent is only printed. No home app starts, and the app's unfinished
				// activities stay resumed in screens, where Android would stop them.
				out.println("  home screen");
			} else {
				launch(started);
			}
		}
	}

	private void launch(Intent intent) {
		service();
		try {
			Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The activity below is left resumed, whereas Android pauses it before the new one
			// resumes.
			screens.add(Robolectric.buildActivity(activity, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Creates the service on its first start or bind, and hands its binder to every bind. */
	SmsObserverService service() {
		if (service == null) {
			Intent intent = new Intent(app, SmsObserverService.class);
			// The service gets only onCreate. Nothing here ever calls its onDestroy, while Android
			// runs it once the service is stopped and unbound.
			service = Robolectric.buildService(SmsObserverService.class, intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmsObserverService.class),
					service.onBind(intent));
		}
		return service;
	}

	private void record() {
		TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (params != null) {
			sent.add(params.getDestinationAddress() + ": " + params.getText());
			shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		}
	}

	/**
	 * The start: reads commands from the file that the system property phone.commands names, else
	 * from standard input; with none, opens SettingsActivity and shows the screen.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Session.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The sandboxed part of the start. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Session {
		@Test
		public void run() throws Exception {
			Phone phone = new Phone(System.out);
			String file = System.getProperty("phone.commands", "");
			BufferedReader in = new BufferedReader(file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file));
			boolean any = false;
			for (String line; (line = in.readLine()) != null; any = true) {
				phone.run(line);
			}
			if (!any) {
				phone.run("open SettingsActivity");
				phone.run("screen");
			}
		}
	}
}
