/*
 * Holds one calendar cell's data: a day index, a yyyyMMdd date string, and call, SMS, MMS, memo
 * and total values that CalendarItemManager sets to 1 when such activity exists.
 */
package com.priralio.smart002v.calllist;

public class CalendarItem {
	int total;
	int phone;
	int sms;
	int mms;
	int memo;
	String day;
	String date;
	
	public CalendarItem(String _day, String _date, int _total, int _phone, int _sms, int _mms, int _memo){
		day = _day;
		total = _total;
		phone = _phone;
		sms = _sms;
		mms = _mms;
		memo = _memo;
		date = _date;
	}
}
