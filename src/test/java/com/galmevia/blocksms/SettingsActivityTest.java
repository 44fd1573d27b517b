/*
 * Drives SettingsActivity through Phone and checks both what it shows and what Save stores in
 * PreferenceHelper. Each test gets a fresh Robolectric application, so the preferences start empty
 * and the screen must show its defaults. Controls are reached by their resource id names or by
 * their texts, as a user would tap them. The tests that reopen the screen after Save check that
 * the stored values come back as check marks, labels and colors.
 */
package com.galmevia.blocksms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	Phone phone;

	@Before
	public void freshInstall() {
		// PreferenceHelper keeps the first test's context statically: point it at this app's.
		PreferenceHelper.mContext = null;
		PreferenceHelper.init(RuntimeEnvironment.getApplication());
		// Phone's printed log is thrown away, because these tests read views and preferences
		// directly.
		phone = new Phone(new PrintStream(new ByteArrayOutputStream()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithTheDefaultsOnAFreshInstall() {
		Activity settings = phone.open("SettingsActivity");
		assertTrue(phone.texts().containsAll(Arrays.asList("[x] Hold back outgoing SMS", "[x] All days",
				"[ ] Weekends", "[ ] Custom", "[x] All day", "[ ] Evening", "15 seconds")));
		assertEquals("00:00", text(settings, R.id.fromTimeTextView));
		assertEquals("23:00", text(settings, R.id.toTimeTextView));
	}

	@Test
	public void saveStoresTheChoicesClosesAndReopensWithThem() {
		phone.open("SettingsActivity");
		phone.tap("radioweekend", 1);
		phone.tap("RadioButtonTimeEvening", 1);
		// Position 2 of the quarantine spinner must be stored as 45000 and reopen as "45 seconds".
		phone.pick("quarantineSpnr", 2);
		// The switch starts checked by default, so one tap turns the app off.
		phone.tap("toggleButton1", 1);
		phone.tap("Save", 1);

		assertNull(phone.top());
		// Weekends are stored as Calendar day numbers: Sunday is 1 and Saturday is 7.
		assertEquals("1,7", PreferenceHelper.getActivityDays());
		assertEquals(Constants.TIME_EVENING, PreferenceHelper.getActivityTime());
		assertEquals(45000, PreferenceHelper.getPrefQuarantineTime());
		assertFalse(PreferenceHelper.isActivityOn());

		phone.open("SettingsActivity");
		assertTrue(phone.texts().containsAll(Arrays.asList("[ ] Hold back outgoing SMS", "[x] Weekends",
				"[x] Evening", "45 seconds")));
	}

	@Test
	public void customDaysToggleAndAreShownSelectedWhenReopened() {
		phone.open("SettingsActivity");
		phone.tap("radiocustom", 1);
		phone.tap("sunT", 1);
		phone.tap("monT", 1);
		phone.tap("wedT", 1);
		phone.tap("sunT", 1);
		phone.tap("Save", 1);
		// Sunday is tapped twice and so toggles off, which leaves Monday 2 and Wednesday 4; the
		// custom list keeps a trailing comma.
		assertEquals("2,4,", PreferenceHelper.getActivityDays());

		Activity settings = phone.open("SettingsActivity");
		// Selected days are drawn in the white color, and the deselected Sunday in another.
		int white = settings.getResources().getColor(R.color.white);
		assertEquals(white, ((TextView) settings.findViewById(R.id.monT)).getCurrentTextColor());
		assertEquals(white, ((TextView) settings.findViewById(R.id.wedT)).getCurrentTextColor());
		assertNotEquals(white, ((TextView) settings.findViewById(R.id.sunT)).getCurrentTextColor());
	}

	@Test
	public void timePickerWritesTheFieldAndSaveStoresIt() {
		Activity settings = phone.open("SettingsActivity");
		phone.tap("RadioButtonTimeCustom", 1);
		phone.tap("toTimeLLayout", 1);
		phone.time(21, 5);
		assertEquals("21:05", text(settings, R.id.toTimeTextView));
		assertEquals("00:00", text(settings, R.id.fromTimeTextView));

		phone.tap("Save", 1);
		assertEquals(Constants.TIME_CUSTOM, PreferenceHelper.getActivityTime());
		assertEquals(21, PreferenceHelper.getActivityTimeToH());
		assertEquals(5, PreferenceHelper.getActivityTimeToM());
	}
}
