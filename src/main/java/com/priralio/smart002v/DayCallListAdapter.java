/*
 * Shows the rows for one date in the day view. Holidays for that date and country come first, then
 * call and message history items, and empty rows pad the list to a minimum count. The constructor
 * reads the holiday table once and opens the shared smart.sqlite database, and setList can swap
 * the history list later. getView picks the row kind from the position and wires the call, message
 * and delete buttons, whose listeners read monthListItems when clicked. setDeleteMode and
 * setNormalMode only change which controls a history row shows, and the change appears when rows
 * are next drawn.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatro.android.DrawableUtils;
import com.gartatro.android.ViewUtils;
import com.priralio.smart002v.biz.BizDbManager;
import com.priralio.smart002v.calllist.HolidayDbManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class DayCallListAdapter extends BaseAdapter {
    /**
     * Action of the broadcast sent by the message button, which carries "phonenumber" and "type"
     * extras.
     */
    public final String ACTION_MSG = "Pack.Smart002.ACTION.MSG";

    ArrayList<CalendarDayItem> monthListItems;
    LayoutInflater mInflater;
    Context mContext;
    int mlayout;
    /**
     * Parallel to mHolidayNameList: the same index in both lists belongs to one holiday row. The
     * constructor adds at most one pair.
     */
    List<String> mHolidayNameList = new ArrayList<String>();
    List<String> mHolidayDescriptionList = new ArrayList<String>();

    DataBaseHelper2 smartHelper;
    SQLiteDatabase smartDB;
    private int mSize;

    /**
     * 0 (NORMAL_MODE) shows the call and message controls on history rows. Any other value, which
     * setDeleteMode sets to 1, shows the delete button instead.
     */
    private int state = NORMAL_MODE;

    protected static final int NORMAL_MODE = 0;

    /**
     * Refreshed from BizDbManager each time getView draws a history row. getActualPhoneNumber and
     * the message listener read it when clicked, so they see the value from the last row drawn.
     */
    private boolean isBizClass;

    /**
     * date must begin with yyyyMMdd digits: characters 0-3 are the year, 4-5 the month and 6-7 the
     * day. A shorter string throws from substring, and non-digits throw from parseInt.
     */
    public DayCallListAdapter(Context context, int textViewResourceId,
            ArrayList<CalendarDayItem> objects, String date, int country) {
        mlayout = textViewResourceId;
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        monthListItems = objects;
        smartHelper = DataBaseHelper2.getInstance(mContext, "smart.sqlite");
        smartDB = smartHelper.getDatabase();

        // 휴일 데이터가 있으면 추가

        int year = Integer.parseInt(date.substring(0, 4));
        int mon = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));

        SQLiteDatabase holidayDB = HolidayDbManager.getDataBase(mContext);
        String query = String.format(
                "select name, desc from holiday where country = %d and year=%d and mon=%d and day = %d",
                country, year, mon, day);
        // Only the first matching row is kept, so a day with several holiday rows for the country
        // shows one. An empty result leaves both holiday lists empty.
        Cursor c = holidayDB.rawQuery(query, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            mHolidayNameList.add(c.getString(0));
            mHolidayDescriptionList.add(c.getString(1));
        }
        c.close();
        // Only the holiday database is closed here. smartDB stays open because the delete listener
        // in getView writes to it later.
        holidayDB.close();

        // mSize counts holiday rows plus history rows; setList and getView recompute it, because the
        // history list can be swapped or shortened.
        mSize = monthListItems.size() + mHolidayNameList.size();
    }

    public void setDeleteMode() {
        state = 1;
    }

    public void setNormalMode() {
        state = NORMAL_MODE;
    }

    public int getMode() {
        return state;
    }

    public void setList(ArrayList<CalendarDayItem> objects) {
        monthListItems = objects;
        mSize = monthListItems.size() + mHolidayNameList.size();
    }

    /**
     * Pads the list to at least 7 rows when Constant.LCD_WIDTH is over 480, and to 5 otherwise.
     * For example, one holiday and two items give mSize 3; on a 480-wide screen the count is 5, so
     * positions 3 and 4 become empty rows.
     */
    public int getCount() {
        int LCD_size = 0;
        if (Constant.LCD_WIDTH > 480) {
            LCD_size = 7;
        } else {
            LCD_size = 5;
        }

        if (mSize >= LCD_size)
            return mSize;
        else
            return LCD_size;
    }

    public Object getItem(int position) {
        return monthListItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Unlike getCount, this returns only real holiday and history rows, without padding.
     */
    public int getListSize() {
        return mSize;
    }

    public int getHolidaySize() {
        return mHolidayNameList.size();
    }

    /**
     * Trims the stored description. An index outside the holiday list throws.
     */
    public String getHolidayDescription(int index) {
        return mHolidayDescriptionList.get(index).trim();
    }

    /**
     * convertView is ignored, so every call inflates a fresh row. Positions below the holiday
     * count are holidays, positions from there up to mSize are history items, and the rest are
     * empty rows. With one holiday and two items, position 0 is the holiday, positions 1 and 2
     * show items 0 and 1, and position 3 onward is empty.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView;

        mSize = monthListItems.size() + mHolidayNameList.size();

        if (position < mHolidayNameList.size()) {
            mView = mInflater.inflate(R.layout.holiday_row, null);
            // History rows are tagged "true"; holiday and padding rows are tagged "false".
            mView.setTag("false");

            if (mView.getVisibility() == View.GONE)
                mView.setVisibility(View.VISIBLE);

            TextView holidayName = (TextView) mView.findViewById(R.id.holidayName);
            holidayName.setText(mHolidayNameList.get(position));

            // The info button appears only when the trimmed description is non-empty. Its alert
            // shows the untrimmed text.
            if (getHolidayDescription(position).length() > 0) {
                Button holiday = (Button) mView
                        .findViewById(R.id.holidayButton);
                holiday.setVisibility(View.VISIBLE);
                holiday.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showAlertMessage(mContext,
                                mHolidayDescriptionList.get(position));
                    }
                });
            }
        } else if (position < mSize) {
            // Converts the list position to an index in monthListItems by skipping the holiday
            // rows ahead of it.
            final int positionOfHistories = position
                    - mHolidayNameList.size();

            mView = mInflater.inflate(mlayout, parent, false);
            mView.setTag("true");

            if (mView.getVisibility() == View.GONE)
                mView.setVisibility(View.VISIBLE);

            ImageView type = (ImageView) mView
                    .findViewById(R.id.ivdayrowtype);
            TextView time = (TextView) mView.findViewById(R.id.tvdayrowtime);
            TextView noon = (TextView) mView.findViewById(R.id.tvdayrownoon);
            TextView name = (TextView) mView.findViewById(R.id.tvdayrowname);

            String _type = monthListItems.get(positionOfHistories).type;
            String _time = monthListItems.get(positionOfHistories).time;
            String _noon = monthListItems.get(positionOfHistories).noon;
            String _name = monthListItems.get(positionOfHistories).name;

            isBizClass = StringUtils.equals(
                    BizDbManager.getCurrentBizClassType(mContext),
                    "biz");
            // Type "0" is a call, drawn with a different icon and colour in business mode. "1" and
            // "2" use the sms and mms icons. Any other type keeps the layout's default icon and
            // text colours.
            if (_type.equals("0")) {
                if (isBizClass) {
                    type.setBackgroundResource(R.drawable.iv_type_biz_phone);
                    time.setTextColor(0xffcc0d33);
                    noon.setTextColor(0xffcc0d33);
                } else {
                    type.setBackgroundResource(R.drawable.iv_type_phone);
                    time.setTextColor(0xff129001);
                    noon.setTextColor(0xff129001);
                }
            } else if (_type.equals("1")) {
                type.setBackgroundResource(R.drawable.iv_type_sms);
                time.setTextColor(0xff0f64c2);
                noon.setTextColor(0xff0f64c2);
            } else if (_type.equals("2")) {
                type.setBackgroundResource(R.drawable.iv_type_mms);
                time.setTextColor(0xff0f64c2);
                noon.setTextColor(0xff0f64c2);
            }

            time.setText(_time);
            noon.setText(_noon);
            name.setText(_name);

            ImageButton delete = (ImageButton) mView
                    .findViewById(R.id.ibdayrowdelete);
            // Buttons inside a ListView row are made non-focusable so that the row itself can
            // still receive item clicks.
            delete.setFocusable(false);

            LinearLayout detail = (LinearLayout) mView
                    .findViewById(R.id.lldayrowdetail);
            ImageButton call = (ImageButton) mView
                    .findViewById(R.id.ibdayrowcall);
            // Only business mode swaps in a selector built from the business call drawables;
            // otherwise the layout's own button background stays.
            if (isBizClass) {
                call.setBackgroundDrawable(DrawableUtils
                        .buildSelectorDrawables(
                                mContext,
                                R.drawable.contact_list_btn_biz_call,
                                R.drawable.contact_list_btn_biz_call_press,
                                R.drawable.contact_list_btn_biz_call_press, 0));
            }
            call.setFocusable(false);
            call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The number is converted by getActualPhoneNumber when clicked. ACTION_CALL
                    // dials at once, and FLAG_ACTIVITY_NEW_TASK lets the call start even when
                    // mContext is not an Activity.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:"
                                    + getActualPhoneNumber(monthListItems
                                            .get(positionOfHistories).phoneNumber)));
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(callIntent);
                }

            });

            ImageButton msg = (ImageButton) mView
                    .findViewById(R.id.ibdayrowmessage);
            msg.setFocusable(false);
            msg.setOnClickListener(new OnClickListener() {

                public void onClick(View arg0) {
                    // Business mode only shows an info alert. Otherwise the stored number is
                    // broadcast unchanged, with type "1".
                    if (isBizClass) {
                        ViewUtils.showAlertMessage(mContext,
                                R.string.BIZ_MODE_INFO2_MSG);
                    } else {
                        Intent i = new Intent(ACTION_MSG);
                        i.putExtra("phonenumber",
                                monthListItems.get(positionOfHistories).phoneNumber);
                        i.putExtra("type", "1");
                        mContext.sendBroadcast(i);
                    }
                }
            });

            // Deletes the row from callHistory by its idx, then removes it from the list and
            // recomputes mSize. notifyDataSetChanged redraws every row, so the captured history
            // indexes are rebuilt for the shortened list.
            OnClickListener mClickListener = new OnClickListener() {
                public void onClick(View v) {
                    String index = monthListItems.get(positionOfHistories).index;
                    String query = "delete from callHistory where idx = '"
                            + index + "'";
                    smartDB.execSQL(query);
                    monthListItems.remove(positionOfHistories);
                    mSize = monthListItems.size() + mHolidayNameList.size();
                    notifyDataSetChanged();
                }
            };

            delete.setOnClickListener(mClickListener);

            // The delete button and the detail block (call and message) are shown alternately
            // depending on the mode.
            if (state == NORMAL_MODE) {
                delete.setVisibility(View.GONE);
                detail.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
                detail.setVisibility(View.GONE);
            }
        } else {
            // Padding row, used for positions from mSize up to getCount.
            mView = mInflater.inflate(R.layout.calllistdayviewemptyerrow,
                    parent, false);
            mView.setTag("false");
        }

        return mView;
    }

    /**
     * In business mode a leading "002" is replaced by "0033", e.g. "0021234" becomes "00331234".
     */
    String getActualPhoneNumber(String number) {
        String phonenumber = number;
        // isBizClass is the value set by the most recent getView call.
        if (isBizClass
                && StringUtils.startsWith(phonenumber, "002")) {
            phonenumber = "0033" + number.substring(3);
        }

        return phonenumber;
    }
    
}
