/*
 * Shows the calls of one day in a list, with a memo and an optional alarm for that day, in a
 * support-library fragment. onActivityCreated shows progress dialog 0 and starts a worker thread
 * running loadDayContent, which reads the day's items and the stored memo and alarm state, then
 * posts init to the UI thread to wire the views, fill the adapter and close the dialog. After an
 * onPause, onResume repeats only the list part, through ReloadDayContent and CallDayReContent. The
 * memo is a type 3 row of callHistory and the alarm a row of alarmList, both keyed by the static
 * date string, whose first eight characters are read as year, month and day. Alarms go to
 * AlarmManager as MEMOALARM broadcasts whose request codes come from a counter kept in preferences
 * between runs, and date, memo, the database and the editor are static so the static saveMemo
 * works on what getMemo and init last left there.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gartatro.android.DrawableUtils;
import com.priralio.smart002v.biz.BizDbManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

public class CallListDayViewer extends Fragment {
	
    public static final String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
    public static final String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
	/**
	 * Day shown, as digits whose first four, next two and next two characters are year, month and
	 * day; static, so it outlives the instance and is read by the static saveMemo.
	 */
	static String date = null;
	  /**
	   * Request code for the next alarm's PendingIntent; loaded in onActivityCreated, raised by
	   * one per stored alarm, saved in onPause.
	   */
	  private static int nextRequestCode=0;
	 /**
	  * Preference key, and on the next line the preferences file name, under which nextRequestCode
	  * is stored.
	  */
	 public static final String REQUESTCODE = "mRequestCode";
	    public static final String REQUESTCODESAVE = "mRequestCodeSave";
	
	/**
	 * Action of the broadcast intent each memo alarm fires; cancelling rebuilds an intent with
	 * this action and the stored request code.
	 */
	public static final String ALARM_ACTION = "MEMOALARM";
	/**
	 * The state column of alarmList holds these two strings; the code compares them as literals.
	 */
	public static final String ALARM_ON = "ON";
	public static final String ALARM_OFF = "OFF";
	
	  /**
	   * Start index of the latest memo edit, written by the text watcher.
	   */
	  protected int mCursorPosition;
	  private boolean mIsPause;
	  protected boolean mLandscapeWriteLock;
	  /**
	   * True from the start of a memo edit until afterTextChanged runs.
	   */
	  protected boolean mPortraitWriteLock;
	  private AlarmManager mManager;
	  private GregorianCalendar mCalendar;
	  private NotificationManager mNotification;
    /**
     * Set in onPause so the next onResume reloads the list; false on the first resume.
     */
    boolean pause=false;
	ResentCallManager mCallManager;
	public View mView;
	TextView dateView;
	TextView weekView;
	ListView dayListView;
	Dialog progressDialog;
	DayItemManager dayManager;
	ArrayList<CalendarDayItem> dayItems;
	/**
	 * Database handle from DataBaseHelper2, shared statically with saveMemo.
	 */
	static SQLiteDatabase memoDB;
    DataBaseHelper2 helper2;
    static EditText memoEditor; 
    
    private int mDiffHour;
    private int mCountry;
	private boolean isBizClass;
    /**
     * Memo text as last read by getMemo; saveMemo compares the editor against it.
     */
    static String memo;
    /**
     * Column 0 of the memo row, used as idx in update and delete.
     */
    static String memoIndex;
    /**
     * Whether getMemo found a memo row, choosing insert or update in saveMemo.
     */
    static boolean memoExist;
    DayCallListAdapter dayAdapter;
	protected Toast mToast=null;
    private TimePicker timePicker;
	private DatePicker datePicker;
	private Button alarmBtn;
	private TextView alarmText;
	private LinearLayout titlebg;
	private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Display text of the stored alarm, column 4 of alarmList.
     */
    private String setTime;
    /**
     * Alarm state, ON or OFF, deciding what the alarm button does and which image it shows.
     */
    private String stats;
    private String alarmstats;
    private String alarmDate;
    private String alarmmMessage;
    private String settingtime;
    private int rCode;
    /**
     * Trigger time in epoch milliseconds, set by setAlarm and stored with the alarm row.
     */
    private long alarmtime;
    ImageButton backBtn, contactEdit;
    BroadcastReceiver mReceiver;
    private ContentValues cv = null;
	
	/**
	 * UI-thread half of the first load: builds the views from the data loadDayContent prepared,
	 * then closes progress dialog 0 shown in onActivityCreated.
	 */
	private Runnable CallDayContent = new Runnable() {
		@Override
		public void run() {
			init();
			getActivity().dismissDialog( 0 );
		}
	};
	/**
	 * Runs on the worker thread started in onActivityCreated. It must fill dayItems, memo, stats
	 * and setTime before posting init, since init hands dayItems to the adapter and shows the memo
	 * and alarm state.
	 */
	private Runnable loadDayContent = new Runnable() {
		@Override
		public void run() {
			// mCallManager is kept for ReloadContent, which refreshes it before each reload.
			mCallManager = new ResentCallManager( getActivity() );
			dayManager = new DayItemManager( getActivity() );
			dayItems = dayManager.setList( date, mDiffHour );
		
			getMemo();
			CallDayLoadMethod();
			
		}
	};
	/**
	 * Second half of a reload, on the UI thread: the adapter takes the new list and redraws, and
	 * the progress dialog closes.
	 */
	private Runnable CallDayReContent = new Runnable() {
		@Override
		public void run() {
			dayAdapter.setList( dayItems );
			dayAdapter.notifyDataSetChanged();
			getActivity().dismissDialog( 0 );
		}
	};
	/**
	 * Worker-thread reload used by onResume. Only the list is read here; the adapter gets it on
	 * the UI thread.
	 */
	private Runnable ReloadDayContent = new Runnable() {
		@Override
		public void run() {
			dayItems = dayManager.setList( date, mDiffHour );
			CallDayReLoadMethod();
		}
	};

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Without arguments the static date keeps the value an earlier instance left, and
		// mDiffHour and mCountry stay 0.
		Bundle args = getArguments();
		if( args != null ) {
			CallListDayViewer.date = args.getString( "date" );
			this.mDiffHour = args.getInt( "diffHour", 0 );
			this.mCountry = args.getInt( "country", 0 );
		}


	} 
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		mView = inflater.inflate( R.layout.calllistdayviewer_hd, null );
		return mView;
	} 

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		WindowManager wm = (WindowManager)getActivity().getSystemService( Context.WINDOW_SERVICE ); 
		Display display = wm.getDefaultDisplay(); 
        display.getOrientation();
        
		// StringUtils.equals is null-safe, so a null class type gives false.
		isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(getActivity()), "biz");

		
		pref = getActivity().getSharedPreferences(REQUESTCODESAVE, Activity.MODE_PRIVATE);
        // The request code of the next alarm's PendingIntent is kept across runs in
        // preferences, written back in onPause.
        nextRequestCode = pref.getInt(REQUESTCODE, 0);
        // The counter is bounded only here, at load: a stored 5001 restarts at 0, while within one
        // session it keeps counting past 5000.
        if(nextRequestCode>5000){
        	nextRequestCode=0;
        	
        }
        
		// Shown before the worker starts; CallDayContent dismisses it on the UI thread once init
		// has run.
		getActivity().showDialog( 0 );
		Thread initThread = new Thread( loadDayContent );
        initThread.start();
        
        // Looked up here only for the click listener; init looks it up again before adding its own
        // listeners.
        memoEditor = (EditText)mView.findViewById(R.id.etdayviewermemo);
        memoEditor.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the memo hides the menuspace area, brings up the keyboard and broadcasts
				// menuVisible=GONE under the shown action; killSoftKeyboard makes the area visible
				// again.
				LinearLayout llMenuSpace = (LinearLayout) mView.findViewById(R.id.menuspace);
				llMenuSpace.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				   imm.showSoftInput(memoEditor, InputMethodManager.SHOW_IMPLICIT);				
				Intent sIntent = new Intent("com.priralio.smart002v.shown");
		           sIntent.putExtra("menuVisible", View.GONE);
		           getActivity().sendBroadcast(sIntent);				
			}
		}); 
        
	}

	/**
	 * Worker threads call these two to reach the UI thread, where views may be changed.
	 */
	private void CallDayLoadMethod() { 
		getActivity().runOnUiThread( CallDayContent );
	}
	
	private void CallDayReLoadMethod() { 
		getActivity().runOnUiThread( CallDayReContent );
	}
	
	/**
	 * Needs mCallManager and dayManager from the first load. The dialog and getResentCalls run on
	 * the calling thread; only the list query moves to the worker.
	 */
	private void ReloadContent() {
		getActivity().showDialog( 0 );
		mCallManager.getResentCalls();
		Thread reloadThread = new Thread( ReloadDayContent );
        reloadThread.start();
	}
	
	/**
	 * Builds the progress dialog for id 0: centered, untitled and not cancelable, so only
	 * dismissDialog(0) closes it; other ids give null. The dialog is also kept in the
	 * progressDialog field.
	 */
	protected Dialog onCreateDialog( int id ) {
		Dialog progressDialog = null;
		switch( id ) {
			case 0 :
				this.progressDialog = new Dialog( getActivity() );
	            this.progressDialog.getWindow().setGravity(Gravity.CENTER);
	            this.progressDialog.setCancelable(false);
	            this.progressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
	            this.progressDialog.setContentView(R.layout.progressimagemain);
	            progressDialog = this.progressDialog;
	            
				break;
		}
		return progressDialog;
	}	
	
	/**
	 * Loads the day's memo into the static fields and the alarm state into stats and setTime; must
	 * run before init and saveMemo.
	 */
	public void getMemo(){
	     helper2 = DataBaseHelper2.getInstance(getActivity(), "smart.sqlite");
	     memoDB = helper2.getDatabase();
	     // A memo is a callHistory row of type 3 whose starttime equals date; only the first
	     // matching row is used, with column 0 as its index and column 8 as its text.
	     String query = "select * from callHistory where type = 3 AND starttime =" + date;
	     Cursor mCursor = memoDB.rawQuery(query, null);
	     mCursor.moveToFirst();
	     // With no row memo becomes empty, so an empty editor counts as unchanged in saveMemo.
	     if(mCursor.getCount() == 0) {
	    	 memoExist = false;
	    	 	memo = "";
	     }
	     else{
	    	 memoExist = true;
	         memoIndex = mCursor.getString(0);
	         memo= mCursor.getString(8);
	     }
	     mCursor.close();
	     
	     // Column 5 holds the state and column 4 the display text. With no row the alarm is OFF
	     // with empty text; a state other than ON or OFF leaves stats and setTime as they were,
	     // which init checks for null.
	     String alarmquery = "select * from alarmList where alarmDate =" + date;
	     Cursor alarmmCursor = memoDB.rawQuery(alarmquery, null);
	     alarmmCursor.moveToFirst();
	     if(alarmmCursor.getCount() == 0) {
	    	 stats = "OFF";
	    	 setTime = "";
	     }
	     else if(alarmmCursor.getString(5).equals("ON")){
	    	 stats = alarmmCursor.getString(5);
	    	 setTime = alarmmCursor.getString(4);
	     }
	     else if(alarmmCursor.getString(5).equals("OFF")){
	    	 stats = alarmmCursor.getString(5);
	    	 setTime = alarmmCursor.getString(4);
	     }
	     alarmmCursor.close();
	     
	}
	
	/**
	 * Writes the editor's text back using what getMemo found. Example: no stored row, memo "" and
	 * editor "call back" gives an insert; a stored row edited to "call later" gives an update of
	 * that idx; an emptied editor deletes the stored row; unchanged text writes nothing.
	 */
	public static void saveMemo(){
	     String tempMemo = memoEditor.getText().toString();
	     if(tempMemo.equals(memo) == false && tempMemo.length() != 0){
	          String query;
	          if(memoExist == false){
	               // Nine columns: type 3 in the third, date as starttime in the fifth, and the
	               // memo, bound through ?, in the ninth, the column getMemo reads back as index
	               // 8.
	               query = "insert into callHistory values (null, null, 3, null, " + date + ", null, null, null, ?)";
	          }
	          else{
	               query = "update callHistory set memo = ? where idx = '" + memoIndex + "'"; 
	          }
	          memoDB.execSQL(query, new Object[] { tempMemo });
	     }
	     else if(tempMemo.length() == 0){
	          if(memoExist == true){
	               String query = "delete from callHistory where idx = '" + memoIndex + "'"; 
	               memoDB.execSQL(query);
	          }
	     }
	}	
	
	/**
	 * Needs dateView and weekView, which init assigns just before calling this. Example: date
	 * "20140305" gives the title "2014.3.5", the leading zeros dropped by the int round trip.
	 */
	public void setDayTitle() {
		String tempDateTitle = null;
		String tempYear = date.substring( 0, 4 );
		String tempMonth = date.substring( 4, 6 );
		int _tempMonth = Integer.parseInt( tempMonth );
		tempMonth = "" + _tempMonth;
		String tempDay = date.substring( 6, 8 );
		int _tempDay = Integer.parseInt( tempDay );
		tempDay = "" + _tempDay;
		tempDateTitle = tempYear + "." + tempMonth + "." + tempDay;
		String tempWeek = null;
		GregorianCalendar mCalendar = new GregorianCalendar();
		int intYear = Integer.parseInt( tempYear );
		// GregorianCalendar months start at 0, so March (3) is set as 2.
		int intMonth = Integer.parseInt( tempMonth ) - 1;
		int intDay = Integer.parseInt( tempDay );
		mCalendar.set( intYear, intMonth, intDay );
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the branches below.
		int intWeek = mCalendar.get( GregorianCalendar.DAY_OF_WEEK );
		if( intWeek == 1 ) {
			tempWeek = getString(R.string.SUNDAY_MSG);
		} else if( intWeek == 2 ) {
			tempWeek = getString(R.string.MONAY_MSG);
		} else if( intWeek == 3 ) {
			tempWeek = getString(R.string.TUESDAY_MSG);
		} else if( intWeek == 4 ) {
			tempWeek = getString(R.string.WEDNESDAY_MSG);
		} else if( intWeek == 5 ) {
			tempWeek = getString(R.string.THURSDAY_MSG);
		} else if( intWeek == 6 ) {
			tempWeek = getString(R.string.FRIDAY_MSG);
		} else if( intWeek == 7 ) {
			tempWeek = getString(R.string.SATURDAY_MSG);
		}
		
		dateView.setText( tempDateTitle );
		weekView.setText( tempWeek );
	} 
	
	/**
	 * One Toast is kept and its text replaced, so quick successive messages update the visible
	 * toast instead of queueing.
	 */
	public void showToast( String _text ) {
		if(mToast==null)
			mToast = Toast.makeText( getActivity(), _text, Toast.LENGTH_LONG );
		else
			mToast.setText(_text);
		mToast.show();
	}

	/**
	 * Called on the UI thread by CallDayContent after loadDayContent has filled dayItems and the
	 * memo and alarm fields.
	 */
	public void init() {
		
		titlebg = (LinearLayout) mView.findViewById(R.id.ivtitlebg);
		memoEditor = (EditText)mView.findViewById(R.id.etdayviewermemo);
		
		 memoEditor.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		       @Override
		       public void onFocusChange(View v, boolean hasFocus) {
		    	   
		    	   // The caret moves to the end of the memo on every focus change; gaining focus
		    	   // also hides the menu space and broadcasts menuVisible=GONE.
		    	   memoEditor.setSelection(memoEditor.getText().length());
		    	   if(hasFocus==true){
		          LinearLayout llMenuSpace = (LinearLayout) mView.findViewById(R.id.menuspace);
		          llMenuSpace.setVisibility(View.GONE);
		          
		          Intent sIntent = new Intent("com.priralio.smart002v.shown");
		           sIntent.putExtra("menuVisible", View.GONE);
		           getActivity().sendBroadcast(sIntent);
		    	   }
		       }
		      });
		memoEditor.addTextChangedListener(new TextWatcher() {
			private int cursorPosition;
			String oldString;
			  // True while afterTextChanged reverts the text, so the nested beforeTextChanged that
			  // setText causes does not overwrite cursorPosition.
			  private boolean mAutoRedoMode;
			  
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				  mCursorPosition = start;
			      mPortraitWriteLock = true;
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mPortraitWriteLock = true;
				oldString = s.toString();
				if(!mAutoRedoMode){
				// Remembers where the edit began so a reverted edit can put the caret back there.
				cursorPosition = start;
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				 mPortraitWriteLock = false;
				
				// Memos are limited to 400 characters; longer input is reverted.
				if(s.toString().length() > 400) {
					// setText calls this watcher again with the old text, which is at most 400
					// characters and so is left alone. Example: 398 characters plus a 5-character
					// paste makes 403; the text returns to the 398 and the caret goes back to
					// where the paste began.
					mAutoRedoMode = true;
					memoEditor.setText(oldString);
					mAutoRedoMode = false;
					memoEditor.setSelection(cursorPosition);
					showToast(getString(R.string.MAX_INPUT_LENGTH_400_MSG)); 
				}
				else if(s.toString().length() == 0){
					// Emptying the memo with an alarm ON cancels it: the request code in column 2
					// of the stored row identifies the PendingIntent, then the row is deleted and
					// the state becomes OFF.
					if(stats.equals("ON")){
					alarmBtn.setBackgroundResource(R.drawable.btn_alarm_setting);
					alarmText.setText("");
	        	    String alarmquery = "select * from alarmList where alarmDate =" + date;
	        	    Cursor alarmmCursor = memoDB.rawQuery(alarmquery, null);
	        	    alarmmCursor.moveToFirst();
	        	    if(alarmmCursor.getCount() != 0) {
		        	   resetAlarm(alarmmCursor.getInt(2), null);
	        	    }
	        	    alarmmCursor.close();
	        	    showToast(getString(R.string.CANCLE_ALARM_MSG));
	        	    String query = "delete from alarmList where alarmDate = '" + date + "'";
	        	    memoDB.execSQL(query);
	        	    stats = "OFF";
					}
				}
			}
        });		
		memoEditor.setHint(getString(R.string.ENTER_MEMO_MSG));
		
		memoEditor.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the memo while the adapter is in mode 1 returns the list to normal mode
				// and puts back each row's detail view. Rows counted: the list size when under 5,
				// otherwise the visible child count.
				if(event.getAction() == MotionEvent.ACTION_DOWN && dayAdapter.getMode() == 1){
					
        			int count;
					
            			if(dayAdapter.getListSize() < 5){
            				count = dayAdapter.getListSize();
            			}
            			else{
            				count = dayListView.getChildCount();
            			}

					dayAdapter.setNormalMode();
					contactEdit.setBackgroundResource(R.drawable.btn_edit_contact);
					        			
					for(int i = 0; i < count; i++){
					View mView = dayListView.getChildAt(i);
					ImageButton delete = (ImageButton)mView.findViewById(R.id.ibdayrowdelete);
					LinearLayout detail = (LinearLayout)mView.findViewById(R.id.lldayrowdetail);
					setDetailButton(detail, delete);
					}
					return false;
				}
				// Returns false in both paths so the editor still handles the touch for focus and
				// caret.
				return false;
			}
		});
		
		contactEdit = (ImageButton) mView.findViewById(R.id.ibdayvieweredit);
		// Toggles the list between normal and delete mode after closing the keyboard and moving
		// focus to the list.
		contactEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				killSoftKeyboard();
				dayListView.requestFocus();
				killSoftKeyboard();
				stateChange();
			}
		});
		
		backBtn = (ImageButton) mView.findViewById(R.id.dayview_back_btn);
		backBtn.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(getActivity(),R.drawable.title_icon_back,0,R.drawable.title_icon_back_press,0));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				killSoftKeyboard();
				getActivity().onBackPressed();
			}
		});
		
		dateView = (TextView) mView.findViewById(R.id.tvdayviewerdate);
		weekView = (TextView) mView.findViewById(R.id.tvdayviewerweek);
		dayListView = (ListView) mView.findViewById(R.id.lvdayviewerlist);
		dayListView.requestFocus();
		setDayTitle();
		dayAdapter = new DayCallListAdapter( getActivity(), R.layout.calllistdayviewerrow_hd, dayItems, date, mCountry );
		dayListView.setAdapter( dayAdapter );
		dayListView.requestFocus();
		// The first getHolidaySize positions are not dayItems entries, so the item index is the
		// position minus that count. Example: with 2 such rows, position 3 opens dayItems[1];
		// positions at or past getListSize do nothing.
		dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				if( position >= dayAdapter.getHolidaySize() && position < dayAdapter.getListSize() ){
				  Intent intent = new Intent( getActivity(), CallLogViewer.class );
				  String phoneNumber = dayItems.get(position - dayAdapter.getHolidaySize()).phoneNumber;	
				  String date = dayItems.get(position - dayAdapter.getHolidaySize()).date;	
			      intent.putExtra( "phonenumber", phoneNumber );
			      intent.putExtra( "date", date );
			      intent.putExtra( "type", 0 );
			      intent.putExtra( "diffHour", mDiffHour);
			      intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			      startActivity( intent );
				}

			}
		});
		
		// Creates mManager and mCalendar, which createAlarmDialog and setAlarm use; it runs before
		// the alarm button gets its listener.
		setInfomation();
		alarmBtn = (Button)mView.findViewById(R.id.alarmBtn);
		alarmText = (TextView)mView.findViewById(R.id.alarmText);
		// Empty memo: only a toast. ON: cancels the alarm and deletes its row as the text watcher
		// does. OFF: opens the picker and marks ON at once; the dialog has only OK and cannot be
		// cancelled, and OK sets OFF again if the time is rejected.
		alarmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(memoEditor.getText().toString().length() == 0){
					showToast(getString(R.string.NO_ALARM_MSG));
				}
				else if(stats.equals("ON")){
				alarmBtn.setBackgroundResource(R.drawable.btn_alarm_setting);
				alarmText.setText("");
        	    String alarmquery = "select * from alarmList where alarmDate =" + date;
        	    Cursor alarmmCursor = memoDB.rawQuery(alarmquery, null);
        	    alarmmCursor.moveToFirst();
        	    if(alarmmCursor.getCount() != 0) {
	        	   resetAlarm(alarmmCursor.getInt(2), null);
        	    }
        	    alarmmCursor.close();
        	    showToast(getString(R.string.CANCLE_ALARM_MSG));
        	    String query = "delete from alarmList where alarmDate = '" + date + "'";
        	    memoDB.execSQL(query);
        	    stats = "OFF";
				}
				else if(stats.equals("OFF")){
				createAlarmDialog();
				stats = "ON";
				}
			}
		});
		
		// Null only when getMemo met a stored state other than ON or OFF on this load.
		if(stats != null && setTime != null){
			
		alarmStats(stats, setTime);
		}
		// Set last, after the watcher, the alarm views and the alarm state are in place, so loading
		// the memo also passes through the watcher. An empty memo with an ON alarm cancels that alarm.
		memoEditor.setText(memo);
		
	}
	
	
	/**
	 * ON shows the cancel image, OFF the setting image; both show the stored time text. stats is
	 * tested with endsWith for ON and equals for OFF.
	 */
	public void alarmStats(String stats, String time){
		if(stats.endsWith("ON")){
		alarmBtn.setBackgroundResource(R.drawable.btn_alarm_cancel);
		alarmText.setText(time);
		}
		else if(stats.equals("OFF")){
		alarmBtn.setBackgroundResource(R.drawable.btn_alarm_setting);
		alarmText.setText(time);
		}
	}

	/**
	 * c is taken when the dialog opens; a chosen time, seconds set to 0, at or before that moment
	 * is rejected.
	 */
	public void createAlarmDialog(){
		final Calendar c = Calendar.getInstance();
		View view = View.inflate(getActivity(), R.layout.picker, null);
    	datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker); 
    	AlertDialog.Builder alarmDialog= new AlertDialog.Builder(getActivity());
		
		alarmDialog.setView(view)
        .setTitle(getString(R.string.app_name))
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            String textAlarm;
            
            mCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            
            if(mCalendar.compareTo(c ) == -1 || mCalendar.compareTo(c ) == 0 ){
            
            showToast(getString(R.string.SELECT_CUR_AFTER_TIME_MSG));
            stats = "OFF";
            }
            
            else{
            	alarmBtn.setBackgroundResource(R.drawable.btn_alarm_cancel);
            
            	int hour = timePicker.getCurrentHour();
                
                // Example: 2014-03-05 15:05 shows as "2014-3-5 <afternoon> 3:05 <alarm text>";
                // DatePicker months start at 0, hence the +1, hour 0 shows as 12 with the morning
                // label and hour 12 as 12 with the afternoon label.
                String s = "%d-%d-%d %s %d:%02d " + getString(R.string.ALARM_MSG);
                
                textAlarm = String.format(s, datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth(), (hour >= 12 ? getString(R.string.timeAfternoon) : getString(R.string.timeMorning)),
                        ( hour > 12 ? (hour - 12) : (hour == 0 ? 12 : hour)), timePicker.getCurrentMinute());
                alarmText.setText(textAlarm);
                
            	// The notification text uses the fragment's date, not the picked date, followed by
            	// the memo.
            	setAlarm(nextRequestCode, "[" + date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8) + " " + getString(R.string.MEMO_MSG) + "] " + memoEditor.getText().toString());
            	
                helper2 = DataBaseHelper2.getInstance(getActivity(), "smart.sqlite");
                memoDB = helper2.getDatabase();
                settingtime = alarmText.getText().toString();
                alarmmMessage = memoEditor.getText().toString();
                rCode = nextRequestCode;
                alarmDate = date;
                alarmstats = "ON";
                // Values in order: date, message, request code, trigger millis, display text,
                // state. getMemo reads display text and state from columns 4 and 5, and cancelling
                // reads the request code from column 2. alarmtime holds this alarm's time only
                // because setAlarm ran just above.
                String query = "insert into alarmList values (?, ?, " + rCode + ", "  + alarmtime + ", ?, ?)"; 
                memoDB.execSQL(query, new Object[] { alarmDate, alarmmMessage, settingtime, alarmstats });
                // The counter advances only for stored alarms; onPause writes it to preferences.
                nextRequestCode = 	nextRequestCode+1;
            }
            }
        })
        .create()
        .show();		
	}
	
	private void setInfomation() {
		mNotification = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		mCalendar = new GregorianCalendar();
	}
	
	/**
	 * Uses mCalendar as set by the dialog's OK handler; RTC_WAKEUP fires at that wall-clock time
	 * even while the device sleeps.
	 */
	private void setAlarm(int requestCode, String message) {
		alarmtime =   mCalendar.getTimeInMillis();
		mManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent(requestCode, message));
	}
	
	/**
	 * Cancellation matches PendingIntents by action and request code; Intent equality ignores
	 * extras, so the null message still finds the alarm that was set with a message.
	 */
	private void resetAlarm(int requestCode, String message) { 
		mManager.cancel(pendingIntent(requestCode, message));
	}
	
	private PendingIntent pendingIntent(int requestCode, String message) {
		Intent i = new Intent(ALARM_ACTION);
		i.putExtra("code", requestCode);
		i.putExtra("message", message);
		
		// With flags 0 an existing PendingIntent with the same request code and intent is returned
		// unchanged, extras included; distinct request codes keep each alarm separate.
		return PendingIntent.getBroadcast(getActivity(), requestCode, i, 0);
	}
	

	/**
	 * Undoes the memo editor's click and focus handling: shows the menu space again and hides the
	 * keyboard, ignoring any exception from hiding it.
	 */
	public void killSoftKeyboard() {

    	LinearLayout llMenuSpace = (LinearLayout) mView.findViewById(R.id.menuspace);
    	llMenuSpace.setVisibility(View.VISIBLE);
         InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        	 try {
        		     imm.hideSoftInputFromWindow(memoEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        		} catch (Exception e) {}
    }	
	
	/**
	 * Acts only while the list is visible, and only on child views whose tag reads "true"; other
	 * rows keep their layout. From normal mode each delete button slides in over its detail view;
	 * from any other mode the details come back.
	 */
	public void stateChange() {
		int state = dayAdapter.getMode();
		if( dayListView.getVisibility() == View.VISIBLE ) {
			if( state == DayCallListAdapter.NORMAL_MODE) {
				
				dayAdapter.setDeleteMode();
				contactEdit.setBackgroundResource(R.drawable.btn_calllist_done);
				for(int i = 0; i < dayListView.getChildCount(); i++){
					View mView = dayListView.getChildAt(i);
					if( mView.getTag().toString().equals("true")){
					ImageButton delete = (ImageButton)mView.findViewById(R.id.ibdayrowdelete);
					LinearLayout detail = (LinearLayout)mView.findViewById(R.id.lldayrowdetail);
					setDeleteButton(delete, detail);
					}
				}
			} else {
				dayAdapter.setNormalMode();
				contactEdit.setBackgroundResource(R.drawable.btn_edit_contact);
				for(int i = 0; i < dayListView.getChildCount(); i++){
					View mView = dayListView.getChildAt(i);
					if( mView.getTag().toString().equals("true")){
					ImageButton delete = (ImageButton)mView.findViewById(R.id.ibdayrowdelete);
					LinearLayout detail = (LinearLayout)mView.findViewById(R.id.lldayrowdetail);
					setDetailButton(detail, delete);
					}
				}
			}
		}
	}
	
	/**
	 * Shows _moveIn with a slide-left-in animation and hides _moveOut.
	 */
	private void setDeleteButton(View _moveIn, View _moveOut) {
		Animation leftIn = AnimationUtils.loadAnimation(_moveIn.getContext(), R.anim.slide_left_in);
	  	_moveIn.setAnimation(leftIn);
    	_moveOut.setVisibility(View.GONE);
	  	_moveIn.setVisibility(View.VISIBLE);
	  	
	}
	
	/**
	 * Attaches slide-right-out to the view being hidden and shows _moveIn; a NullPointerException
	 * raised here is caught and ignored.
	 */
	private void setDetailButton(View _moveIn, View _moveOut) {
  		try {
      	Animation rightOut = AnimationUtils.loadAnimation(_moveOut.getContext(), R.anim.slide_right_out);
  		_moveOut.setAnimation(rightOut);
		_moveIn.setVisibility(View.VISIBLE);
  		_moveOut.setVisibility(View.GONE);
  		}catch (NullPointerException e){
  			
  		}
	}	
	@Override
	public void onResume() {
		// Skips the reload on the first resume; after any pause the list is read again for the
		// same date.
		if( pause) {
			pause = false;
			ReloadContent();
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		pause=true;
		// commit writes the counter before returning, so the next onActivityCreated reads the
		// latest value.
		pref = getActivity().getSharedPreferences(REQUESTCODESAVE, Activity.MODE_PRIVATE);
	    editor = pref.edit();
	    editor.putInt(REQUESTCODE, nextRequestCode);
	    editor.commit();	
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
