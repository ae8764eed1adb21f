/*
 * Stores two single-row settings, a biz class type and an enterprise class type, in a small SQLite
 * database with one table each. The static helpers open a new helper per call, read or write the
 * row, then close the database. The update methods insert a first row when the table is empty and
 * afterwards rewrite the row with _id 1 to one of two fixed values. The readers fall back to
 * "public" and "private" when no row is found.
 */
package com.priralio.smart002v.biz;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.apache.commons.lang.StringUtils;

public class BizDbManager extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "BIZCENTER";
	
	/**
	 * onUpgrade is empty, so raising this number alone would not change existing tables.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public static final String TABLE = "biz";
	public static final String TABLE_ENTERPRISE = "enterprise";
	public static final String ID = "_id";
	public static final String TYPE = "type";
	
	//biz table
	static final String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT);", TABLE,
			ID, TYPE);
	
	//enterprise table
	static final String CREATE_TABLE_ENTERPRISE = String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT);", TABLE_ENTERPRISE,
			ID, TYPE);
	
	
	
	public BizDbManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes the statements harmless if run again; a SQL error is logged instead
		// of thrown.
		try {
			db.execSQL(CREATE_TABLE);
			db.execSQL(CREATE_TABLE_ENTERPRISE);
		} catch (SQLiteException e) {
			Log.e("DATABASE CREATE ERROR", e.getLocalizedMessage());
		}
		
	}
	
	
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * update biz class data
	 * @param context
	 * @param bizClassType
	 */
	public static void updateBizClassDatas(final Context context, final String bizClassType) {
		BizDbManager bizdb = new BizDbManager(context);
		final SQLiteDatabase db = bizdb.getWritableDatabase();
		try {
			String query = null;
			query = String.format("select %s from %s ", TYPE, TABLE);
			Cursor c =  db.rawQuery(query, null);
			// Only the row count matters here; any existing row sends control to the update
			// branch.
			c.moveToFirst();
			int ret = c.getCount();
			c.close();
			if(ret==0) {
				query = String.format("insert into %s(%s)values(?)", TABLE, TYPE);
				// The first insert stores the caller's value as given, so this is the only path
				// that can store something other than "public" or "biz".
				db.execSQL(query, new Object[] {bizClassType});
			}	else	{
				// Once a row exists, any value other than "public", including null, is written as
				// "biz"; AUTOINCREMENT gave the first inserted row _id 1, which is the row
				// targeted.
				if(StringUtils.equals(bizClassType, "public")) {
					query = String.format("update %s SET %s=\'public\' WHERE %s=1", TABLE, TYPE, ID);
				}	else	{
					query = String.format("update %s SET %s=\'biz\' WHERE %s=1", TABLE, TYPE, ID);
				}
				db.execSQL(query);
			}
		} catch (Exception e) {
			
		} finally {			
			// Runs whether or not the query threw; other exceptions are swallowed, so callers get
			// no signal of failure.
			db.close();
		}
	}	
	
	
	
	
	/**
	 * update enterprise class dbsetting
	 * @param context
	 * @param enterpriseClassType
	 */
	public static void updateEnterpriseClassDatas(final Context context, final String enterpriseClassType) {
		BizDbManager bizdb = new BizDbManager(context);
		final SQLiteDatabase db = bizdb.getWritableDatabase();
		try {
			String query = null;
			query = String.format("select %s from %s ", TYPE, TABLE_ENTERPRISE);
			Cursor c =  db.rawQuery(query, null);
			c.moveToFirst();
			int ret = c.getCount();
			c.close();
			if(ret==0) {
				query = String.format("insert into %s(%s)values(?)", TABLE_ENTERPRISE, TYPE);
				db.execSQL(query, new Object[] {enterpriseClassType});
			}	else	{
				// Once a row exists, any value other than "private" is written as "enterprise".
				if(StringUtils.equals(enterpriseClassType, "private")) {
					query = String.format("update %s SET %s=\'private\' WHERE %s=1", TABLE_ENTERPRISE, TYPE, ID);
				}	else	{
					query = String.format("update %s SET %s=\'enterprise\' WHERE %s=1", TABLE_ENTERPRISE, TYPE, ID);
				}
				db.execSQL(query);
			}
		} catch (Exception e) {
			
		} finally {			
			db.close();
		}
	}	
	
	
	
	/**
	 * get current enterprise type
	 * @param context
	 * @return
	 */
	public static String getCurrentEnterpriseClassType(Context context) {
		BizDbManager bizdb = new BizDbManager(context);
		final SQLiteDatabase db = bizdb.getReadableDatabase();
		String ret = "private";
		// findEditTable only parses the given table string, so with the constant "enterprise" this
		// check passes without touching the database.
		if(!StringUtils.isEmpty(SQLiteDatabase.findEditTable(TABLE_ENTERPRISE))) {
			String query = String.format("select %s from %s", TYPE, TABLE_ENTERPRISE);
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			if(c.getCount()==0) {
			} else {
				// Reads only the first row returned.
				ret  = c.getString(0);
			}
			c.close();
			db.close();
		} 
		return ret;
	}
	
	
	/**
	 * get current biz type
	 * @param context
	 * @return
	 */
	public static String getCurrentBizClassType(Context context) {
		BizDbManager bizdb = new BizDbManager(context);
		final SQLiteDatabase db = bizdb.getReadableDatabase();
		String query = String.format("select %s from %s", TYPE, TABLE);
		Cursor c =  db.rawQuery(query, null);
		c.moveToFirst();
		// Default used when the biz table has no rows.
		String ret = "public";
		if(c.getCount()==0) {
		}	else	{
			ret = c.getString(0);
		}
		c.close();
		db.close();
		return ret;
	}
	
	/**
	 * Always inserts a new row, even when one exists, whereas the update helpers change only the
	 * row with _id 1; it also opens its own helper instead of using this instance.
	 */
	public void setType(Context context, String type){
		BizDbManager bizdb = new BizDbManager(context);
		final SQLiteDatabase db = bizdb.getWritableDatabase();

		String query = String.format("insert into %s(%s)values(?)", TABLE, TYPE);
		db.execSQL(query, new Object[] {type});
		db.close();
	}
	
}
