/*
 * Wraps the app's default SharedPreferences behind static getters and setters, so callers never
 * handle keys or editors directly. init must run first: it fills the shared static prefs once and
 * ignores later calls, and every getter and setter dereferences prefs. Each setter goes through an
 * overloaded updatePref that writes one value and saves it with apply on Gingerbread and later, or
 * with commit before that. Getters supply the defaults used until a value is first saved.
 */
package com.galmevia.blocksms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PreferenceHelper {
	static SharedPreferences prefs = null;
	static Context mContext = null;

	private PreferenceHelper() {}

	/**
	 * Only the first context is kept; later calls leave prefs unchanged even when given a
	 * different context.
	 */
	public static void init(Context applicationContext){
	    if (mContext == null) {
	        mContext = applicationContext;
	        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    }
	}
	
	/**
	 * apply updates memory at once and writes to disk in the background without reporting failure;
	 * commit blocks and returns false on failure, which is only logged.
	 */
	@SuppressLint("NewApi")
	private static void updatePref(String pref, String value) {
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    prefsEditor.putString(pref, value);

	    // use apply() if available (will require min API of 9)
	    if (Utils.hasGingerbread()) {
	        prefsEditor.apply();
	    } else {
	        // fallback to the commit method call
	        if (!prefsEditor.commit()) {
	            Log.w(Constants.LOGTAG, "preference save failed!");
	        }
	    }
	}

	@SuppressLint("NewApi")
	private static void updatePref(String pref, Boolean value) {
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    prefsEditor.putBoolean(pref, value);

	    // use apply() if available (will require min API of 9)
	    if (Utils.hasGingerbread()) {
	        prefsEditor.apply();
	    } else {
	        // fallback to the commit method call
	        if (!prefsEditor.commit()) {
	            Log.w(Constants.LOGTAG, "preference save failed!");
	        }
	    }
	}

	@SuppressLint("NewApi")
	private static void updatePref(String pref, int value) {
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    prefsEditor.putInt(pref, value);
	    if (Utils.hasGingerbread()) {
	        prefsEditor.apply();
	    } else {
	        // fallback to the commit method call
	        if (!prefsEditor.commit()) {
	            Log.w(Constants.LOGTAG, "preference save failed!");
	        }
	    }
	}
	
	/**
	    * Preferences related to app
	    */
	public static void setAppActivity(boolean value) {
		updatePref(Constants.SHARED_PREF_ACTIVITY_ON, value);
	}
	
	public static void setDays(String days) {
		updatePref(Constants.SHARED_PREF_ACTIVITY_DAYS, days);
	}
	
	public static void setTime(String time) {
		updatePref(Constants.SHARED_PREF_ACTIVITY_TIME, time);
	}
	
	/**
	 * Window start: the "from" setters write the TIME_TO keys that getActivityTimeFromH and
	 * getActivityTimeFromM read.
	 */
	public static void setTimeFromHours(int hours) {
		updatePref(Constants.SHARED_PREF_ACTIVITY_TIME_TO_HOURS, hours);
	}
	
	public static void setTimeFromMinutes(int minutes) {
		updatePref(Constants.SHARED_PREF_ACTIVITY_TIME_TO_MINUTES, minutes);
	}
	
	/**
	 * Window end: the "to" setters write the TIME_TILL keys that getActivityTimeToH and
	 * getActivityTimeToM read.
	 */
	public static void setTimeToHours(int hours) {
		updatePref(Constants.SHARED_PREF_ACTIVITY_TIME_TILL_HOURS, hours);
	}
	
	public static void setTimeToMinutes(int minutes) {
		updatePref(Constants.SHARED_PREF_ACTIVITY_TIME_TILL_MINUTES, minutes);
	}
	
	public static void setQuarantineTime(int time) {
		updatePref(Constants.SHARED_PREF_QUARANTINE_TIME, time);
	}
	
	/**
	 * The stored string is a run of CustomSMS JSON objects, each followed by "<s>", as
	 * SMSConfirmationActivity appends them; it is empty when nothing is held.
	 */
	public static String getQuarantineMessages(){
		return prefs.getString(Constants.SHARED_PREF_LIST_OF_SMS, "");
	}
	
	public static void setQuarantineMessages(String quarantine) {
		updatePref(Constants.SHARED_PREF_LIST_OF_SMS, quarantine);
	}
	
	/**
	 * Reads true until setRunFirstTime(false) has been saved.
	 */
	public static boolean isRunFirstTime(){
		return prefs.getBoolean(Constants.SHARED_PREF_IS_FIRST_RUN_TIME, true);
	}
	
	public static void setRunFirstTime(boolean runFirstTime) {
		updatePref(Constants.SHARED_PREF_IS_FIRST_RUN_TIME, runFirstTime);
	}
	
	
	/**
	 * Blocking and the observer flag both default to on, so with the all-days and all-day defaults
	 * a fresh install checks every queued message.
	 */
	public static boolean isActivityOn(){
		return prefs.getBoolean(Constants.SHARED_PREF_ACTIVITY_ON, true);
	}
	
	public static String getActivityDays(){
		return prefs.getString(Constants.SHARED_PREF_ACTIVITY_DAYS, Constants.ALL_DAYS);
	}
	
	public static String getActivityTime(){
		return prefs.getString(Constants.SHARED_PREF_ACTIVITY_TIME, Constants.TIME_ALL_DAY);
	}
	
	public static int getActivityTimeFromH(){
		return prefs.getInt(Constants.SHARED_PREF_ACTIVITY_TIME_TO_HOURS, 0);
	}
	
	public static int getActivityTimeFromM(){
		return prefs.getInt(Constants.SHARED_PREF_ACTIVITY_TIME_TO_MINUTES, 0);
	}
	
	/**
	 * With no saved values the custom window runs from 00:00 to 23:00.
	 */
	public static int getActivityTimeToH(){
		return prefs.getInt(Constants.SHARED_PREF_ACTIVITY_TIME_TILL_HOURS, 23);
	}
	
	public static int getActivityTimeToM(){
		return prefs.getInt(Constants.SHARED_PREF_ACTIVITY_TIME_TILL_MINUTES, 0);
	}
	
	public static int getPrefQuarantineTime(){
		return prefs.getInt(Constants.SHARED_PREF_QUARANTINE_TIME, Constants.QUARANTINE_DEFAULT_TIME);
	}
	
	/**
	 * SMSObserver reads false as "skip the next change" and sets it back to true itself.
	 */
	public static void setObserverActive(boolean active) {
		updatePref(Constants.SHARED_PREF_OBSERVER_STATUS, active);
	}
	
	public static boolean isObserverActive(){
		return prefs.getBoolean(Constants.SHARED_PREF_OBSERVER_STATUS, true);
	}
}
