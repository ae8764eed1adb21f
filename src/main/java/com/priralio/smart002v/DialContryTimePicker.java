/*
 * Loads the timezone table of smartBiz.sqlite into memory and returns its rows by index. init must
 * run before getSize or any getter, since the list is null until then, and each call to init
 * reloads the list. The context is held weakly, so if it has been collected, init passes null to
 * DataBaseHelper2.getInstance.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class DialContryTimePicker {
    DataBaseHelper2 smartSQLAdapter;
    SQLiteDatabase smartDB;
    DialContryTimeItem mItem;

    WeakReference<Context> context;

    ArrayList<DialContryTimeItem> contryTimePickerList;

    public DialContryTimePicker(Context _Context) {
        context = new WeakReference<Context>(_Context);
    }

    public void init() {

        smartSQLAdapter = DataBaseHelper2.getInstance(context.get(),
                "smartBiz.sqlite");
        smartDB = null;
        smartDB = smartSQLAdapter.getDatabase();

        contryTimePickerList = new ArrayList<DialContryTimeItem>();

        // The cityName field is filled from the NATION column, while rows are sorted by the city
        // column.
        String mquery = "select NATION, DIFF_HOUR, DIFF_MIN from timezone order by city asc";
        Cursor cursor = smartDB.rawQuery(mquery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String tempCityName = cursor.getString(0);
            String tempDifHour = cursor.getString(1);
            String tempDifMin = cursor.getString(2);

            mItem = new DialContryTimeItem(tempCityName, tempDifHour,
                    tempDifMin);

            contryTimePickerList.add(mItem);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public int getSize() {
        return contryTimePickerList.size();
    }

    public String getCityName(int index) {
        return contryTimePickerList.get(index).cityName;
    }

    public String getDifHour(int index) {
        return contryTimePickerList.get(index).difHour;
    }

    public String getDifMin(int index) {
        return contryTimePickerList.get(index).difMin;
    }

}
