/*
 * Edits the settings that drive the SMS observer and the quarantine delay: an on/off switch, the
 * active days, a time-of-day window and the quarantine time. onCreate loads them from
 * PreferenceHelper, and save writes them back. initUI must run before populateUI, because it finds
 * the views and attaches the listeners that populateUI's setChecked calls then fire. The screen
 * binds to SmsObserverService so save can register or unregister the observer at once, and
 * onDestroy releases that binding. Custom day choices live only in each day label's text colour,
 * and chosen times live only in the two time labels, which save reads back.
 */
package com.galmevia.blocksms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;

import java.util.StringTokenizer;

import org.holoeverywhere.widget.RadioButton;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Switch;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout;
import org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog;

public class SettingsActivity extends BaseActivity {

	/**
	 * Master on/off state; save stores it with setAppActivity and uses it to register or
	 * unregister the observer.
	 */
	Switch switchButton;
	/**
	 * Days are all, weekend or custom, and time is all day, evening or custom; in each group save
	 * takes the first checked button in that order.
	 */
	RadioButton radioAll, radioWeekend, radioCustom, radioTimeAllDay,
			radioTimeEvening, radioTimeCustom;
	Spinner spinner;
	
	/**
	 * Day labels whose text colour doubles as their selected state: white means selected,
	 * setDaySelected toggles it and save reads it.
	 */
	TextView sunT, monT, tueT, wedT, thuT, friT, satT;
	
