/*
 * Keeps holidays received from the server in a local SQLite database and reads them back. A
 * holiday table holds one row per day, and a version table holds the data version string. Each
 * static helper creates its own helper instance, opens the database and closes it before
 * returning, except getDataBase, which hands the open database to its caller. A refresh uses
 * holidayTableUpgrade to drop and recreate the holiday table and updateHolidayDatas to insert the
 * new rows. The version row is written and read through updateHolidayDataVersion and
 * getHolidayDataVersion.
 */
package com.priralio.smart002v.calllist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.priralio.smart002v.calllist.data.HolidayDataInfo;

import java.util.ArrayList;

import org.apache.commons.lang.math.NumberUtils;

public class HolidayDbManager  extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	public static final String DATABASE_NAME = "HOLIDAYDB";

	public static final String TABLE = "holiday";
	public static final String VERSION_TABLE = "version";

	public static final String ID = "id";
    public static final String COUNTRY = "country";
    public static final String YEAR = "year";
    public static final String MON = "mon";
    public static final String DAY = "day";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String DESC = "desc";
    public static final String VER = "ver";

	/**
	 * There is no primary key, so duplicate rows are accepted; the ver column is declared but the
	 * insert below never fills it.
	 */
	static final String CREATE_TABLE = String.format(
			"CREATE TABLE IF NOT EXISTS %s (%s INTEGER , %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER);",
			TABLE,
            ID, COUNTRY, YEAR, MON, DAY, TYPE, NAME, DESC, VER);

	/**
	 * An autoincrement id with a single ver column; the version update below targets id 1, the
	 * first row inserted.
	 */
	static final String CREATE_TABLE_VERION_INFO = String.format(
			"CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER);",
			VERSION_TABLE, ID, VER);

	HolidayDataInfo infos = new HolidayDataInfo();

	public HolidayDbManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is first created. A failure is logged and not rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			db.execSQL(CREATE_TABLE);
			db.execSQL(CREATE_TABLE_VERION_INFO);
		} catch (SQLiteException e) {
			Log.e("DATABASE CREATE ERROR", e.getLocalizedMessage());
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * DB에 수신한 공휴일/일요일/토요일 정보를 저장
	 * @param context
	 * @param datas
	 */
	public static void updateHolidayDatas(Context context,ArrayList<HolidayDataInfo> datas){
		
		// A year the server has no holidays for leaves nothing to write (and no first element to log).
		if (datas.isEmpty())
			return;
		Log.i(" holidayDbManger", "  updateHolidayDatas :: " + datas.get(0).getYear());
		
		
			int i = 0 ;
			HolidayDbManager holidayDbmanager = new HolidayDbManager(context);
			SQLiteDatabase holidayDB = holidayDbmanager.getWritableDatabase();

			String in = "INSERT INTO holiday (id, country, year, mon, day, type, name, desc)"
				 	  + " VALUES(?,?,?,?,?,?,?,?);";

			// All inserts share one transaction. If any execSQL throws, endTransaction rolls back
			// every row of the batch and the exception propagates to the caller.
			holidayDB.beginTransaction();
			
			try{
				// Each id has its list position added, so server ids "5", "5", "9" are stored as
				// 5, 6 and 11. NumberUtils.toInt turns a null or non-numeric field into 0, so such
				// a row is still inserted; name and desc are stored as given.
				for(HolidayDataInfo c : datas)
					holidayDB.execSQL(in, new Object[]{NumberUtils.toInt(c.getId() ) + i++, NumberUtils.toInt(c.getCountry() ), NumberUtils.toInt(c.getYear() ),
						NumberUtils.toInt(c.getMon() ), NumberUtils.toInt(c.getDay() ), NumberUtils.toInt(c.getType()) ,c.getName(), c.getDesc()
					});

				holidayDB.setTransactionSuccessful();
			}finally{
				holidayDB.endTransaction();
			}
					
				holidayDB.close();
	}
	
	/**
	 * 연도별, 월별 휴일 정보 DB에서 읽어오기
	 * @param context
	 * @param year
	 * @param mon
	 */
	public static void showTable(Context context, int year, int mon){

		HolidayDbManager helper = new HolidayDbManager(context);
		SQLiteDatabase holidayDB = helper.getReadableDatabase();
		
		// Used for logging only: lists day, name and description of the country-0 rows for one
		// month.
		String query = String.format("select day, name, desc from holiday where year=%d and mon=%d and country=%d",year,mon, 0);
		
		Cursor c = holidayDB.rawQuery(query, null);

		while(c.moveToNext()) //showTable값 확인
		{
			Log.i("day:", "day:" + Integer.toString(c.getInt(0)) );
			Log.i("name:", "name:" + c.getString(1) + " desc:" + c.getString(2));
			
		}
		
		c.close();
		holidayDB.close();
	}
	
	/**
	 * DB쿼리 년도별 휴일 갯수
	 * @param context
	 * @param year
	 * @return
	 */
	public static int getCountHolidays(Context context,int year){

		HolidayDbManager helper = new HolidayDbManager(context);
		SQLiteDatabase holidayDB = helper.getReadableDatabase();

		// Counts every row for the year across all countries and types; isSaved treats a count
		// above one as already saved.
		String query = String.format("select year from holiday where year=%d",year);
		Cursor c = holidayDB.rawQuery(query, null);

		int ret= c.getCount();

		c.close();
		holidayDB.close();
		
		return ret;
	}
	
	/**
	 * The returned database is left open, and closing it is the caller's job.
	 */
	public static SQLiteDatabase getDataBase(Context context){
		HolidayDbManager helper = new HolidayDbManager(context);
		return helper.getReadableDatabase();
	}

	/**
	 * 공휴일 테이블 업그레이드 - 삭제 후 재생성
	 * @param context
	 */
	public static void holidayTableUpgrade(Context context){
		HolidayDbManager dbf = new HolidayDbManager(context);
		SQLiteDatabase db = dbf.getWritableDatabase();
		
			try{
				// Dropping a table that does not exist throws; that exception is swallowed so the
				// create below still runs. The drop removes the rows of every year, not just one.
				db.execSQL("drop table holiday");
			}catch(SQLiteException e){
			}
        db.execSQL(CREATE_TABLE);
		db.close();
	}
	
	public static void updateHolidayDataVersion(Context context, String newVersion){
		HolidayDbManager dbm = new HolidayDbManager(context);
		SQLiteDatabase holidayDB = dbm.getWritableDatabase();

		try{

			String versionQuery = String.format("select ver from %s ",VERSION_TABLE);

			Cursor c = holidayDB.rawQuery(versionQuery, null);

			// An empty version table gets an insert; otherwise the row with id 1 is overwritten.
			// SQLite errors are swallowed, and the database is closed in every case.
			c.moveToFirst();
			int cnt= c.getCount();

			c.close();

			if(cnt==0){
				String version = String.format("insert into version(ver)values(?)");
				holidayDB.execSQL(version,new Object[]{newVersion});

			}else{
				String version = "update version SET ver=? WHERE id=1";
				holidayDB.execSQL(version,new Object[]{newVersion});
			}
			
		}catch(SQLiteException e){}
		finally{
			holidayDB.close();
		}
		
	}
	
	public static String getHolidayDataVersion(Context context){
		HolidayDbManager dbm = new HolidayDbManager(context);
		SQLiteDatabase holidayDB = dbm.getWritableDatabase();
		 // Stays "" when there is no version row or the query fails; if there are several rows,
		 // only the first is read.
		 String ret = "";
		try{

			String versionQuery = String.format("select ver from %s ",VERSION_TABLE);

			Cursor c = holidayDB.rawQuery(versionQuery, null);

			c.moveToFirst();
			int cnt= c.getCount();
			
			if(cnt!=0){
				c.moveToFirst();
				ret = c.getString(0);
			}
			
			c.close();
			
		}catch(SQLiteException e){}
		finally{
			holidayDB.close();
		}
		
		return ret;
	}
}
