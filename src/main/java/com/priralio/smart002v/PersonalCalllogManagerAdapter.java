/*
 * Adapter that fills a list view with call history rows for one phone number, read from the
 * callHistory table of a shared SQLite database. setCallLogItems must run before the list is
 * drawn, since getCount and getView read the list it builds. It shifts stored times by diffHour
 * and formats a date and a 12-hour time string for each row. getCount pads the count up to a
 * minimum that depends on screen width, and getView fills real rows and inflates a placeholder
 * layout for padded positions. The state set at load time decides both whether the query is
 * limited to one day and whether the date column shows.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatro.android.DateUtils;
import com.priralio.smart002v.biz.BizDbManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

class PersonalCalllogManagerAdapter extends BaseAdapter {

	int mlayout;
	LayoutInflater mInflater;
	Context mContext;
	PersonalCallLogItem mItem;
	ArrayList<PersonalCallLogItem> personalCalllogItems;

	boolean isBizClass;

	SQLiteDatabase smartDB;
	DataBaseHelper2 smartHelper;

	int state;
	int loadState;

	/**
	 * The database handle and the biz flag are read once here, so an existing adapter does not see
	 * a later change of class type.
	 */
	public PersonalCalllogManagerAdapter(Context context, int textViewResourceId) {
		this.mlayout = textViewResourceId;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		smartHelper = DataBaseHelper2.getInstance(mContext, "smart.sqlite");
		smartDB = smartHelper.getDatabase();

		isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(mContext), "biz");
	}

	/**
	 * Each call replaces the whole list and then notifies the view. Subtracting diffHour turns the
	 * local day start into stored time, and the window then runs one full day from there; with
	 * diffHour 9, a local midnight becomes 15:00 of the previous day.
	 */
	public void setCallLogItems(int _state, String date, String phonenumber, int diffHour) {
		state = _state;

		personalCalllogItems = new ArrayList<PersonalCallLogItem>();

		GregorianCalendar gc = DateUtils.getGregorianCalendarFromString(date);
		gc.add(GregorianCalendar.HOUR, -diffHour);
		// Android's DateFormat reads kk as the hour 00-23 (as HH), the form the rows are stored in,
		// so a midnight start sorts before that day's rows in the string comparison below.
		String starttime = (String) DateFormat.format("yyyyMMddkkmmss", gc.getTimeInMillis());
		gc.add(GregorianCalendar.DATE, 1);
		String endtime = (String) DateFormat.format("yyyyMMddkkmmss", gc.getTimeInMillis());

		// In biz mode the first three characters of the number are replaced by the prefix before
		// matching, and a number shorter than three characters throws here.
		if (isBizClass) {
			phonenumber = "0033" + phonenumber.substring(3);
		}

		String query = null;
		String[] selectionArgs = null;

		// A state of 0 queries only the one-day window. Any other value takes the newest 50 rows
		// for the number, whatever their date. Both forms exclude type 3.
		if (state == 0) {
			query = "select * from callHistory " + "where type != '3' and " + "phonenumber = ? and "
					+ "starttime >= ? and " + "starttime <= ? "
							+ "order by starttime desc " + "limit 50";
			selectionArgs = new String[] { String.valueOf(phonenumber), starttime, endtime };
		} else {
			query = "select * from callHistory " + "where type != '3' and " + "phonenumber = ? "
					+ "order by starttime desc " + "limit 50 ";
			selectionArgs = new String[] { String.valueOf(phonenumber) };
		}


		Cursor mCursor = smartDB.rawQuery(query, selectionArgs);

		mCursor.moveToFirst();

		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the list stays empty.
		if (!mCursor.isAfterLast()) {
			do {
				// DATE
				GregorianCalendar logCalendar = DateUtils.getGregorianCalendarFromString(mCursor.getString(4));
				// Adding diffHour back reverses the shift applied to the query window, so the
				// displayed times are local.
				logCalendar.add(GregorianCalendar.HOUR, diffHour);

				String tempStartTime = (String) DateFormat.format("yyyyMMddkkmmss", logCalendar.getTimeInMillis());
				String tempCharge = mCursor.getString(7);
				String tempCallTime = mCursor.getString(6);
				String tempType = mCursor.getString(2);

				// Month and day are parsed to drop their leading zeros, so month "03" and day "05"
				// become "3" and "5" after the year.
				String tempDate = tempStartTime.substring(0, 4) 
					+ "." + Integer.parseInt(tempStartTime.substring(4, 6)) + "."
					+ Integer.parseInt(tempStartTime.substring(6, 8));
				String tempHour = tempStartTime.substring(8, 10);
				int inthour = Integer.parseInt(tempHour);
				String tempNoon = "AM";

				// An hour of 12 stays "12", 13 becomes "1" and 0 becomes "12". Other hours below 12
				// keep their leading zero, giving "09:30 AM" but "1:30 PM".
				if (inthour > 11) { // Change of hour from 24 hour form
					tempNoon = "PM";
					inthour -= 12;

					if (inthour < 10) { 
						tempHour = "" + inthour;
					} else {
						tempHour = "" + inthour;
					}
				}
				if (inthour == 0) {
					tempHour = "12";
				}

				// Minutes keep two digits from the string, so hour 13 with minutes 05 gives "1:05
				// PM".
				String tempTime = tempHour + ":" + tempStartTime.substring(10, 12) + " " + tempNoon; 

				mItem = new PersonalCallLogItem(tempDate, tempType, tempTime, tempCallTime, tempCharge);
				personalCalllogItems.add(mItem);
			} while(mCursor.moveToNext());
		}

		mCursor.close();

		notifyDataSetChanged();
	}

	/**
	 * Only positions below the real item count are valid; a padded position beyond it throws.
	 */
	public String getType(int position) {
		return personalCalllogItems.get(position).type;
	}

	@Override
	public int getCount() {
		// Wide screens report at least 7 rows and others at least 5. With 3 items on a narrow
		// screen the count is 5, so positions 3 and 4 become empty rows.
		if(Constant.LCD_WIDTH > 480) {
			if(personalCalllogItems.size() < 8) 
				return 7;
		}
		else {
			if(personalCalllogItems.size() < 5) 
				return 5;
		}
		return personalCalllogItems.size(); }

	@Override
	public Object getItem(int position) { return personalCalllogItems.get(position); }

	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;

		// Padded positions get the empty-row layout. convertView is not reused, so every call
		// inflates a new view.
		if(position < personalCalllogItems.size()) {
			mView = mInflater.inflate(mlayout, parent, false);

			ImageView typeView = (ImageView) mView.findViewById(R.id.ivcalllogtyperow);
			TextView dateView = (TextView) mView.findViewById(R.id.tvcalllogdaterow);
			TextView timeView = (TextView) mView.findViewById(R.id.tvcalllogtimerow);

			if (isBizClass)
				timeView.setTextColor(Color.rgb(255, 0, 0)); // for BIZ menu

			TextView calltimeView = (TextView) mView.findViewById(R.id.tvcalllogcalltimerow);
			TextView chargeView = (TextView) mView.findViewById(R.id.tvcalllogchargerow);

			// With state 0 all rows fall on one day, so the date is hidden.
			if (state == 0)
				dateView.setVisibility(View.GONE);
			else 
				dateView.setVisibility(View.VISIBLE);
			dateView.setText(personalCalllogItems.get(position).date);

			timeView.setText(personalCalllogItems.get(position).time);

			String tempCallTime = personalCalllogItems.get(position).calltime;
			if(tempCallTime != null) {

				// The value is whole seconds: 3725 gives 1 hour, 2 minutes and 5 seconds, and 3605
				// gives hour and seconds with no minutes part. Zero shows as "0" with the minutes
				// suffix.
				int _callTime = Integer.parseInt(tempCallTime);

				int hour = _callTime / 3600;
				int min = (_callTime % 3600) / 60;
				int sec = (_callTime % 3600) % 60;

				String callTime = ""+sec + mContext.getString(R.string.SECOND_MSG); 

				if (min != 0) {
					callTime = min + mContext.getString(R.string.MINUTES_MSG) + callTime;
				}

				if (hour != 0) {
					callTime = hour + mContext.getString(R.string.HOUR_MSG) + callTime; 
				}

				boolean noSeconds = sec == 0;
				boolean noMinutes = min == 0;
				boolean noHours = hour == 0;

				if(noSeconds & noHours & noMinutes) {
					callTime = "0" + mContext.getString(R.string.MINUTES_MSG); 
				}
				
				calltimeView.setText(callTime);
			} else {
				calltimeView.setText("");
			}

			// The type code picks the icon and the time and date colours, and type 0 in biz mode
			// replaces the red set earlier. Any other code keeps the layout's icon and default
			// colours.
			String _type = personalCalllogItems.get(position).type;
			if(_type.equals("0")) {
				if (isBizClass) {
					typeView.setBackgroundResource(R.drawable.iv_type_biz_phone);
					timeView.setTextColor(0xffcc0d33);
					dateView.setTextColor(0xffcc0d33);
				}
				else {
					typeView.setBackgroundResource(R.drawable.iv_type_phone);
					timeView.setTextColor(0xff129001);
					dateView.setTextColor(0xff129001);
				}
			} else if(_type.equals("1")) {
				typeView.setBackgroundResource(R.drawable.calendar_list_event_text_message);
				timeView.setTextColor(0xff0f64c2);
				dateView.setTextColor(0xff0f64c2);
			} else if(_type.equals("2")) {
				typeView.setBackgroundResource(R.drawable.calendar_list_event_image_message);
				timeView.setTextColor(0xff0f64c2);
				dateView.setTextColor(0xff0f64c2);
			}

			String charge = personalCalllogItems.get(position).charge;
			chargeView.setText("0원");

			mView.setFocusable(false);
		}
		else {
			mView = mInflater.inflate(R.layout.calllistdayviewemptyerrow, parent, false);
		}

		return mView;
	}
}
