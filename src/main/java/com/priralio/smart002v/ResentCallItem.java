/*
 * Holds one call entry's number, date, duration and charge as strings, set by the constructor.
 */
package com.priralio.smart002v;

class ResentCallItem {
	String number;
	String date;
	String duration; 
	String charge;

	public ResentCallItem(String _number, String _date, String _duration,
			String _charge) {
		number = _number;
		date = _date;
		duration = _duration; 
		charge = _charge;
	}
}
