/*
 * Stand-in for the phone's SMS provider (authority "sms"): one in-memory SQLite table with the
 * columns this app reads. Every change notifies content://sms/.
 */
package com.galmevia.blocksms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

public class SmsProvider extends ContentProvider {
	private static final Uri SMS = Uri.parse("content://sms/");
	private SQLiteDatabase db;
	private long lastDate;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
				+ " address TEXT, body TEXT, date INTEGER, type INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** content://sms/sent stores a sent message; content://sms keeps the caller's type. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if ("sent".equals(uri.getLastPathSegment())) {
			values.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);
		}
		if (!values.containsKey("date")) {
			// Rows inserted in the same millisecond still sort newest first.
			lastDate = Math.max(lastDate + 1, System.currentTimeMillis());
			values.put("date", lastDate);
		}
		long id = db.insert("sms", null, values);
		getContext().getContentResolver().notifyChange(SMS, null);
		return ContentUris.withAppendedId(SMS, id);
	}

	/** Deletes content://sms/ID. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = db.delete("sms", "_id = ?", new String[] {uri.getLastPathSegment()});
		getContext().getContentResolver().notifyChange(SMS, null);
		return deleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Nothing is changed and zero is always returned, unlike the phone's provider, which
		// updates the matching messages.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
