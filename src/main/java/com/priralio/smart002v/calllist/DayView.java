/*
 * Fills one calendar day cell. setDayView looks up the child widgets of an inflated cell layout
 * held in view, which setView must supply first. It shows or hides the call, SMS, MMS and memo
 * icons from the per-day counts in CalendarItemManager, colours the day number by weekday and day
 * type, and attaches the caller's touch listener. Without a layout, setDayView returns null and
 * changes nothing. The widget fields are reassigned on every setDayView call, so they refer to the
 * most recently bound layout.
 */
package com.priralio.smart002v.calllist;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priralio.smart002v.R;

import java.lang.ref.WeakReference;

public class DayView extends View{

	/**
	 * A weak reference, so this object alone does not keep the Context reachable.
	 */
	WeakReference<Context> context;
	
	View view;

	TextView dayNumber;
	FrameLayout mButton;
	ImageView buttonView;
	
	ImageView phoneicon;
	ImageView smsicon;
	ImageView mmsicon;
	ImageView memoicon;
	RelativeLayout iconmain;
	
	View.OnTouchListener touchListener;
	/**
	 * When true, setDayView swaps the phone icon's background for the business-call drawable.
	 */
	boolean isBizClass = false ;
	/**
	 * setDayView dereferences this for every count, so it must be non-null; the one-argument
	 * constructor leaves it null.
	 */
	CalendarItemManager caManager;
	
	public DayView(Context context) {
		super(context);
		this.context = new WeakReference<Context>(context);
	}

	public DayView(Context context,CalendarItemManager _caManager,boolean isbizClass){
		super(context);
		this.context = new WeakReference<Context>(context);
		this.caManager = _caManager ;
		this.isBizClass = isbizClass ;
	}

	
	
	/**
	 * Despite the name, this only reports whether setDayView has stored a listener.
	 */
	public boolean getTouchListener(){
		return touchListener != null;
	}
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
	
	/**
	 * 캘린더 날짜 출력 시, 호출된다
	 * @param _dayOfMonth 날짜
	 * @param _dayOfWeek 요일(1:일요일,7:토요일)
	 * @param type 0 일반날짜, 1 빨간날(주말,공휴일)
	 * @param gap Gap설정 (출력날짜 이외의 날짜에 대한 Gap 표시를 위한 변수)
	 * @param _touchListener 터치 리스너 객체
	 * @return 설정된 뷰, 뷰가 없으면 null
	 */
	public View setDayView(int _dayOfMonth, int _dayOfWeek, int type,boolean gap, View.OnTouchListener _touchListener){
		
		View tmpView = null;
		
		if(view == null){
			return tmpView;
		}else{		
			try{			
				mButton = (FrameLayout)view.findViewById(R.id.flcalendarrow);
				dayNumber = (TextView)view.findViewById(R.id.tvdaynumber);
				buttonView = (ImageView)view.findViewById(R.id.ivcalllistrowbutton);
				
				iconmain = (RelativeLayout)view.findViewById(R.id.historyexist);
				phoneicon = (ImageView)view.findViewById(R.id.phoneicon);
				smsicon = (ImageView)view.findViewById(R.id.smsicon);
				mmsicon = (ImageView)view.findViewById(R.id.mmsicon);
				memoicon = (ImageView)view.findViewById(R.id.memoicon);
				
				if (this.isBizClass) {
					phoneicon.setBackgroundResource(R.drawable.calendar_monthly_event_biz_call);
				}
				
				// Each icon is driven by a separate count for the same zero-based day. The icon
				// container and the phone icon use INVISIBLE and keep their space, while SMS, MMS
				// and memo use GONE and collapse.
				if(this.caManager.getDayTotal(_dayOfMonth) == 0){
					iconmain.setVisibility(View.INVISIBLE);
				}else{
					iconmain.setVisibility(View.VISIBLE);
				}
	
				if(this.caManager.getDayPhone(_dayOfMonth) == 0){
					phoneicon.setVisibility(View.INVISIBLE);
				}else{
					phoneicon.setVisibility(View.VISIBLE);
				}
	
				if(this.caManager.getDaySMS(_dayOfMonth) == 0){
					smsicon.setVisibility(View.GONE);
				}else{
					smsicon.setVisibility(View.VISIBLE);
				}
	
				if(this.caManager.getDayMMS(_dayOfMonth) == 0){
					mmsicon.setVisibility(View.GONE);
				}else{
					mmsicon.setVisibility(View.VISIBLE);
				}
				
				if(this.caManager.getDayMemo(_dayOfMonth) == 0){
					memoicon.setVisibility(View.GONE);
				}else{
					memoicon.setVisibility(View.VISIBLE);
				}
				//날짜 셋팅
				dayNumber.setText((_dayOfMonth + 1) + "");
							
				// Sundays and type-1 days get the red-day colour, Saturdays another colour, and
				// other type-0 days the default. A Saturday of type 1 matches the first branch, so
				// it gets the red-day colour.
				if(_dayOfWeek == 1 || type == 1){
					dayNumber.setTextColor(0xff9d2424);
				}else if(_dayOfWeek == 7){
					dayNumber.setTextColor(0xff2d679d);
				}else if(_dayOfWeek != 1 && type == 0){
					dayNumber.setTextColor(0xff000000);
				}
					
				// A type-1 day that is not a Sunday gets a translucent tint, and type-0 days get a
				// fully transparent background. A type-1 Sunday keeps whatever background it
				// already had.
				if(_dayOfWeek != 1 && type == 1){
					view.setBackgroundColor(0x33d0173c);
				}else if(type == 0){
					view.setBackgroundColor(0x00ffffff);
				}	
				
				if(type != 0){
					view.findViewById(R.id.holidayFlag).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.holidayFlag).setVisibility(View.GONE);
				}
				
				// Touch handlers can read the day index back from this tag; blank cells below
				// overwrite it with "noClick".
				mButton.setTag(_dayOfMonth + "");
				view.setOnTouchListener(_touchListener);
	
				touchListener = _touchListener;
	
				// gap false marks a cell outside the displayed month. It blanks the icons, the
				// number and the holiday flag set above; the touch listener attached earlier stays
				// in place.
				if(gap == false){				
					iconmain.setVisibility(View.INVISIBLE);
					phoneicon.setVisibility(View.INVISIBLE);
					smsicon.setVisibility(View.GONE);
					mmsicon.setVisibility(View.GONE);
					memoicon.setVisibility(View.GONE);
	
					dayNumber.setText("");
					
					view.findViewById(R.id.holidayFlag).setVisibility(View.INVISIBLE);
					mButton.setTag("noClick");
				}
				// A weight of 1 makes the cells share a LinearLayout row equally.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				view.setLayoutParams(params);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			tmpView = view;
		}
		return tmpView;
	}
	
}
