/*
 * Loads the country list once from two database tables and shares it through static fields across
 * all instances. initList first reads every flag name and position. It then walks the country
 * rows, skips four named countries, and gives each remaining country the x and y position of the
 * flag whose normalized name matches. The index getters read that shared list.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CountryListManager {
	
	// Sqlite connection
	DataBaseHelper2 smartSQLAdapter;
	// Database
	SQLiteDatabase smartDB = null;	
	WeakReference<Context> context;
	CountryItem mItem;
	static ArrayList<CountryItem> countryArrayList;
	static ArrayList<CountryPositoin> countryPositionArrayList;
	
	public CountryListManager(Context _context){
		WeakReference<Context> context = new WeakReference<Context>(_context);
		smartSQLAdapter = DataBaseHelper2.getInstance(context.get(),"smartBiz.sqlite");
		smartDB = null;
		smartDB = smartSQLAdapter.getDatabase();
	}
	
	/**
	 * Builds the lists only if no earlier call has done so; call initList directly to reload them.
	 */
	public void init(){
		if ( countryArrayList == null )
			initList();
	}
	
	public void initList() {
		String tempFlagXPosition = "", tempFlagYPosition = "", tempFlagFilename="", tempFlagPosition = "";
		countryPositionArrayList = new ArrayList<CountryPositoin>();
		Cursor mCursor = smartDB.rawQuery("select * from nationFlag", null);
		mCursor.moveToFirst();
		while (mCursor.isAfterLast() == false) {
			// Both sides of the later flag match pass through clearText, so names that differ only
			// in brackets, ampersands, spaces, hyphens or case still match.
			tempFlagFilename = clearText(mCursor.getString(0));
			tempFlagPosition = clearText(mCursor.getString(1));
			
			CountryPositoin mPosition = new CountryPositoin(tempFlagFilename, tempFlagPosition);
			countryPositionArrayList.add(mPosition);
			mCursor.moveToNext();
		}
		mCursor.close();
		
		countryArrayList = new ArrayList<CountryItem>();
		mCursor = smartDB.rawQuery("select * from nationDial", null);
		String tempCountryName, tempCountryNum, tempCountryEname;
		mCursor.moveToFirst();
		int listSize = countryPositionArrayList.size();
		while (mCursor.isAfterLast() == false) {
			tempCountryName = mCursor.getString(1);
			// Rows with these four names are left out of the list entirely.
			if( tempCountryName.equals( "한국" ) || tempCountryName.equals( "이리듐" ) || tempCountryName.equals( "아센시온" ) || tempCountryName.equals( "인말새트가상국가" ) ) {
			
			}else{
				tempCountryNum = mCursor.getString(0);
				tempFlagFilename = clearText(mCursor.getString(4));
				tempCountryEname = mCursor.getString(2);
				
				// Linear search for the first flag with the same name. Its position must contain a
				// comma, or reading position[1] throws.
				for ( int i = 0; i < listSize; i++ ){
					if ( countryPositionArrayList.get(i).flagFilename.equals(tempFlagFilename) ){
						String[] position = countryPositionArrayList.get(i).flagPosition.split(",");
						tempFlagXPosition = position[0];
						tempFlagYPosition = position[1];
						break;
					}
				}
				mItem = new CountryItem(tempCountryNum, tempCountryName, tempCountryEname, tempFlagFilename, tempFlagXPosition, tempFlagYPosition);
				countryArrayList.add(mItem);
			}
			// Reset for the next row, so a country with no matching flag gets null positions
			// rather than the previous country's; only the first row can keep the initial empty
			// strings.
			tempFlagXPosition = tempFlagYPosition = null;
			mCursor.moveToNext();
		}
		mCursor.close();
	}
	
	public String clearText( String target ){
		// Drops brackets and ampersands, turns spaces and hyphens into underscores, and lowercases
		// the result, e.g. "Guinea-Bissau (GW)" becomes "guinea_bissau_gw".
		return target.replace("(","").replace(")","").replace("&","").replace(" ","_").replace("-","_").toLowerCase();
	}
	
	/**
	 * Unlike the other getters, this one has no bounds check, so an index at or past getSize
	 * throws.
	 */
	public String getCountryNum(int _index){
		return countryArrayList.get(_index).countryNum;
	}
	
	public String getCountryName(int _index){
		return (getSize() <= _index) ? "" : countryArrayList.get(_index).countryName;
	}
	
	public String getCountryEname(int _index){
		return (getSize() <= _index) ? "" : countryArrayList.get(_index).countryEname;
	}
	
	public String getCountryFlagFileName(int _index){
		return (getSize() <= _index) ? "" : countryArrayList.get(_index).flagFilename;
	}
	
	public String getCountryFlagXPosition(int _index){
		return (getSize() <= _index) ? "" : countryArrayList.get(_index).flagXPosition;
	}
	
	public String getCountryFlagYPosition(int _index){
		return (getSize() <= _index) ? "" : countryArrayList.get(_index).flagYPosition;
	}
	
	/**
	 * Requires init or initList to have run, because the list is null until then.
	 */
	public int getSize(){
		return countryArrayList.size();
	}
}
