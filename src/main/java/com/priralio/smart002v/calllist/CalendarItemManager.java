/*
 * Loads callHistory rows from the shared smart.sqlite database for one month, or the latest 50
 * entries, and turns them into a per-day list of CalendarItem flags and a flat list of
 * MonthListItem rows. The constructor reads the biz or public mode and flattens contacts into
 * number, ID and name entries. init must run before any getter, because it builds both lists. A
 * row is kept only when its number is null or carries the current mode's prefix, and biz numbers
 * are rewritten to the 002 form before being matched against contact names.
 */
package com.priralio.smart002v.calllist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.gartatro.android.DateUtils;
import com.priralio.smart002v.DataBaseHelper2;
import com.priralio.smart002v.PhoneNumberManager;
import com.priralio.smart002v.biz.BizDbManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

public class CalendarItemManager {

	Context context;
	PhoneNumberManager phoneNumberManager;
	PhonenumberList phoneItem;

	String maxDay;
	String curruntMonth;
	String curruntYear;
	
	DataBaseHelper2 smartHelper;
	SQLiteDatabase smartDB;
	
	CalendarItem mItem;
	ArrayList<CalendarItem> calendarList;
	
	MonthListItem monthItem;
	ArrayList<MonthListItem> monthList;
	
	ArrayList<PhonenumberList> phoneNumberList;
	
	boolean isBizClass;
	
	public CalendarItemManager(Context _context){
		context = _context;
		smartHelper = DataBaseHelper2.getInstance(context, "smart.sqlite");
		smartDB = smartHelper.getDatabase();		

		String nowClass = BizDbManager.getCurrentBizClassType(_context);
		isBizClass = StringUtils.equals(nowClass, "biz");
		
		phoneNumberManager = new PhoneNumberManager(context);
		phoneNumberManager.init();
		
		phoneNumberList = new ArrayList<PhonenumberList>();
		
		int size = phoneNumberManager.getSize();
		
		for(int i=0; i<size; i++) {
			String[] tempPhoneNumber = phoneNumberManager.getPhoneNumber(i);
			String[] tempNumber = new String[tempPhoneNumber.length];
		
			for(int j=0; j<tempPhoneNumber.length; j++){
				// A stored number may carry comma-separated extras; only the text before the first
				// comma is used.
				String[] tempString = tempPhoneNumber[j].split(",");
				tempNumber[j] = tempString[0];
			}
			
			for(int k=0; k<tempNumber.length; k++){
				// One entry per number, so a contact with three numbers yields three entries that
				// share its ID and name.
				phoneItem = new PhonenumberList(phoneNumberManager.getID(i), phoneNumberManager.getName(i), tempNumber[k]);
				phoneNumberList.add(phoneItem);
			}
		}
	}

