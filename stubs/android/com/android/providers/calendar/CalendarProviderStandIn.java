// Stand-in for the device's calendar provider (authority com.android.calendar), which belongs to the
// device, not the app: an "events" table in an in-memory SQLite database that answers the queries
// CalenderActivity makes and keeps the rows the device's event editor would insert. Tests register it
// with Robolectric (Robolectric.setupContentProvider); the app's manifest does not declare it.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProviderStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER DEFAULT 1, title TEXT, description TEXT,"
				+ " dtstart INTEGER, dtend INTEGER, eventLocation TEXT, allDay INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0)");
		return true;
	}

	/** Only content://com.android.calendar/events is served. */
	private static String table(Uri uri) {
		if (!"events".equals(uri.getPathSegments().get(0)))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return "events";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/event";
	}
}
