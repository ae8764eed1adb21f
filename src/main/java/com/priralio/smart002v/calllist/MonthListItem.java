package com.priralio.smart002v.calllist;

/**
 * One row of the history list: a callHistory row with the contact's name, date being the stored
 * starttime.
 */
class MonthListItem {
	String index;
	String contactID;
	String type;
	String phoneNumber;
	String name;
	String date;
	String time;
	String charge;

	public MonthListItem(String _index, String _contactID, String _type, String _phoneNumber, String _name,
			String _date, String _time, String _charge) {
		index = _index;
		contactID = _contactID;
		type = _type;
		phoneNumber = _phoneNumber;
		name = _name;
		date = _date;
		time = _time;
		charge = _charge;
	}

	public String getIndex() {
		return index;
	}

	public String getType() {
		return type;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}
}
