/*
 * Holds one calendar entry as nine strings, all set once by the constructor and read directly as
 * package-private fields by other classes in the package.
 */
package com.priralio.smart002v;

class CalendarDayItem {
	String index;
	String type;
	String name;
	String phoneNumber;
	String date;
	String time;
	String noon;
	String contactID;
	String memo;

 	public CalendarDayItem(String _index,String _type, String _name, String _phoneNumber,String _date, String _time ,
 			String _noon,String _contactID,String _memo) {
 		index = _index;
 		type = _type;
 		name = _name;
 		phoneNumber = _phoneNumber;
 		time = _time;
 		noon = _noon;
 		contactID = _contactID;
 		memo = _memo;
 		date = _date;
	}
 	
}
