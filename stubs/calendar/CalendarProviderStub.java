/*
 * Serves calendars, events and reminders from an in-memory SQLite database, choosing the table by
 * the URI's first path segment.
 */
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which the
 * Robolectric host lacks: the tables calendars, events and reminders in an in-memory SQLite
 * database, with the query, insert and delete that CalendarHelper calls.
 */
public class CalendarProviderStub extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id, title, description,"
				+ " dtstart, dtend, hasAlarm, eventStatus, eventTimezone)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id, method, minutes)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates throw here, while the device's calendar provider accepts them.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
