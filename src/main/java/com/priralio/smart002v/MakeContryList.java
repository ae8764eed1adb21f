/*
 * Loads the nationCode table into CountryListItem objects, splitting each combined NATION value
 * into a display name and a name taken from before its first parenthesis, with the choice driven
 * by the LOCALE string resource. Call init before getList. init may be given a query whose first
 * three columns are NATION, NATION_NUM and flagfile, and each call builds a new list.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class MakeContryList{
	SQLiteDatabase smartDB;
	DataBaseHelper2 smartSQLAdapter;
	ArrayList<CountryListItem> contryListItems;
	WeakReference<Context> context;
	CountryListItem mitem;
	
	public MakeContryList(Context _Context){
		this.context = new WeakReference<Context>(_Context);
	}

	public void init(){
		init(null);
	}

	/**
	 * Reads the rows with the given query, or, when it is null, in the language's name order.
	 */
	void init(String mQuery){
		smartSQLAdapter = DataBaseHelper2.getInstance(context.get(), "smartBiz.sqlite");
		smartDB = smartSQLAdapter.getDatabase();
		contryListItems = new ArrayList<CountryListItem>();
		String[] tmp;
		String tempContryName = "";
		String tempContryNumber = "";
		String tempContryFlagName = "";
		String tempContryHname = "";
		// With no query given, the Korean locale sorts by NATION and any other locale sorts by
		// E_NATION; both queries select the same three columns.
		if(mQuery == null && context.get().getString(R.string.LOCALE).equals("ko")){
			mQuery = "select NATION, NATION_NUM, flagfile from nationCode order by NATION asc";
		}else if(mQuery == null){
			mQuery = "select NATION, NATION_NUM, flagfile from nationCode order by E_NATION asc";
		}
		Cursor mCursor = smartDB.rawQuery(mQuery,null);
		mCursor.moveToFirst();
		while(!(mCursor.isAfterLast())){
			tempContryName = mCursor.getString(0);
			if(context.get().getString(R.string.LOCALE).equals("ko")){
				// The Korean locale keeps only the text before the first parenthesis for both
				// names, so "A(B)" gives "A".
				tempContryName = (tempContryName.split("\\("))[0];
				tempContryHname = tempContryName;
			}else{
				tempContryHname = (tempContryName.split("\\("))[0];
				tmp = tempContryName.split("\\(");
				// Other locales take the last bracketed part: "A(B)" splits into "A" and "B)",
				// giving "B", while "A(B(C))" splits into three pieces and gives "C".
				if(tmp.length > 2){
					tempContryName = (tmp[2].split("\\)"))[0];
				}else{
					tempContryName = (tmp[1].split("\\)"))[0];
				}
			}
			tempContryNumber = mCursor.getString(1);
			tempContryFlagName = mCursor.getString(2);
			mitem = new CountryListItem(tempContryName, tempContryHname, tempContryNumber, tempContryFlagName);
			contryListItems.add(mitem);
			mCursor.moveToNext();
		}
		mCursor.close();
	}
	
	public ArrayList<CountryListItem> getList(){
		return contryListItems;
	}
}
