/*
 * Reacts to changes in the SMS provider by checking whether the newest message is a queued
 * outgoing one that falls inside the user's blocking days and time window; if so it deletes that
 * row and starts SMSConfirmationActivity with the message's details. setContext must be called
 * before any change arrives, because onChange uses the context for the query and for the activity
 * launch. Every setting is reread from PreferenceHelper on each change.
 */
package com.galmevia.blocksms;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;

import java.util.Calendar;

public class SMSObserver extends ContentObserver {
	private Context context;
	public void setContext(Context cont) {
		context = cont;
	}

	public SMSObserver(Handler handler) {
		super(handler);
	}

	/**
	 * The one-argument form only delegates, so both callback forms run the same check.
	 */
	@Override
	public void onChange(boolean selfChange) {
		this.onChange(selfChange, null);
	}
	
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		boolean observerActive = PreferenceHelper.isObserverActive();
		
		boolean appActive = PreferenceHelper.isActivityOn();
		String days = PreferenceHelper.getActivityDays();
		String timeOfDay = PreferenceHelper.getActivityTime();
		
		// Each Calendar starts at the current moment and only hour and minute are set, so all four
		// times fall on today.
		Calendar fromDate = Calendar.getInstance();
		Calendar toDate = Calendar.getInstance();
		
		Calendar startDay = Calendar.getInstance();
		Calendar endDay = Calendar.getInstance();
		
		if (timeOfDay.equals(Constants.TIME_ALL_DAY)) {
			fromDate.set(Calendar.HOUR_OF_DAY, 0);
			fromDate.set(Calendar.MINUTE, 0);
			toDate.set(Calendar.HOUR_OF_DAY, 23);
			toDate.set(Calendar.MINUTE, 59);
		} else if (timeOfDay.equals(Constants.TIME_EVENING)) {
			// The evening window runs 17:00 to 08:00 and crosses midnight, so fromTime is greater
			// than toTime.
			fromDate.set(Calendar.HOUR_OF_DAY, 17);
			fromDate.set(Calendar.MINUTE, 0);
			toDate.set(Calendar.HOUR_OF_DAY, 8);
			toDate.set(Calendar.MINUTE, 0);
		}else{
			fromDate.set(Calendar.HOUR_OF_DAY, PreferenceHelper.getActivityTimeFromH());
			fromDate.set(Calendar.MINUTE, PreferenceHelper.getActivityTimeFromM());
			toDate.set(Calendar.HOUR_OF_DAY, PreferenceHelper.getActivityTimeToH());
			toDate.set(Calendar.MINUTE, PreferenceHelper.getActivityTimeToM());
		}
		
		startDay.set(Calendar.HOUR_OF_DAY, 0);
		startDay.set(Calendar.MINUTE, 0);
		endDay.set(Calendar.HOUR_OF_DAY, 23);
		endDay.set(Calendar.MINUTE, 59);
		
		long fromTime = fromDate.getTimeInMillis();
		long toTime = toDate.getTimeInMillis();
		
		long dayStartTime = startDay.getTimeInMillis();
		long dayEndTime = endDay.getTimeInMillis();
		
		if (appActive) {
			if (observerActive) {
				// Sorted newest first, so only the most recent message is examined.
				Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null,null, null, "date DESC");
				// No provider, or no row left (the held message was the only one), leaves nothing
				// to examine.
				if (cursor == null) {
					return;
				}
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}
				long type = cursor.getLong(cursor.getColumnIndex("type"));
				String body = cursor.getString(cursor.getColumnIndex("body"));
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
				String address = cursor.getString(cursor.getColumnIndex("address"));

				Calendar c = Calendar.getInstance();
				long time = c.getTimeInMillis();
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				
				boolean timeMatched = false;
				// Example: a 09:00-18:00 window at 12:30 matches here; a 22:00-06:00 window goes
				// to the other branch and matches at 23:30 through its second test and at 05:00
				// through its first.
				if (fromTime < toTime) {
					if (fromTime <= time && toTime >= time) {
						timeMatched = true;
					}
				} else {
					// window wraps past midnight: from the day's start to toTime, or from fromTime
					// to the day's end
					if ((dayStartTime <= time && toTime >= time)
							|| (fromTime <= time && dayEndTime >= time)) {
						timeMatched = true;
					}
				}

				cursor.close();
				// The day test is a substring check on the comma list: with "1,7" a Saturday (7)
				// matches. The time extra is the current moment, not the message's own date.
				if (type == Telephony.Sms.MESSAGE_TYPE_QUEUED && days.contains(dayOfWeek + "") && timeMatched) {
					context.getContentResolver().delete(Uri.parse("content://sms/" + id), null, null);
					Intent i = new Intent(context,SMSConfirmationActivity.class);
					// Required because the context need not be an activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("body", body);
					i.putExtra("threadId", threadId);
					i.putExtra("address", address);
					i.putExtra("time", time);
					context.startActivity(i);
				}
			} else {
				// An inactive observer skips exactly this one change and re-arms itself for the
				// next.
				PreferenceHelper.setObserverActive(true);
			}
		}
		
	}
}
