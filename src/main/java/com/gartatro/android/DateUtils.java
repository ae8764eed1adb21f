package com.gartatro.android;

import java.util.GregorianCalendar;

public class DateUtils {

	/**
	 * Reads "yyyyMMdd" or "yyyyMMddkkmmss" in the default time zone. Fields are taken leniently, so
	 * hour 24 is midnight of the next day. Text that is not a date gives the current time.
	 */
	public static GregorianCalendar getGregorianCalendarFromString(String date) {
		GregorianCalendar calendar = new GregorianCalendar();
		try {
			int year = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6));
			int day = Integer.parseInt(date.substring(6, 8));
			int hour = 0, minute = 0, second = 0;
			if (date.length() >= 14) {
				hour = Integer.parseInt(date.substring(8, 10));
				minute = Integer.parseInt(date.substring(10, 12));
				second = Integer.parseInt(date.substring(12, 14));
			}
			calendar.clear();
			calendar.set(year, month - 1, day, hour, minute, second);
			calendar.getTimeInMillis();
		} catch (RuntimeException e) {
			calendar = new GregorianCalendar();
		}
		return calendar;
	}
}
