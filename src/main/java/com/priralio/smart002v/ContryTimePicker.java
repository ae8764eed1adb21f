/*
 * Builds a per-country list of city entries for a picker, each pairing a display name with hour
 * and minute offsets kept as strings. init fills the list. Two countries, matched by their Korean
 * or English name, get fixed city lists from string resources. Every other country is read from
 * the timezone table of the shared database. The getters read the list from the most recent init
 * call, so init must run before any of them except getSize.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class ContryTimePicker {
	
	/**
	 * Kept so init can resolve the city string resources.
	 */
	Context context;
	ArrayList<DialContryTimeItem> contryTimePickerList;
	/**
	 * Scratch reference reused for each entry as it is built; only the list keeps the results.
	 */
	DialContryTimeItem mItem;
	
	DataBaseHelper2 smartSQLAdapter; // Sqlite 연결
	SQLiteDatabase smartDB = null; // Database
	
	/**
	 * Gets the database here, so each init call can query it without connecting again.
	 */
	public ContryTimePicker(Context _Context){
		context = _Context;
		// Sqlite 연결
		smartSQLAdapter = DataBaseHelper2.getInstance(_Context,"smartBiz.sqlite");
		// Database
		smartDB = smartSQLAdapter.getDatabase();
	}
	
	public void init(String contryName){
		// A fresh list on each call, so entries for an earlier country never carry over.
		contryTimePickerList = new ArrayList<DialContryTimeItem>();		
		if ( contryName.equals("미국") || contryName.equals("호주") || contryName.equals("USA") || contryName.equals("AUSTRALIA") ) {
			
			
			
			if( contryName.equals( "미국" ) || contryName.equals( "USA" ) ) {
				// Each fixed list starts with the generic standard-city label, given the same
				// offset as the first city after it.
				mItem = new DialContryTimeItem(context.getString(R.string.CITY_STANDARD), "-16", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_SEATTLE), "-16", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_NY), "-13", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_LA), "-16", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_PHILADELPHIA), "-13", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_CHICAGO), "-14", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_ATLANTA), "-13", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_WASHINGTON_DC), "-13", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_SAN_FRANCISCO), "-16", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_WESTERN), "-16", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_MIDWESTERN), "-15", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_CENTRAL), "-14", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.USA_EASTERN), "-13", "0");				
				contryTimePickerList.add(mItem);

				
			
			}else if( contryName.equals( "호주" ) || contryName.equals( "AUSTRALIA" ) ) {
				mItem = new DialContryTimeItem(context.getString(R.string.CITY_STANDARD), "2", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.AUSTRALIA_CANBERRA), "2", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.AUSTRALIA_SYDNEY), "2", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.AUSTRALIA_BRISBANE), "1", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.AUSTRALIA_MELBOURNE), "2", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.AUSTRALIA_GOLD_COAST), "1", "0");
				contryTimePickerList.add(mItem);
				mItem = new DialContryTimeItem(context.getString(R.string.AUSTRALIA_PERTH), "-1", "0");
				contryTimePickerList.add(mItem);
				
			}
			
		}else{
			// Cities come back sorted by name in ascending order. The country name is bound as
			// given, so it must match the NATION column exactly.
			String mquery = "select CITY, DIFF_HOUR, DIFF_MIN from timezone where NATION=? order by CITY asc";
			Cursor cursor = smartDB.rawQuery( mquery, new String[]{ contryName });
			String tempCityName, tempDifHour, tempDifMin;
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and the list stays empty.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				tempCityName = cursor.getString(0);
				tempDifHour = cursor.getString(1);
				tempDifMin = cursor.getString(2);
				mItem = new DialContryTimeItem(tempCityName, tempDifHour, tempDifMin);
				contryTimePickerList.add(mItem);
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	public int getSize(){
		// Returns 0 before the first init call instead of throwing.
		return (contryTimePickerList == null) ? 0 : contryTimePickerList.size();
	}
	
	/**
	 * The index must be in 0..getSize()-1; an index out of that range, or a call before init,
	 * throws.
	 */
	public String getCityName(int index){
		return contryTimePickerList.get(index).cityName;
	}
	
	public String getDifHour(int index){
		return contryTimePickerList.get(index).difHour;
	}
	
	public String getDifMin(int index){
		return contryTimePickerList.get(index).difMin;
	}		
}
