/*
 * Shared values: the preference keys read and written by PreferenceHelper, weekday numbers, preset
 * day lists, time-window mode names and the default quarantine time.
 */
package com.galmevia.blocksms;

public class Constants {
	public static String LOGTAG="SMS_UNDO_LOG";
	public static String SHARED_PREF_ACTIVITY_ON="SHARED_PREF_ACTIVITY_ON";
	public static String SHARED_PREF_ACTIVITY_DAYS="SHARED_PREF_ACTIVITY_DAYSES";
	public static String SHARED_PREF_LIST_OF_SMS="SHARED_PREF_LIST_OF_SMS";
	public static String SHARED_PREF_ACTIVITY_TIME_TO_HOURS="SHARED_PREF_ACTIVITY_TIME_TO_HOURS";
	public static String SHARED_PREF_ACTIVITY_TIME_TO_MINUTES="SHARED_PREF_ACTIVITY_TIME_TO_MINUTES";
	public static String SHARED_PREF_ACTIVITY_TIME_TILL_HOURS="SHARED_PREF_ACTIVITY_TIME_TILL_HOURS";
	public static String SHARED_PREF_ACTIVITY_TIME_TILL_MINUTES="SHARED_PREF_ACTIVITY_TIME_TILL_MINUTES";
	public static String SHARED_PREF_ACTIVITY_TIME="SHARED_PREF_ACTIVITY_TIME";
	
	public static String SHARED_PREF_QUARANTINE_TIME="SHARED_PREF_QUARANTINE_TIME";
	
	public static String SHARED_PREF_IS_FIRST_RUN_TIME="SHARED_PREF_IS_FIRST_RUN_TIME";
	
	public static String SHARED_PREF_OBSERVER_STATUS="SHARED_PREF_OBSERVER_STATUS";
	
	
	/**
	 * Weekday numbers follow java.util.Calendar.DAY_OF_WEEK, Sunday 1 through Saturday 7, which
	 * SMSObserver compares against the stored day list.
	 */
	public static int DAY_SUNDAY=1;
	public static int DAY_MONDAY=2;
	public static int DAY_TUESDAY=3;
	public static int DAY_WEDNESDAY=4;
	public static int DAY_THURSDAY=5;
	public static int DAY_FRIDAY=6;
	public static int DAY_SATURDAY=7;
	
	/**
	 * Day lists are comma-separated weekday numbers that SMSObserver matches by substring.
	 */
	public static String ALL_DAYS="1,2,3,4,5,6,7";
	public static String WEEKENDS_DAYS="1,7";
	
	/**
	 * Stored under SHARED_PREF_ACTIVITY_TIME; any value other than the first two selects the
	 * custom window.
	 */
	public static String TIME_ALL_DAY="TIME_ALL_DAY";
	public static String TIME_EVENING="TIME_EVENING";
	public static String TIME_CUSTOM="TIME_CUSTOM";
	
	public static int MILLISECONDS=1000;
	public static int TIME_STEP=15;
	
	public static int QUARANTINE_DEFAULT_TIME=15000;
}
