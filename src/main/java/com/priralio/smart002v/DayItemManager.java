/*
 * Builds the history items for one day from the callHistory table in smart.sqlite. The constructor
 * flattens every contact from PhoneNumberManager into entries of contact ID, name and number.
 * setList queries a one-day window shifted by an hour offset and keeps rows whose number has the
 * current mode's prefix, or has no number. It then puts a contact name on each number it can match
 * and formats the time in 12-hour form. The business mode is read once, at construction.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.gartatro.android.DateUtils;
import com.priralio.smart002v.biz.BizDbManager;
import com.priralio.smart002v.calllist.PhonenumberList;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

class DayItemManager {
    DataBaseHelper2 dayItemHelper;
    SQLiteDatabase smartDB;
    PhoneNumberManager mManager;

    ArrayList<PhonenumberList> phoneNumberList;
    ArrayList<CalendarDayItem> calendarDayItems;

    CalendarDayItem mItem;
    PhonenumberList phoneItem;

    Context context;

    private boolean isBizClass;

    public DayItemManager(Context _context) {
        context = _context;
        dayItemHelper = DataBaseHelper2.getInstance(context, "smart.sqlite");
        smartDB = dayItemHelper.getDatabase();
        mManager = new PhoneNumberManager(context);
        phoneNumberList = new ArrayList<PhonenumberList>();
        // The mode is fixed for the life of the instance. An instance built before a mode switch
        // keeps filtering by the old prefix.
        isBizClass = StringUtils.equals(BizDbManager
                .getCurrentBizClassType(_context),
                "biz");

        mManager.init();
        // Each contact adds one entry per number. A stored number looks like "number,type", and
        // only the part before the first comma is kept; for example, "0021234,2" is kept as
        // "0021234".
        for (int i = 0; i < mManager.getSize(); i++) {
            String[] tempPhoneNumber = mManager.getPhoneNumber(i);
            String[] tempPhoneNumbers = new String[tempPhoneNumber.length];
            for (int a = 0; a < tempPhoneNumber.length; a++) {
                String[] tempString = tempPhoneNumber[a].split(",");
                tempPhoneNumbers[a] = tempString[0];
            }
            for (int b = 0; b < tempPhoneNumber.length; b++) {
                phoneItem = new PhonenumberList(mManager.getID(i), mManager
                        .getName(i), tempPhoneNumbers[b]);
                phoneNumberList.add(phoneItem);
            }
        }
    }

    /**
     * The date is parsed by DateUtils. diffHour is subtracted to get the start, and one day is
     * added to get the end; both bounds are inclusive. Times are fixed-width yyyyMMdd… strings, so
     * comparing them as text follows time order.
     */
    public ArrayList<CalendarDayItem> setList(String date, int diffHour) {
        String mquery = null;
        Cursor mCursor = null;

        calendarDayItems = new ArrayList<CalendarDayItem>();
        GregorianCalendar gc = DateUtils.getGregorianCalendarFromString(date);
        
        gc.add(GregorianCalendar.HOUR, -diffHour);
        String starttime = (String) DateFormat.format("yyyyMMddkkmmss",
                gc.getTimeInMillis());
        
        gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
        String endtime = (String) DateFormat.format("yyyyMMddkkmmss",
                gc.getTimeInMillis());

        // Rows of type 3 are left out, and at most the 50 newest rows are returned.
        mquery = "select * from callHistory where starttime >= '" + starttime
                + "' AND starttime <= '" + endtime + "' and type != 3 order by starttime desc limit 50";

        mCursor = smartDB.rawQuery(mquery, null);

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                String tempPhoneNumber;
                String tempType;
                String tempName;
                String tempTime;
                String tempNoon;
                String tempIndex;
                String tempContactID;
                String dateString = null;

                // Columns are read by position: 0 is the index, 2 the type, 3 the number, 4 the
                // date and 8 the memo. The code depends on the table's column order.
                tempIndex = mCursor.getString(0);
                tempType = mCursor.getString(2);
                tempPhoneNumber = mCursor.getString(3);

                // Only numbers with the international prefix of the current mode are listed
                if (tempPhoneNumber == null
                        || (isBizClass
                                ? StringUtils.startsWith(tempPhoneNumber, "0033")
                                : StringUtils.startsWith(tempPhoneNumber, "002"))) {
                    tempContactID = null;
                    // The displayed name falls back to the number itself. A null number gives a
                    // null name and no contact ID.
                    tempName = tempPhoneNumber;

                    if (tempPhoneNumber != null) {
                        // Business numbers are rewritten to the "002" form so they match the
                        // contact list; "00331234" becomes "0021234". The item stores the
                        // rewritten number.
                        if (isBizClass) {
                            tempPhoneNumber = "002"
                                    + tempPhoneNumber.substring(4);
                        }

                        // The loop does not break, so if several contacts share a number, the last
                        // match in the list supplies the name and ID.
                        for (int i = 0; i < phoneNumberList.size(); i++) {
                            if (tempPhoneNumber.equals(phoneNumberList.get(i)
                                    .getPhoneNumber())) {
                                tempName = phoneNumberList.get(i).getName();
                                tempContactID = phoneNumberList.get(i)
                                        .getContactID();
                            }
                        }
                    }

                    dateString = mCursor.getString(4);
                    Log.v("" + this, tempPhoneNumber + " :: date:" + dateString);
                    GregorianCalendar callDate = DateUtils.getGregorianCalendarFromString(dateString);
                    
                    // Shifts the stored time back to local time before formatting it in 12-hour
                    // form. Noon shows as "12:xx PM" and midnight as "12:xx AM".
                    callDate.add(GregorianCalendar.HOUR, diffHour);

                    // diffHour is added back to the stored time. For example, 13:05 becomes hour 1
                    // with "PM", giving "1:05".
                    String tempHour = String.format("%02d", callDate.get(GregorianCalendar.HOUR_OF_DAY));
                    int inthour = Integer.parseInt(tempHour);
                    if (inthour > 11) {
                        tempNoon = "PM";
                        inthour = inthour - 12;
                    } else {
                        tempNoon = "AM";
                    }
                    if (inthour == 0) {
                        inthour = 12;
                    }
                    // The hour is not zero-padded, while the minutes always have two digits.
                    tempHour = inthour + "";

                    String tempMin = String.format("%02d", callDate.get(GregorianCalendar.MINUTE));
                    tempTime = tempHour + ":" + tempMin;
                    
                    String tempMemo = mCursor.getString(8);

                    mItem = new CalendarDayItem(tempIndex, tempType, tempName, tempPhoneNumber, dateString,
                            tempTime, tempNoon, tempContactID, tempMemo);
                    calendarDayItems.add(mItem);
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return calendarDayItems;
    }
}