	public void init(String _maxDay, String _curruntMonth, String _curruntYear, int diffHour){
		
		maxDay = _maxDay;
		// Zero-pads to two digits, so "9" becomes "09"; parseInt below accepts either form.
		if(maxDay.length()<2) maxDay = "0"+maxDay;
		
		curruntMonth = _curruntMonth;
		// "all" selects the latest 50 non-memo rows instead of a month and is left unpadded.
		if(!curruntMonth.equals("all")) if(curruntMonth.length()<2) {
			curruntMonth = "0"+curruntMonth;
		}
		
		curruntYear = _curruntYear;
		
		calendarList = new ArrayList<CalendarItem>();
		monthList = new ArrayList<MonthListItem>();
		
		int dayLimit = Integer.parseInt(maxDay);
		for(int i=0; i<dayLimit; i++){
			String day = ""+(i+1);
			if(day.length()<2) {
				day = "0"+day;
			}
			String date = curruntYear+curruntMonth+day;
			mItem = new CalendarItem(""+i, date, 0, 0, 0, 0, 0);
			calendarList.add(mItem);
		}
		
		String query = null;
		if(curruntMonth.equals("all")) query = "select * from callHistory where type != 3 order by starttime desc limit 50";
		else {
			// Shifts the local month start back by diffHour into the stored time base; rows are
			// later shifted forward by the same amount.
			GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(curruntYear),Integer.parseInt(curruntMonth)-1,1);
			gc.add(Calendar.HOUR, -diffHour);
			String starttime = (String) DateFormat.format("yyyyMMddkkmmss", gc.getTimeInMillis());
			gc.add(Calendar.MONTH, +1);
			String endtime = (String) DateFormat.format("yyyyMMddkkmmss", gc.getTimeInMillis());
			// starttime is compared as text, which orders correctly only because both bounds are
			// fixed-width digit strings; the second clause adds date-only rows (8 characters) that
			// match the year and month by prefix.
			query = "select * from callHistory where (starttime >= '"+starttime+"' and starttime <= '"+endtime+"') or (starttime like '"+curruntYear+curruntMonth+"%' and length(starttime) = 8) order by starttime desc";
		}
		Cursor c = smartDB.rawQuery(query, null);
		int listSize = phoneNumberList.size();
		while(c.moveToNext()){
			// Columns are read by position: 0 index, 2 type, 3 number, 4 start time, 6 time, 7
			// charge, so reordering the callHistory columns changes what is read.
			String tempIndex = c.getString(0);
			String tempDay = c.getString(4);
			String tempType = c.getString(2);
			
			GregorianCalendar gc = DateUtils.getGregorianCalendarFromString(tempDay);
			// Memo rows (type 3) keep their stored time; all other rows get diffHour added before
			// their day is taken.
			if(!StringUtils.equals("3", tempType)) gc.add(Calendar.HOUR, diffHour);
			
			String tempPhonenumber = c.getString(3);
			
			// The empty branch means keep: rows with no number, or a 0033 prefix in biz mode or a
			// 002 prefix otherwise, pass; all others are skipped.
			if(tempPhonenumber==null || (isBizClass ? StringUtils.startsWith(tempPhonenumber, "0033") : StringUtils.startsWith(tempPhonenumber, "002"))) {
			} else 				continue;
			
			String tempTime = c.getString(6);
			String tempCharge = c.getString(7);
			
			String tempName = tempPhonenumber;
			String tempContactID = null;
			if(tempPhonenumber!=null){
				// Replaces the four-character biz prefix with 002 so it can match contact numbers,
				// e.g. "0033123" becomes "002123".
				if(isBizClass) tempPhonenumber = "002"+tempPhonenumber.substring(4);
				// No break, so when several entries share the number, the last one's name and ID
				// win.
				for(int i=0; i<listSize; i++){
					if(tempPhonenumber.equals(phoneNumberList.get(i).phoneNumber)){
						tempName = phoneNumberList.get(i).name;
						tempContactID = phoneNumberList.get(i).contactID;						
					}
				}
			}
			
			if(!curruntMonth.equals("all")){
				// Day of month 1 to maxDay maps to index 0 to maxDay-1.
				int dayIndex = gc.get(Calendar.DATE)-1;
				CalendarItem cItem = calendarList.get(dayIndex);
				if(tempType.equals("0")) {
					
					// Flags are set to 1, not incremented, so total marks any activity that day
					// rather than a count.
					cItem.phone = 1;
					cItem.total = 1;
					calendarList.set(dayIndex, cItem);
				}	else if(tempType.equals("1")) {
					cItem.sms = 1;
					cItem.total = 1;
					calendarList.set(dayIndex, cItem);
				}	else if(tempType.equals("2")) {
					cItem.mms = 1;
					cItem.total = 1;
					calendarList.set(dayIndex, cItem);
				}	else if(tempType.equals("3")) {
					cItem.memo = 1;
					cItem.total = 1;
					calendarList.set(dayIndex, cItem);
				}	
			}
			
			// Stores the unshifted start time string and the number after any 002 rewrite.
			monthItem = new MonthListItem(tempIndex, tempContactID, tempType, tempPhonenumber, tempName, tempDay, tempTime, tempCharge);
			monthList.add(monthItem);
		}
		
		c.close();
		
	}
	
	/**
	 * All day getters take a zero-based day index and need init to have run.
	 */
	public String getDayDate(int _day){
		return calendarList.get(_day).date;
	}
	
	public int getDayTotal(int _day){
		if(calendarList==null)Log.i(" CAL ", " calendatList is NULL ");
		return calendarList.get(_day).total;
	}
	
	public int getDayPhone(int _day){
		return calendarList.get(_day).phone;
	}
	
	public int getDayMMS(int _day){
		return calendarList.get(_day).mms;
	}
	
	public int getDaySMS(int _day){
		return calendarList.get(_day).sms;
	}
	
	public int getDayMemo(int _day){
		return calendarList.get(_day).memo;
	}
	
	public ArrayList<MonthListItem> getAllList(){
		return monthList;
	}

}
