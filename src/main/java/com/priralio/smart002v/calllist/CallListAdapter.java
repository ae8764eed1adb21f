/*
 * List adapter that shows MonthListItem rows as call, SMS and MMS history entries with call,
 * message and delete buttons. getCount pads short lists to a minimum row count that depends on
 * screen width, and getView inflates an empty placeholder row for positions past the real data. A
 * mode field switches rows between showing details and showing a delete button; delete removes the
 * row from callHistory in smart.sqlite and from the backing list. Biz mode is read once at
 * construction and changes the call icon and colors and replaces messaging with an alert.
 */
package com.priralio.smart002v.calllist;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatro.android.DrawableUtils;
import com.gartatro.android.ViewUtils;
import com.priralio.smart002v.Constant;
import com.priralio.smart002v.DataBaseHelper2;
import com.priralio.smart002v.R;
import com.priralio.smart002v.biz.BizDbManager;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CallListAdapter extends BaseAdapter{

	/**
	 * Action of the broadcast sent by the message button outside biz mode.
	 */
	final public String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
	int mlayout;
	/**
	 * mContext inflates rows, starts calls and sends broadcasts; mContextActivity is used only for
	 * the biz-mode alert.
	 */
	Context mContext, mContextActivity;
	LayoutInflater mInflater;
	ArrayList<MonthListItem> monthListItems;

	DataBaseHelper2 smartHelper;
	SQLiteDatabase smartDB;
	/**
	 * 0 is normal mode and 1 is delete mode; a change appears only in rows built by later getView
	 * calls.
	 */
	private int state = 0;

	private boolean isBizClass;

	
	public CallListAdapter(Context context, Context contextActivity, int textViewResourceId,ArrayList<MonthListItem> objects){
		mlayout = textViewResourceId;
		mContext = context;
		mContextActivity = contextActivity;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		monthListItems = objects;
		
		smartHelper = DataBaseHelper2.getInstance(mContext, "smart.sqlite");
		smartDB = smartHelper.getDatabase();	
		
		String nowClass = BizDbManager.getCurrentBizClassType(mContext);
		isBizClass = StringUtils.equals(nowClass, "biz");

	}

	public void setDeleteMode(){
		state = 1;
	}
	
	public void setNormalMode(){
		state = 0;
	}
	
	public int getMode(){
		return state;
	}
	
	@Override
	public int getCount() {
		// Pads short lists, e.g. on a screen wider than 480 with 4 items this reports 9 rows, and
		// with 12 items it reports 12.
		if( Constant.LCD_WIDTH > 480 ) {
			if( monthListItems.size() < 10 ) 
				return 9;
		} else {
			if( monthListItems.size() < 6 ) 
				return 6;
		}
		return monthListItems.size();
	}

	/**
	 * The real item count, unlike getCount, which may include padding rows.
	 */
	public int getListSize() {
		return monthListItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Valid only for positions below getListSize; padded positions have no backing item.
		return monthListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItem(ArrayList<MonthListItem> objects){
		// Replaces the backing list without notifying; callers decide when to refresh.
		monthListItems = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View mView;
		if(monthListItems.size() > position) {
			// convertView is ignored, so a fresh row is inflated on every call.
			mView = mInflater.inflate(mlayout, parent, false);

			if( mView.getVisibility() == View.GONE )
				mView.setVisibility(View.VISIBLE);

			ImageView type = (ImageView)mView.findViewById(R.id.ivcalllisttype);
			TextView date = (TextView)mView.findViewById(R.id.tvcalllistdate);
			TextView time = (TextView)mView.findViewById(R.id.tvcalllisttime);
			TextView name = (TextView)mView.findViewById(R.id.tvcalllistname);

			String _type = monthListItems.get(position).getType();
			String _name = monthListItems.get(position).getName();
			String tempDate = monthListItems.get(position).getDate();
			// getDate must give at least 12 digits laid out as year, month, day, hour and minute;
			// parseInt drops leading zeros from month and day, so month "03" shows as 3.
			String tempYear = tempDate.substring(0, 4);
			String tempMonth = tempDate.substring(4, 6);
			int intMonth = Integer.parseInt(tempMonth);
			String tempDay = tempDate.substring(6, 8);
			int intDay = Integer.parseInt(tempDay);
			String tempHour = tempDate.substring(8, 10);
			int inthour = Integer.parseInt(tempHour);
			String noon = "AM";
			// Converts to 12-hour time; 0 becomes 12 AM, 12 stays 12 PM and hours 1 to 11 keep their
			// two-digit value.
			if(inthour>11) {
				noon = "PM";
				inthour = inthour-12;
				if(inthour<10) tempHour = "0"+inthour;
				else tempHour = ""+inthour;
			}
			if(inthour==0) tempHour = "12";

			String tempMin = tempDate.substring(10, 12);
			String _date = tempYear+"."+intMonth+"."+intDay;
			String _time = tempHour+":"+tempMin+" "+noon;

			// Type 0 is a call, 1 SMS and 2 MMS; any other type keeps the layout's default icon
			// and colors. Calls use the red biz icon in biz mode and green otherwise.
			if(_type.equals("0")) {
				if (isBizClass){
					type.setBackgroundResource(R.drawable.iv_type_biz_phone);				
					int dayColor = Color.rgb(204, 13, 51);
					date.setTextColor(dayColor);
					time.setTextColor(dayColor);
				}else{
					type.setBackgroundResource(R.drawable.iv_type_phone);				
					int dayColor = Color.rgb(18, 144, 1);
					date.setTextColor(dayColor);
					time.setTextColor(dayColor);

				}
			}	else if(_type.equals("1")) {
				type.setBackgroundResource(R.drawable.iv_type_sms);
				int dayColor = Color.rgb(15, 100, 194);
				date.setTextColor(dayColor);
				time.setTextColor(dayColor);
			}	else if(_type.equals("2")) {
				type.setBackgroundResource(R.drawable.iv_type_mms);
				int dayColor = Color.rgb(15, 100, 194);
				date.setTextColor(dayColor);
				time.setTextColor(dayColor);
			}
			date.setText(_date);
			time.setText(_time);
			name.setText(_name);
			
			ImageButton delete = (ImageButton)mView.findViewById(R.id.ibcalllistdelete);
			
			ImageButton call = (ImageButton)mView.findViewById(R.id.ibcalllistrowcall);
			
			/*
			 * For biz
			 */
			if (isBizClass) {
				// Only biz mode swaps the call button background for a selector with a pressed
				// image.
				call.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(mContext, R.drawable.contact_list_btn_biz_call, R.drawable.contact_list_btn_biz_call_press, R.drawable.contact_list_btn_biz_call_press, 0));
			}
			
			// Unfocusable buttons keep the list row itself able to receive item clicks.
			call.setFocusable(false);
			call.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					// Dials the row's number directly; the NEW_TASK flag allows starting the
					// activity from a non-activity context.
					Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+monthListItems.get(position).getPhoneNumber()));
					callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(callIntent);
				}
			});
			ImageButton msg = (ImageButton)mView.findViewById(R.id.ibcalllistrowmessage);
			msg.setFocusable(false);
			msg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(isBizClass){
						ViewUtils.showAlertMessage(mContextActivity, R.string.BIZ_MODE_INFO2_MSG);
					}else{
						// Sends the row's number with type "1" to whatever receiver listens for
						// ACTION_MSG.
						Intent smsIntent = new Intent(ACTION_MSG);
						smsIntent.putExtra("phonenumber", monthListItems.get(position).getPhoneNumber());
						smsIntent.putExtra("type", "1");
						mContext.sendBroadcast(smsIntent);
					}
				}
			});

			delete.setFocusable(false);
			LinearLayout detail = (LinearLayout)mView.findViewById(R.id.llcalllistdetail);
			View.OnClickListener mClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Deletes by the row's idx, then removes it from the in-memory list and
					// notifies, so the database, the list and the rows' captured positions stay in
					// step.
					String index = monthListItems.get(position).getIndex();
					String query = "delete from callHistory where idx = ?";
					smartDB.execSQL(query, new Object[] {index});
					monthListItems.remove(position);
					notifyDataSetChanged();
				}
			};

			delete.setOnClickListener(mClickListener);
			// Mode 0 hides delete and shows details; any other value shows delete and hides
			// details.
			if(state==0){
				delete.setVisibility(View.GONE);
				detail.setVisibility(View.VISIBLE);
			}	else {
				delete.setVisibility(View.VISIBLE);
				detail.setVisibility(View.GONE);
			}

		} else {
			// Placeholder row for positions added by getCount's padding.
			mView = mInflater.inflate(R.layout.calllistdayviewemptyerrow, parent, false);
		}
		return mView;
	}
}
