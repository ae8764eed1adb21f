/*
 * Holds one call log entry's date, type, time, call time and charge as strings, all set by the
 * constructor.
 */
package com.priralio.smart002v;

class PersonalCallLogItem {

	String date;
	String type;
	String time;
	String calltime;
	String charge;

	public PersonalCallLogItem(String  _date, String  _type, String  _time, String  _calltime, String  _charge) {
		this.date = _date;
		this.type = _type;
		this.time = _time;
		this.calltime = _calltime;
		this.charge = _charge;
	}
	
}