	/**
	 * Null until onServiceConnected runs, which happens asynchronously after bindService, so every
	 * use checks for null.
	 */
	SmsObserverService smsObserverService = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		// initUI must come first, because populateUI uses the views it finds and relies on its
		// checked-change listeners to open the custom panels.
		initUI();
		populateUI();
	}

	private void initUI() {
		
		Intent intent = new Intent(this, SmsObserverService.class);
	    // BIND_AUTO_CREATE creates the service if it is not already running; the service reference
	    // arrives later through myConnection.
	    bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
	    
		switchButton = (Switch) findViewById(R.id.toggleButton1);
		
		// Days
		radioAll = (RadioButton) findViewById(R.id.radioall);
		radioWeekend = (RadioButton) findViewById(R.id.radioweekend);
		radioCustom = (RadioButton) findViewById(R.id.radiocustom);

		// Time of day
		radioTimeAllDay = (RadioButton) findViewById(R.id.RadioButtonTimeAllDay);
		radioTimeEvening = (RadioButton) findViewById(R.id.RadioButtonTimeEvening);
		radioTimeCustom = (RadioButton) findViewById(R.id.RadioButtonTimeCustom);

		// Spinner
		spinner = (Spinner) findViewById(R.id.quarantineSpnr);
		
		// Day layout
		sunT = (TextView) findViewById(R.id.sunT);
		monT = (TextView) findViewById(R.id.monT);
		tueT = (TextView) findViewById(R.id.tueT);
		wedT = (TextView) findViewById(R.id.wedT);
		thuT = (TextView) findViewById(R.id.thuT);
		friT = (TextView) findViewById(R.id.friT);
		satT = (TextView) findViewById(R.id.satT);
		
		// One listener serves the seven day labels and the two time rows, dispatching on view id
		// to either toggle a day or open the time picker.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sunT:
					setDaySelected(R.id.sunT);
					break;
				case R.id.monT:
					setDaySelected(R.id.monT);
					break;
				case R.id.tueT:
					setDaySelected(R.id.tueT);
					break;
				case R.id.wedT:
					setDaySelected(R.id.wedT);
					break;
				case R.id.thuT:
					setDaySelected(R.id.thuT);
					break;
				case R.id.friT:
					setDaySelected(R.id.friT);
					break;
				case R.id.satT:
					setDaySelected(R.id.satT);
					break;
				case R.id.fromTimeLLayout:
					timeSet(R.id.fromTimeLLayout);
					break;
				case R.id.toTimeLLayout:
					timeSet(R.id.toTimeLLayout);
					break;
				}
			}
		};

		sunT.setOnClickListener(click);
		monT.setOnClickListener(click);
		tueT.setOnClickListener(click);
		wedT.setOnClickListener(click);
		thuT.setOnClickListener(click);
		friT.setOnClickListener(click);
		satT.setOnClickListener(click);
		findViewById(R.id.fromTimeLLayout).setOnClickListener(click);
		findViewById(R.id.toTimeLLayout).setOnClickListener(click);
		
		radioTimeCustom
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						showCustomTimePicker(isChecked);
					}
				});
		// These listeners also fire when populateUI checks a button, so saved custom settings open
		// their panels, and checking another option hides them again.
		radioCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				showDayPicker(isChecked);
			}
		});

	}

	private void populateUI() {

		switchButton.setChecked(PreferenceHelper.isActivityOn());

		// Days
		String days = PreferenceHelper.getActivityDays() + "";

		// Appending an empty string turns the stored value into a String, so equals and contains
		// can be used; an empty value leaves every day button unchecked.
		if (!days.equals("")) {
			if (days.equals(Constants.ALL_DAYS)) {
				radioAll.setChecked(true);
			} else if (days.equals(Constants.WEEKENDS_DAYS)) {
				radioWeekend.setChecked(true);
			} else {
				// Any value other than the all-days and weekend constants counts as custom, and
				// each day whose constant appears in it (save writes each constant followed by a
				// comma) is marked.
				radioCustom.setChecked(true);

				showDayPicker(true);
				// setDaySelected toggles, so a day ends up selected only if its label was not
				// already white.
				if (days.contains(Constants.DAY_SUNDAY + ""))
					setDaySelected(R.id.sunT);
				if (days.contains(Constants.DAY_MONDAY + ""))
					setDaySelected(R.id.monT);
				if (days.contains(Constants.DAY_TUESDAY + ""))
					setDaySelected(R.id.tueT);
				if (days.contains(Constants.DAY_WEDNESDAY + ""))
					setDaySelected(R.id.wedT);
				if (days.contains(Constants.DAY_THURSDAY + ""))
					setDaySelected(R.id.thuT);
				if (days.contains(Constants.DAY_FRIDAY + ""))
					setDaySelected(R.id.friT);
				if (days.contains(Constants.DAY_SATURDAY + ""))
					setDaySelected(R.id.satT);
			}
		}
		// Time of day
		String timeOfDay = PreferenceHelper.getActivityTime();
		// A null or unrecognised value leaves all three time buttons unchecked.
		if (timeOfDay != null) {

			if (timeOfDay.equals(Constants.TIME_ALL_DAY)) {
				radioTimeAllDay.setChecked(true);
			} else if (timeOfDay.equals(Constants.TIME_EVENING)) {
				radioTimeEvening.setChecked(true);
			} else if (timeOfDay.equals(Constants.TIME_CUSTOM)) {
				radioTimeCustom.setChecked(true);
			}
		}
		int timeFromH = PreferenceHelper.getActivityTimeFromH();
		int timeFromM = PreferenceHelper.getActivityTimeFromM();
		int timeToH = PreferenceHelper.getActivityTimeToH();
		int timeToM = PreferenceHelper.getActivityTimeToM();

		// Values below 10 get a leading zero, so 7 and 5 become 07:05; this HH:mm text is what
		// save later parses back into numbers.
		StringBuilder sbToTime = new StringBuilder();
		sbToTime.append(timeToH > 9 ? timeToH : "0" + timeToH).append(":")
				.append(timeToM > 9 ? timeToM : "0" + timeToM);

		((TextView) findViewById(R.id.toTimeTextView)).setText(sbToTime
				.toString());

		StringBuilder sbFromTime = new StringBuilder();
		sbFromTime.append(timeFromH > 9 ? timeFromH : "0" + timeFromH)
				.append(":").append(timeFromM > 9 ? timeFromM : "0" + timeFromM);

		((TextView) findViewById(R.id.fromTimeTextView))
				.setText(sbFromTime.toString());
		
		// Spinner Quarantine time
		spinner.setSelection(PreferenceHelper.getPrefQuarantineTime() / Constants.MILLISECONDS / Constants.TIME_STEP - 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initUI always binds, so the connection is released here whether or not it is connected.
		unbindService(myConnection);
	}
	
	/**
	 * Receives the binder from SmsObserverService and keeps the service instance for save.
	 */
	private ServiceConnection myConnection = new ServiceConnection() {

	    public void onServiceConnected(ComponentName className, IBinder service) {
	      // The cast holds because the service's onBind returns its MyLocalBinder, and a local
	      // binder like this is only usable within the same process.
	      SmsObserverService.MyLocalBinder binder = (SmsObserverService.MyLocalBinder) service;
	      smsObserverService = binder.getService();
	    }

	    public void onServiceDisconnected(ComponentName name) {
	    }
	};
	
	/**
	 * Shows the custom start and end time rows when the custom time option is checked, and removes
	 * them from the layout (GONE) otherwise.
	 */
	private void showCustomTimePicker(boolean enable) {
		if (enable) {
			findViewById(R.id.customTimePickerL).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.customTimePickerL).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a time picker for the from or to row named by resId; the picked time only updates that
	 * row's label, and nothing is stored until save parses the label.
	 */
	public void timeSet(final int resId) {
		// The picker follows the device's 12 or 24 hour setting.
		final boolean is24HourMode = DateFormat.is24HourFormat(this);

		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(RadialPickerLayout view, int hourOfDay,
					int minute) {

				// resId is final so the callback knows which of the two labels to update.
				switch (resId) {
				case R.id.fromTimeLLayout:
					StringBuilder sbFromTime = new StringBuilder();
					sbFromTime.append(hourOfDay > 9 ? hourOfDay : "0" + hourOfDay)
							.append(":")
							.append(minute > 9 ? minute : "0" + minute);

					((TextView) findViewById(R.id.fromTimeTextView))
							.setText(sbFromTime.toString());
					break;
				case R.id.toTimeLLayout:
					StringBuilder sbToTime = new StringBuilder();
					sbToTime.append(hourOfDay > 9 ? hourOfDay : "0" + hourOfDay)
							.append(":")
							.append(minute > 9 ? minute : "0" + minute);

					((TextView) findViewById(R.id.toTimeTextView)).setText(sbToTime
							.toString());
					break;
				}

				Toast.makeText(SettingsActivity.this, "TimePickerDialog",
						Toast.LENGTH_LONG).show();
			}
		};

		// The picker starts at the saved preference time, not at the label text, so an earlier
		// pick that was not saved is not shown; any other resId starts at 00:00.
		int hour = 0, minutes = 0;
		switch (resId) {
		case R.id.fromTimeLLayout:
			hour = PreferenceHelper.getActivityTimeFromH();
			minutes = PreferenceHelper.getActivityTimeFromM();
			break;
		case R.id.toTimeLLayout:
			hour = PreferenceHelper.getActivityTimeToH();
			minutes = PreferenceHelper.getActivityTimeToM();
			break;
		}
		
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(
				getApplicationContext(), 0, onTimeSetListener, hour, minutes,
				is24HourMode);

		timePickerDialog.setOnTimeSetListener(onTimeSetListener);

		timePickerDialog.setStartTime(hour, minutes);
		timePickerDialog.show(getSupportFragmentManager());
	}

	/**
	 * Writes every setting on the screen to PreferenceHelper, then closes the screen.
	 */
	public void save(View v) {
		
		PreferenceHelper.setAppActivity(switchButton.isChecked());
		
		if (switchButton.isChecked()) {
			// If the bind has not completed yet, only the preference changes and the observer
			// registration is left as it is.
			if (smsObserverService != null) {
				smsObserverService.registerSmsObserver();
			}
		} else {
			if (smsObserverService != null) {
				smsObserverService.unregisterSmsObserver();
			}
		}
		
		// Day
		String days = "";
		String timeOfDay = "";
		if (radioAll.isChecked()) {
			days = Constants.ALL_DAYS;
		} else if (radioWeekend.isChecked()) {
			days = Constants.WEEKENDS_DAYS;
		} else if (radioCustom.isChecked()) {
			
			// A day counts as selected only when its label colour equals white, the colour
			// setDaySelected applies; each selected day appends its constant plus a comma.
			int white = getResources().getColor(R.color.white);
			if (sunT.getCurrentTextColor() == white)
				days += Constants.DAY_SUNDAY + ",";
			if (monT.getCurrentTextColor() == white)
				days += Constants.DAY_MONDAY + ",";
			if (tueT.getCurrentTextColor() == white)
				days += Constants.DAY_TUESDAY + ",";
			if (wedT.getCurrentTextColor() == white)
				days += Constants.DAY_WEDNESDAY + ",";
			if (thuT.getCurrentTextColor() == white)
				days += Constants.DAY_THURSDAY + ",";
			if (friT.getCurrentTextColor() == white)
				days += Constants.DAY_FRIDAY + ",";
			if (satT.getCurrentTextColor() == white)
				days += Constants.DAY_SATURDAY + ",";
		}
		PreferenceHelper.setDays(days);
		
		// Time of day
		if (radioTimeAllDay.isChecked()) {
			timeOfDay = Constants.TIME_ALL_DAY;
		} else if (radioTimeEvening.isChecked()) {
			timeOfDay = Constants.TIME_EVENING;
		} else if (radioTimeCustom.isChecked()) {
			timeOfDay = Constants.TIME_CUSTOM;
		}
		PreferenceHelper.setTime(timeOfDay);

		
		// The labels always hold HH:mm, from populateUI or the picker, so each gives exactly two
		// tokens; for example 07:05 parses to 7 and 5.
		StringTokenizer fromTokens = new StringTokenizer(
				((TextView) findViewById(R.id.fromTimeTextView)).getText().toString(), ":");
		String hoursFrom = fromTokens.nextToken();
		String minutesFrom = fromTokens.nextToken();
		PreferenceHelper.setTimeFromHours(Integer.parseInt(hoursFrom));
		PreferenceHelper.setTimeFromMinutes(Integer.parseInt(minutesFrom));

		StringTokenizer toTokens = new StringTokenizer(
				((TextView) findViewById(R.id.toTimeTextView)).getText().toString(), ":");
		String hoursTo = toTokens.nextToken();
		String minutesTo = toTokens.nextToken();

		PreferenceHelper.setTimeToHours(Integer.parseInt(hoursTo));
		PreferenceHelper.setTimeToMinutes(Integer.parseInt(minutesTo));
		
		// Position 0 stores 1 * TIME_STEP * MILLISECONDS, and each further position adds one
		// TIME_STEP.
		PreferenceHelper.setQuarantineTime((int)(spinner.getSelectedItemId() + 1) * Constants.TIME_STEP * Constants.MILLISECONDS);
		
		Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Toggles one day: a white label turns dark gray with a dark gray underline, and any other
	 * colour turns white with a light blue underline. The underline is the matching ...V view.
	 */
	private void setDaySelected(int resId) {

		int txtColor = getResources().getColor(R.color.white);
		int lineColor = getResources().getColor(R.color.holo_blue_light);

		// Deciding from the label's current colour is what makes each call flip the state rather
		// than set it.
		if (((TextView) findViewById(resId)).getCurrentTextColor() == getResources()
				.getColor(R.color.white)) {
			txtColor = getResources().getColor(R.color.dark_gray);
			lineColor = getResources().getColor(R.color.dark_gray);
		}

		switch (resId) {
		case R.id.sunT:
			sunT.setTextColor(txtColor);
			findViewById(R.id.sunV).setBackgroundColor(lineColor);
			break;
		case R.id.monT:
			monT.setTextColor(txtColor);
			findViewById(R.id.monV).setBackgroundColor(lineColor);
			break;
		case R.id.tueT:
			tueT.setTextColor(txtColor);
			findViewById(R.id.tueV).setBackgroundColor(lineColor);
			break;
		case R.id.wedT:
			wedT.setTextColor(txtColor);
			findViewById(R.id.wedV).setBackgroundColor(lineColor);
			break;
		case R.id.thuT:
			thuT.setTextColor(txtColor);
			findViewById(R.id.thuV).setBackgroundColor(lineColor);
			break;
		case R.id.friT:
			friT.setTextColor(txtColor);
			findViewById(R.id.friV).setBackgroundColor(lineColor);
			break;
		case R.id.satT:
			satT.setTextColor(txtColor);
			findViewById(R.id.satV).setBackgroundColor(lineColor);
			break;
		}
	}

	/**
	 * Shows the day picker row while custom days is checked and removes it from the layout (GONE)
	 * otherwise.
	 */
	private void showDayPicker(boolean enable) {
		if (enable) {
			findViewById(R.id.dayPickerLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.dayPickerLayout).setVisibility(View.GONE);
		}
	}
}
