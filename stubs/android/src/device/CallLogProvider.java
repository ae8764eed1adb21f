/*
 * Part of the device stand-in: the phone's call log, the CallLog provider (authority call_log),
 * kept in an SQLite database in memory. It answers calls (number, type, date in epoch
 * milliseconds, duration in seconds) with the projection, selection and order the app asks for.
 * Runs and tests fill it with add(); Phone registers it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {
	/** The database of the phone made last; a new phone's provider closes its predecessor's. */
	private static SQLiteDatabase last;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		if (last != null) {
			last.close();
		}
		db = last = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
				+ " date INTEGER, duration INTEGER)");
		return true;
	}

	/** Logs a call: the number as dialled, its type (CallLog.Calls.*_TYPE), when and how long. */
	public void add(String number, int type, long date, int durationSeconds) {
		ContentValues call = new ContentValues();
		call.put("number", number);
		call.put("type", type);
		call.put("date", date);
		call.put("duration", durationSeconds);
		db.insert("calls", null, call);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!"calls".equals(uri.getLastPathSegment())) {
			throw new IllegalArgumentException("no such call log table: " + uri);
		}
		return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app logs no calls itself");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app changes no logged call");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no logged call");
	}
}
