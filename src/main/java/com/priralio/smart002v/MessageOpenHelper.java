/*
 * Owns message.db, which holds a single message table of text, saved and image messages. It offers
 * inserts, delete by id, image lookup and the query the load list runs. Each method opens the
 * database through the helper, and the callers shown close the helper after use.
 */
package com.priralio.smart002v;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE = "message";
	public static final String ID = "_id";
	public static final String TYPE = "type";
	public static final String PHONE_NUMBERS = "phone_numbers";
	public static final String TIME = "time";
	public static final String TEXT = "content";
	public static final String IMAGE_TYPE = "image_type";
	public static final String IMAGE = "image";
	public static final String IMAGE_THUMB = "image_thumb";
	/**
	 * Selects only SAVE and IMAGE rows, newest first, in the column order MessageListActivity
	 * reads. TEXT rows written by insertSms are not included.
	 */
	static final String SELECT_LOAD_SQL = String.format("select %s, %s, %s, %s, %s, %s, %s from %s where type = %d or type = %d order by %s desc", ID,
			TYPE, PHONE_NUMBERS, TIME, TEXT, IMAGE_TYPE, IMAGE_THUMB, TABLE, MessageRow.SAVE, MessageRow.IMAGE, ID);

	/**
	 * With AUTOINCREMENT, SQLite never reuses an _id, so ordering by _id descending puts the
	 * latest inserts first.
	 */
	static final String CREATE_TABLE = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s INTEGER, %s TEXT, %s INTEGER, %s BLOB, %s BLOB);",
			TABLE, ID, TYPE, PHONE_NUMBERS, TIME, TEXT, IMAGE_TYPE, IMAGE, IMAGE_THUMB);

	public MessageOpenHelper(Context context) {
		super(context, "message.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the full image alongside its thumbnail as an IMAGE row. The list screens read only
	 * the thumbnail, while getImageBytes returns the full image.
	 */
	void insertMms(int imageType, byte[] imageBytes, byte[] thumbnail, String phoneNumbers, long time) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TYPE, MessageRow.IMAGE);
		values.put(IMAGE_TYPE, imageType);
		values.put(IMAGE, imageBytes);
		values.put(IMAGE_THUMB, thumbnail);
		values.put(PHONE_NUMBERS, phoneNumbers);
		values.put(TIME, time);
		db.insert(TABLE, null, values);
	}

	void insertSms(String content, String phoneNumbers, long time) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TYPE, MessageRow.TEXT);
		values.put(IMAGE, time);
		values.put(TIME, time);
		values.put(PHONE_NUMBERS, phoneNumbers);
		values.put(TEXT, content);
		db.insert(TABLE, null, values);
	}

	/**
	 * The id is passed as a bound argument, and an id with no matching row deletes nothing.
	 */
	public void deleteMessage(int id) {
		SQLiteDatabase db = getWritableDatabase();

		db.delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Expects a row with this id to exist; the cursor is closed before the bytes are returned.
	 */
	public byte[] getImageBytes(int id) {
		final SQLiteDatabase db = getReadableDatabase();
		final String[] columns = new String[] { IMAGE };
		final String[] selectionArgs = new String[] { String.valueOf(id) };
		final Cursor cursor = db.query(TABLE, columns, ID + " = ?", selectionArgs, null, null, null);

		try {
			cursor.moveToFirst();
			return cursor.getBlob(0);
		} finally {
			cursor.close();
		}
	}
}
