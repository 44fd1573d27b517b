/*
 * Plays whole outgoing-SMS journeys through Phone. A send inserts a queued row into the SMS
 * provider. If the message falls inside the stored days and hours and the app is on, its row
 * disappears and a confirmation opens. There, Yes puts the message in the quarantine list with a
 * scheduled send, and No drops it. Windows are set relative to the real clock, and results are
 * read from provider rows, screens, Phone's sent list and its log.
 */
package com.galmevia.blocksms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsFlowTest {
	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	Phone phone;

	@Before
	public void freshInstall() {
		// PreferenceHelper keeps the first test's context statically: point it at this app's.
		PreferenceHelper.mContext = null;
		PreferenceHelper.init(RuntimeEnvironment.getApplication());
		phone = new Phone(new PrintStream(log, true));
	}

	/** Holds back every day from now + fromMinutes to now + toMinutes (SMSObserver reads the real clock). */
	private static void window(int fromMinutes, int toMinutes) {
		Calendar from = Calendar.getInstance();
		Calendar to = Calendar.getInstance();
		from.add(Calendar.MINUTE, fromMinutes);
		to.add(Calendar.MINUTE, toMinutes);
		PreferenceHelper.setTime(Constants.TIME_CUSTOM);
		PreferenceHelper.setTimeFromHours(from.get(Calendar.HOUR_OF_DAY));
		PreferenceHelper.setTimeFromMinutes(from.get(Calendar.MINUTE));
		PreferenceHelper.setTimeToHours(to.get(Calendar.HOUR_OF_DAY));
		PreferenceHelper.setTimeToMinutes(to.get(Calendar.MINUTE));
	}

	private int rows(String selection) {
		// A null selection counts every row of the SMS provider.
		Cursor cursor = phone.app.getContentResolver().query(Uri.parse("content://sms"), null, selection, null, null);
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	@Test
	public void queuedSmsInsideTheWindowIsHeldBackForConfirmation() {
		window(-2, 2);
		phone.send("+15550001", "hello");
		assertEquals(0, rows(null));
		assertTrue(phone.top() instanceof SMSConfirmationActivity);
		assertEquals("hello", phone.top().getIntent().getStringExtra("body"));
		assertEquals("+15550001", phone.top().getIntent().getStringExtra("address"));
	}

	@Test
	public void observerLeavesAloneWhatIsOutsideTheChoice() {
		window(2, 4);
		phone.send("+15550001", "outside the hours");
		window(-2, 2);
		// DAY_OF_WEEK % 7 + 1 gives tomorrow's Calendar number: Saturday 7 gives Sunday 1, and
		// Tuesday 3 gives Wednesday 4.
		PreferenceHelper.setDays(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1 + "");
		phone.send("+15550001", "on another day");
		PreferenceHelper.setDays(Constants.ALL_DAYS);
		PreferenceHelper.setAppActivity(false);
		phone.send("+15550001", "switched off");
		PreferenceHelper.setAppActivity(true);
		ContentValues received = new ContentValues();
		// Type 1 is an inbox message, not a queued one (6), so it must not be held back either.
		received.put("type", 1);
		phone.app.getContentResolver().insert(Uri.parse("content://sms"), received);
		phone.idle();
		assertEquals(4, rows(null));
		assertNull(phone.top());

		// The flag that Utils.sendSms clears skips exactly one change, then is set again.
		PreferenceHelper.setObserverActive(false);
		phone.send("+15550001", "while sending");
		assertEquals(5, rows(null));
		assertNull(phone.top());
		assertTrue(PreferenceHelper.isObserverActive());
	}

	@Test
	public void windowWrappingPastMidnightMatchesInsideOnly() {
		// When from is later than to, the window wraps past midnight: from T-2 round to T-4 covers
		// every time except the span from T-4 to T-2, so now is inside.
		window(-2, -4);
		phone.send("+15550001", "inside");
		assertEquals(0, rows(null));
		assertEquals(1, phone.screens.size());

		// From T+2 round to T-2 leaves out only the four minutes around now, so this send passes
		// through.
		window(2, -2);
		phone.send("+15550001", "outside");
		assertEquals(1, rows(null));
		assertEquals(1, phone.screens.size());
	}

	@Test
	public void confirmationNamesTheContactYesQuarantinesAndNoDrops() {
		window(-2, 2);
		phone.contact("+15550001", "Alice");
		phone.send("+15550001", "yes please");
		// A known contact's name is shown with " ?" as the title, followed by the question and the
		// No and Yes buttons.
		assertEquals(Arrays.asList("Alice ?", phone.app.getString(R.string.are_you_sure_you), "No", "Yes"), phone.texts());
		phone.tap("Yes", 1);
		assertNull(phone.top());
		ArrayList<CustomSMS> quarantined = Utils.getQuarantineMessages();
		assertEquals(1, quarantined.size());
		assertEquals("yes please", quarantined.get(0).getMessageBody());
		assertEquals("Alice ?", quarantined.get(0).getContactName());
		// A pending handler message under this id means the delayed send is scheduled.
		assertTrue(phone.service.getHandler().hasMessages(quarantined.get(0).getId()));

		phone.send("+15550002", "no thanks");
		assertEquals("+15550002", phone.texts().get(0));
		phone.tap("No", 1);
		assertNull(phone.top());
		// Both answers send the app home, and Phone logs each one; splitting on the phrase gives
		// one more part than the number of times it occurs.
		assertEquals(2, log.toString().split("home screen").length - 1);
		assertEquals(1, Utils.getQuarantineMessages().size());
		// Twenty seconds passes the default 15-second delay, yet only the confirmed message goes
		// out.
		phone.waitFor(20);
		assertEquals(Collections.singletonList("+15550001: yes please"), phone.sent);
	}

	@Test
	public void confirmedSmsIsSentAfterTheDelay() {
		window(-2, 2);
		phone.send("+15550001", "later");
		phone.tap("Yes", 1);
		// At 14 seconds the default 15-second delay has not yet run out; two more seconds reach
		// 16, and by then it has.
		phone.waitFor(14);
		assertTrue(phone.sent.isEmpty());
		assertEquals(1, Utils.getQuarantineMessages().size());

		phone.waitFor(2);
		assertEquals(Collections.singletonList("+15550001: later"), phone.sent);
		assertEquals(1, rows("type = 2 AND body = 'later'"));
		assertTrue(Utils.getQuarantineMessages().isEmpty());

		// SmsManager refuses an empty body: the failed send must not leave the observer's flag off.
		phone.send("+15550001", "");
		phone.tap("Yes", 1);
		try {
			// The exception from SmsManager leaves the looper task and surfaces through waitFor;
			// fail() runs only if nothing is thrown.
			phone.waitFor(16);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertTrue(PreferenceHelper.isObserverActive());
	}

	@Test
	public void quarantineListRemoveCancelsOnlyThatSend() {
		window(-2, 2);
		phone.send("+15550001", "one");
		phone.tap("Yes", 1);
		phone.send("+15550002", "two");
		phone.tap("Yes", 1);
		phone.open("QurantineMessages");
		assertEquals(Arrays.asList("+15550001", "one", "+15550002", "two"), phone.texts().subList(0, 4));

		int second = Utils.getQuarantineMessages().get(1).getId();
		// Row 2 is the second entry's remove button, and only that entry's handler message is
		// cancelled.
		phone.tap("removeSmsBtn", 2);
		assertFalse(phone.service.getHandler().hasMessages(second));
		assertEquals(1, Utils.getQuarantineMessages().size());
		assertEquals("one", Utils.getQuarantineMessages().get(0).getMessageBody());
		phone.waitFor(20);
		assertEquals(Collections.singletonList("+15550001: one"), phone.sent);

		phone.tap("removeSmsBtn", 1);
		assertTrue(phone.texts().contains(phone.app.getString(R.string.no_messages)));
		assertTrue(Utils.getQuarantineMessages().isEmpty());
	}

	@Test
	public void storedListRoundTripsAndGivesEachMessageOnce() {
		// An empty list is stored as the empty string, and with nothing stored the read gives an
		// empty list, not null.
		assertEquals("", Utils.getQuarantineMessagesString(new ArrayList<CustomSMS>()));
		assertTrue(Utils.getQuarantineMessages().isEmpty());

		ArrayList<CustomSMS> list = new ArrayList<CustomSMS>(Arrays.asList(
				new CustomSMS(1, "+15550001", "Alice ?", "a", 0, 15000),
				new CustomSMS(2, "+15550002", "+15550002", "b", 0, 30000)));
		PreferenceHelper.setQuarantineMessages(Utils.getQuarantineMessagesString(list));
		ArrayList<CustomSMS> read = Utils.getQuarantineMessages();
		assertEquals(2, read.size());
		assertEquals("+15550002", read.get(1).getNumber());
		assertEquals(30000, read.get(1).getDelayTime());

		// getQuarantineSms hands the message out and removes it, so a second call for 2 and a call
		// for the unknown 99 both give null.
		assertEquals("b", Utils.getQuarantineSms(2).getMessageBody());
		assertNull(Utils.getQuarantineSms(2));
		assertNull(Utils.getQuarantineSms(99));
		assertEquals(1, Utils.getQuarantineMessages().size());
	}
}
