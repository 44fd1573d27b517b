/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts): an insert adds a
 * contact from its PhoneLookup.NUMBER and DISPLAY_NAME; PhoneLookup.CONTENT_FILTER_URI/NUMBER
 * answers that contact's DISPLAY_NAME and _ID, and an empty cursor for an unknown number.
 */
package com.galmevia.blocksms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private final List<String> numbers = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		numbers.add(values.getAsString(PhoneLookup.NUMBER));
		names.add(values.getAsString(PhoneLookup.DISPLAY_NAME));
		return ContentUris.withAppendedId(uri, numbers.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Numbers must match exactly here, while the real PhoneLookup also finds a contact saved
		// in another format, such as one without the country code.
		int i = numbers.indexOf(uri.getLastPathSegment());
		if (i >= 0) {
			cursor.newRow().add(PhoneLookup.DISPLAY_NAME, names.get(i)).add(PhoneLookup._ID, i + 1);
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
