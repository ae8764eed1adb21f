/*
 * Shows a month of call history either as a 6×7 calendar grid or as a flat list, and remembers
 * which one was shown in the "calendar" preferences under "state". onCreate builds 42 DayView
 * cells into six row layouts, then a worker thread posts CallContent to the UI thread, which draws
 * the chosen screen and closes the progress dialog. Every month change (fling, date picker, month
 * list, country pick) ends in initLines and setDayRowtoView, which re-init CalendarItemManager for
 * the month, read holiday types from the holiday database and rebind each cell. A year whose
 * holidays are not stored is fetched by HolidayUpdateManager on a worker, and the redraw is then
 * posted back to the UI thread. Tapping a day opens CallListDayViewer as a back-stack fragment,
 * and Back closes it or asks to quit.
 */
package com.priralio.smart002v.calllist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatro.android.RecycleUtils;
import com.gartatro.android.SoftKeyboardDectectorView;
import com.gartatro.android.ViewUtils;
import com.priralio.smart002v.CallListDayViewer;
import com.priralio.smart002v.CallLogViewer;
import com.priralio.smart002v.LocalizeUtil;
import com.priralio.smart002v.R;
import com.priralio.smart002v.ResentCallManager;
import com.priralio.smart002v.ViewUnbindHelper;
import com.priralio.smart002v.biz.BizDbManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * One activity holds both screens, so its fields (currentYear, currentMonth, mCalendar, maxDay,
 * caManager) are shared between UI callbacks and the runnables that worker threads post back.
 */
public class CallList extends FragmentActivity {
	public static final String ACTION_MSG_ORIENTATION = "Pack.Smart002.ACTION.MSG.Orientation";
	private static final String TAG = "Smart002 CallList";
	protected static final long TICK = 300;
	/**
	 * First year offered by the year list in setYearAndMonth, which lists 30 years counting up
	 * from it.
	 */
	protected static final int SINCE_YEAR = 2011;
	private Activity mActivity;
	private SharedPreferences state;
	private SharedPreferences.Editor stateEditor;
	private int savedState;

    /**
     * Country indices, in the same order as mCountries and the choices passed to onChangeCountry;
     * the saved preference value is one of these.
     */
    private static final int KOREA = 0;
    private static final int USA = 1;
    private static final int JAPAN = 2;
	private static final int CHINA = 3;
	private static final int PHILIPPINES = 4;
    private static final int AUSTRALIA = 5;
    private static final int THAILAND = 6;
    private static final int VIETNAM = 7;

	/**
	 * Activity-private preference key: onPause saves the selected country index under it and
	 * loadCountry reads it back.
	 */
	private static final String COUNTRY_AT_CALENDAR = "countryAtCalendar";
	/**
	 * Offset passed to CalendarItemManager.init and to the day viewer; onChangeCountry sets it per
	 * country, while loadCountry takes getDiffHour, which returns 0 for every country.
	 */
	private int mDiffHour = 0;

	int toggleState;
	/**
	 * Values of both savedState (persisted as "state") and currenStep: 0 means the calendar grid,
	 * 1 the call log list.
	 */
	private final byte CALENDAR_VIEW = 0;
	private final byte LOGLIST = 1;

	/**
	 * Screen currently shown; each toggle button acts only from the other screen, and flings page
	 * months only while this is CALENDAR_VIEW.
	 */
	int currenStep;

	/**
	 * Toggles and flings run only while this is 0; the end listeners of moveLeft and moveRight set
	 * it back to 0.
	 */
	byte globalLock = 0;

	int year;
	    
	int month;
	int day;
	int firstDayIndex;
	/**
	 * Days in currentMonth, recomputed by maxDayofMonth before each draw and passed to
	 * CalendarItemManager.init as a string.
	 */
	int maxDay;

	CalendarItemManager caManager;
	HolidayDbManager holidayDbManager;

	
	LinearLayout ll_calendar_monthly_bg;
	
	/**
	 * The 42 grid cells keyed by index 0–41 (six rows of seven), created once in initDayViews and
	 * rebound on every redraw.
	 */
	HashMap<Integer, DayView> dayViews;
	LayoutInflater mInflater;
	View dayLogList; // 콜로그뷰를 위한
	View calendar;
	View singleLogList;
	View callLogMain;
	View callLogList;
	ImageButton toggleCalendar;
	ImageButton toggleCalendar2;
	ImageButton editContact;

	/**
	 * Worker that loads call data; onPause and ReloadContent interrupt it if it is still running
	 * and drop the reference.
	 */
	Thread mainLoadThread;
	int currentMonth;
	int currentYear;
	TextView dateView;

	ResentCallManager callManager;
	/**
	 * Built by onCreateDialog(0); showDialog(0) shows it before each load, and the load and
	 * holiday runnables dismiss it when they finish.
	 */
	Dialog progressDialog;

	CallListAdapter mAdapter;
	ArrayList<MonthListItem> monthListItems;
	ListView monthListView;

	/**
	 * The six row containers of the grid, each filled with seven cells in initDayRows.
	 */
	LinearLayout mLine[];

    int rowLayout;

	int mSelectedCountry = 0;
	ImageView listIcon;
	ImageView calendarIcon;
	ImageButton calendarForward;

	/**
	 * Backs the displayed year and month; getFirstDay, getLastDay and maxDayofMonth all set fields
	 * on it, so drawing moves its day as a side effect.
	 */
	GregorianCalendar mCalendar;

	String[] mCountries;
	/**
	 * True only when BizDbManager reports "biz"; passed to every DayView.
	 */
	boolean isBizClass;
	BroadcastReceiver mReceiver;
	
	/**
	 * Worker half of a fling that crosses into a year without stored holidays: it fetches them,
	 * then posts flicMoveBackUi so the redraw happens on the UI thread.
	 */
	private Runnable flicMoveBack = new Runnable() {
		public void run() {
			HolidayUpdateManager.updateHolidayInfos(getApplicationContext(),
					currentYear);
			moveBackMethod();
			progressDialog.dismiss();

		}
	};

	private Runnable CallContent = new Runnable() {
		// Runs on the UI thread through CalllistLoadMethod; it draws whichever screen savedState
		// selects and then closes the progress dialog opened before the load.
		public void run() {
			Log.i("savedState", "savedState ::" + savedState);
			if (savedState == CALENDAR_VIEW) {
				setDayRowtoView(currentMonth);
				setTitleView();
			} else if (savedState == LOGLIST) {
				// The first entry into list mode builds the adapter and click listener; later
				// loads only swap the items.
				if (mAdapter == null) {
					setAllListView();
				} else {
					// The list read by reloadCallContent goes into the adapter here, on the UI
					// thread, together with the redraw.
					monthListItems = caManager.getAllList();
					mAdapter.setItem(monthListItems);
					mAdapter.notifyDataSetChanged();
				}
			}
			progressDialog.dismiss();

		}
	};

	private Runnable flicMoveBackUi = new Runnable() {
		public void run() {
			// moveBack or moveForward already stepped mCalendar, so the month is read back from
			// it; that keeps the month right when December and January are crossed.
			currentMonth = mCalendar.get(Calendar.MONTH);
			initLines();
			setDayRowtoView(currentMonth);
			setTitleView();
		}
	};
	private Runnable loadCallContent = new Runnable() {
		public void run() {
			// Aligns currenStep with the persisted screen before drawing, so the toggle buttons
			// start from the screen that is actually shown.
			if (savedState == CALENDAR_VIEW) {
				currenStep = CALENDAR_VIEW;
			} else
				currenStep = LOGLIST;
			CalllistLoadMethod();
		}
	};
	/**
	 * Reloads recent calls off the UI thread; in list mode it reads the list again, which
	 * CallContent hands to the adapter.
	 */
	private Runnable reloadCallContent = new Runnable() {
		public void run() {
			callManager.getResentCalls();
			// Read again because the toggles may have changed the stored screen since onCreate.
			savedState = state.getInt("state", CALENDAR_VIEW);
			if (savedState == LOGLIST) {
				// List mode passes "all" in the month slot, the same arguments setAllListView
				// uses, so the reload refreshes the same item set.
				caManager.init("" + maxDay, "all", "" + currentMonth,
						mDiffHour);
			}
			CalllistLoadMethod();
		}
	};

	/**
	 * Fetches holidays for currentYear off the UI thread and closes the progress dialog; it does
	 * not redraw the grid.
	 */
	private Runnable updateHolidayThread = new Runnable() {
		public void run() {
			HolidayUpdateManager.updateHolidayInfos(getApplicationContext(),
					currentYear);
			progressDialog.dismiss();
		}
	};

	/**
	 * Any message sent to this handler reloads the saved country and its offset.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadCountry();
		}
	};

	@Override
	protected void onDestroy() {
		// On M and later the layout's references are unbound; on older versions every view under
		// the decor view is recycled recursively.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewUnbindHelper.unbindReferences(this, R.layout.calllist_hd);
		} else {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView()); // 모든 블로우가 쓰인
																		// 뷰들을 제거한다
		}
		System.gc();
		super.onDestroy();

	}
	/**
	 * Restores the country saved in onPause and shows its icon; the drawable name uses the
	 * one-based index, so country 2 loads "title_icon_country03_state".
	 */
	private void loadCountry() {
		SharedPreferences pref = getPreferences(0);
		mSelectedCountry = pref.getInt(COUNTRY_AT_CALENDAR, 0);

		int resId = getResources().getIdentifier(
				String.format("title_icon_country0%d_state",
						mSelectedCountry + 1), "drawable", getPackageName());
		findViewById(R.id.selectCountryButton).setBackgroundResource(resId);

		// getDiffHour gives 0 here, so until a country is picked in the dialog the offset is 0.
		mDiffHour = getDiffHour(mSelectedCountry);
	}

	@Override
	protected void onPause() {
		// Saves the country so that loadCountry restores it on the next start.
		SharedPreferences pref = getPreferences(0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(COUNTRY_AT_CALENDAR, mSelectedCountry);
		editor.commit();

		if (mainLoadThread != null) {
			if (mainLoadThread.isAlive()) {
				mainLoadThread.interrupt();
				mainLoadThread = null;
			}

		}
		// Marks that the activity left the foreground, so the next onResume reloads call data; the
		// first onResume after onCreate skips this because onCreate already started a load.
		paused = true;
		super.onPause();
	}

	boolean paused = false;

	@Override
	protected void onResume() {
		if (paused) {
			ReloadContent();
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Log.i("onBackPressed:", "onBackPressed !!!!");
		FragmentManager fm = getSupportFragmentManager();

		// A back-stack entry means a day fragment opened by a cell tap is showing: its memo is
		// saved, the fragment is popped, the call manager is rebuilt, memo=false is broadcast, the
		// grid is redrawn, and f_dayview is cleared so a new day can be opened.
		if (fm.getBackStackEntryCount() > 0) {
			CallListDayViewer.saveMemo();
			fm.popBackStack();
			callManager = new ResentCallManager(getApplicationContext());

			Intent intent = new Intent("com.priralio.smart002v.memo");
			intent.putExtra("memo", false);
			sendBroadcast(intent);

			initLines();
			setDayRowtoView(currentMonth);
			f_dayview.onDestroy();
			f_dayview = null;
		} else {
			// With nothing on the back stack, Back asks for confirmation before quitting.
			AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
			mDialog.setTitle(getString(R.string.app_name));
			mDialog.setMessage(getString(R.string.QUIT_MSG));

			mDialog.setPositiveButton(getString(R.string.OK_MSG),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();
							// Below M the process is also killed after finish.
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}

						}
					});
			mDialog.setNegativeButton(getString(R.string.CANCLE_MSG),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			mDialog.show();

		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Any failure while reading the class type counts as non-biz.
        try {
            isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(this), "biz");
        } catch (Exception e) {
            isBizClass = false;
        }

		// Labels in the index order of the country constants; the country dialog lists them and
		// passes the chosen index to onChangeCountry.
		mCountries = new String[8];
		mCountries[0] = getString(R.string.SOUTH_KOREA_MSG);
		mCountries[1] = getString(R.string.USA_MSG);
		mCountries[2] = getString(R.string.JAPAN_MSG);
		mCountries[3] = getString(R.string.CHINA_MSG);
		mCountries[4] = getString(R.string.PHILIPPINE_MSG);
		mCountries[5] = getString(R.string.AUSTRALIA_MSG);
		mCountries[6] = getString(R.string.THAI_MSG);
		mCountries[7] = getString(R.string.VIETNAM_MSG);

		setContentView(R.layout.calllist_hd);

		mActivity = this;
		state = getSharedPreferences("calendar", 0);
		// Screen choice persisted from a previous run; defaults to the calendar.
		savedState = state.getInt("state", CALENDAR_VIEW);
		calendar = findViewById(R.id.llcallistcalendar);
		callLogList = findViewById(R.id.llcallloglist);
		ll_calendar_monthly_bg = (LinearLayout) findViewById(R.id.ll_calendar_monthly_bg);
		ll_calendar_monthly_bg.setBackgroundResource(R.drawable.calendar_monthly_bg);

		// The list container is switched in before any data loads, so the restored screen appears
		// at once.
		if (savedState == LOGLIST) {
			callLogList.setVisibility(View.VISIBLE);
			calendar.setVisibility(View.GONE);
		}
		// Opens the progress dialog that CallContent dismisses once the first load completes.
		showDialog(0);

		// init must come first: it creates caManager and mInflater, which the cells need, and sets
		// currentMonth and currentYear, which initLines reads.
		init();

		initDayRows(); // 캘린더 그리드 날짜를 초기화한다
		initLines();

		callManager = new ResentCallManager(getApplicationContext());

		holidayDbManager = new HolidayDbManager(this);
		// The load runs on a worker at top priority; the drawing is posted back to the UI thread
		// by CalllistLoadMethod.
		mainLoadThread = new Thread(loadCallContent);
		mainLoadThread.setPriority(Thread.MAX_PRIORITY);
		mainLoadThread.start();

		initGesture();

		// A full-screen detector view reports keyboard changes. The activity broadcasts
		// "com.priralio.smart002v.shown" with menuVisible GONE when the keyboard shows, and with
		// VISIBLE when it hides, the latter only in portrait.
		SoftKeyboardDectectorView softKeyboardDetector = new SoftKeyboardDectectorView(
				this);
		addContentView(softKeyboardDetector, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		softKeyboardDetector
				.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
					@Override
					public void onShowSoftKeyboard() {
						Intent intent = new Intent("com.priralio.smart002v.shown");
						intent.putExtra("menuVisible", View.GONE);
						sendBroadcast(intent);
					}
				});

		softKeyboardDetector
				.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
					@Override
					public void onHiddenSoftKeyboard() {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							Intent intent = new Intent("com.priralio.smart002v.shown");
							intent.putExtra("menuVisible", View.VISIBLE);
							sendBroadcast(intent);
						}
					}
				});

	}
	
	/**
	 * Returns the MD5 of the telephony device id as lowercase hex from BigInteger, so leading zero
	 * digits do not appear. A null id throws NullPointerException at getBytes, which shows an exit
	 * alert and returns null.
	 */
	private String getDID() {
		String hash = null;
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String DID = telManager.getDeviceId();
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(DID.getBytes(), 0, DID.length());
			hash = new BigInteger(1, m.digest()).toString(16);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			ViewUtils.alertExitMessage(this, "개통안된 폰은 사용할 수 없습니다");
		}
		return hash;
	}

	/**
	 * Every load ends here, because the drawing in CallContent has to run on the main thread.
	 */
	private void CalllistLoadMethod() {
		runOnUiThread(CallContent);
	}

	/**
	 * Shows the progress dialog, stops a load that is still running, and starts reloadCallContent,
	 * which refreshes recent calls before drawing.
	 */
	private void ReloadContent() {
		showDialog(0);

		if (mainLoadThread != null) {
			if (mainLoadThread.isAlive()) {
				mainLoadThread.interrupt();
				mainLoadThread = null;
			}
		}
		mainLoadThread = new Thread(reloadCallContent);
		mainLoadThread.start();
	}

	public void stateChange() {
		// At mode 0 the press switches the adapter to delete mode; any other mode switches it back
		// to normal.
		int mode = this.mAdapter.getMode();

		int count = 0;
		// Only rows on screen exist as children. With fewer than 6 items all of them are attached
		// (3 items loop 3 times); otherwise the visible child count bounds the loop.
		if (mAdapter.getListSize() < 6) {
			count = mAdapter.getListSize();
		} else {
			count = monthListView.getChildCount();
		}

		if (mode == 0) {
			this.mAdapter.setDeleteMode();
			editContact.setBackgroundResource(R.drawable.btn_calllist_done);
			for (int i = 0; i < count; i++) {
				View mView = monthListView.getChildAt(i);

				ImageButton delete = (ImageButton) mView
						.findViewById(R.id.ibcalllistdelete);
				LinearLayout detail = (LinearLayout) mView
						.findViewById(R.id.llcalllistdetail);
				// The loop stops at the first row that lacks either view; it does not skip that
				// row and go on.
				if (delete == null || detail == null)
					break;
				setDeleteButton(delete, detail);
			}
		} else {
			this.mAdapter.setNormalMode();
			editContact.setBackgroundResource(R.drawable.btn_edit_contact);
			for (int i = 0; i < count; i++) {
				View mView = monthListView.getChildAt(i);

				ImageButton delete = (ImageButton) mView
						.findViewById(R.id.ibcalllistdelete);
				LinearLayout detail = (LinearLayout) mView
						.findViewById(R.id.llcalllistdetail);

				if (delete == null || detail == null)
					break;
				setDetailButton(detail, delete);
			}
		}
	}

	/**
	 * Slides the delete button in from the left and hides the detail view at once.
	 */
	private void setDeleteButton(View _moveIn, View _moveOut) {
		Animation leftIn = AnimationUtils.loadAnimation(_moveIn.getContext(),
				R.anim.slide_left_in);
		_moveIn.setAnimation(leftIn);
		_moveOut.setVisibility(View.GONE);
		_moveIn.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse swap: the delete button gets the slide-out animation while it is hidden, and the
	 * detail view shows again.
	 */
	private void setDetailButton(View _moveIn, View _moveOut) {
		Animation rightOut = AnimationUtils.loadAnimation(_moveOut.getContext(),
				R.anim.slide_right_out);
		_moveOut.setAnimation(rightOut);
		_moveIn.setVisibility(View.VISIBLE);
		_moveOut.setVisibility(View.GONE);
	}

	/**
	 * Wires the header and toggle views and takes the current month and year from a fresh
	 * GregorianCalendar (today). The country is loaded here because initLines uses mDiffHour right
	 * after.
	 */
	public void init() {
		stateEditor = state.edit();
		mInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowLayout = R.layout.calllistrow_hd;
		caManager = new CalendarItemManager(getApplicationContext());

		mCalendar = new GregorianCalendar();

		editContact = (ImageButton) findViewById(R.id.ibcallisteditcontact);
		toggleCalendar = (ImageButton) findViewById(R.id.llcalllogtoggler);
		dateView = (TextView) findViewById(R.id.ivmainheadertitle); // 현재 타이틀뷰
		monthListView = (ListView) findViewById(R.id.callloglistview); // 리스트뷰
		toggleCalendar2 = (ImageButton) findViewById(R.id.ibcallisttogglecalendar);
		toggleState = CALENDAR_VIEW;

		dayLogList = findViewById(R.id.lldaycalllog);
		callLogMain = findViewById(R.id.flcalllogmain);

		currentMonth = getMonth();
		currentYear = getYear();

		OnClickListener mClickListener = clickListener();

		loadCountry();
		toggleCalendar.setOnClickListener(mClickListener);
		editContact.setOnClickListener(mClickListener);
		toggleCalendar2.setOnClickListener(mClickListener);
		findViewById(R.id.ivmainheadertitle).setOnClickListener(mClickListener);
		findViewById(R.id.selectCountryButton).setOnClickListener(
				mClickListener);
	}

	private OnClickListener clickListener() {
		OnClickListener mClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				final View fv = v;
				switch (v.getId()) {
				// Calendar to list: persists LOGLIST, slides the list in and builds it from
				// scratch.
				case R.id.llcalllogtoggler:
					if (currenStep == CALENDAR_VIEW) {
						if (globalLock == 0) {
							currenStep = LOGLIST;
							stateEditor.putInt("state", LOGLIST);
							stateEditor.commit();
							moveLeft(callLogList, calendar);
							setAllListView();
						}

					}

					break;
				case R.id.ivmainheadertitle:
					setYearNMonth();
					break;
				case R.id.selectCountryButton:
					new AlertDialog.Builder(mActivity)
							.setTitle(getString(R.string.SELECT_COUNRTY))
							.setItems(mCountries,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											onChangeCountry(fv, which);
										}
									}).show();
					break;
				// List to calendar: persists the choice, redraws the current month, then slides
				// the grid back in.
				case R.id.ibcallisttogglecalendar:
					if (currenStep == LOGLIST) {
						if (globalLock == 0) {
							currenStep = CALENDAR_VIEW;
							stateEditor.putInt("state", CALENDAR_VIEW);
							stateEditor.commit();
							initLines();
							setDayRowtoView(currentMonth);
							setTitleView();
							moveRight(calendar, callLogList);
						}
					}

					break;
				case R.id.ibcallisteditcontact:
					stateChange();
					break;
				}
			}

			// If the picked year has no stored holidays, a worker fetches them and then posts
			// flicMoveBackUi. The grid is also redrawn at once, so in that case it is drawn twice.
			private void setYearNMonth() {
				View view = View.inflate(mActivity, R.layout.date_picker, null);
				final DatePicker datePicker = (DatePicker) view
						.findViewById(R.id.datePicker);

				new AlertDialog.Builder(mActivity)
						.setView(view)
						.setTitle(getString(R.string.app_name))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (datePicker.getYear() != currentYear) {
											if (!HolidayUpdateManager.isSaved(
													mActivity,
													datePicker.getYear())) {
												showDialog(0);
												Thread loadholidayThread = new Thread(
														new HoliDayUpdateThread(
																datePicker
																		.getYear()));
												loadholidayThread.start();
											}
										}
										currentYear = datePicker.getYear();
										currentMonth = datePicker.getMonth();
										mCalendar.set(Calendar.YEAR,
												currentYear);
										mCalendar.set(Calendar.MONTH,
												currentMonth);
										Log.i(" NEW HERE ", "NEW HERE");

										setTitleView();
										initLines();
										setDayRowtoView(currentMonth);
									}
								}).show();

			}

			// Year list of 30 entries starting at SINCE_YEAR (2011 to 2040); picking one stores
			// the year and opens the month list in setMonth.
			private void setYearAndMonth() {
				final String years[] = new String[30];
				for (int i = 0; i < 30; i++)
					years[i] = String.valueOf(SINCE_YEAR + i);

				new AlertDialog.Builder(mActivity)
						.setTitle("년")
						.setItems(years,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										currentYear = Integer
												.parseInt(years[which]);
										setMonth();

									}
								}).show();

			}

		};
		return mClickListener;
	}

	/**
	 * Creates the 42 cells and adds them in row-major order: index j*7+i goes into row j, so index
	 * 9 lands in row 1, third column.
	 */
	private void initDayRows() {
		initDayViews();
		mLine = null;
		mLine = new LinearLayout[6];

		mLine[0] = (LinearLayout) findViewById(R.id.llcalendarline0);
		mLine[1] = (LinearLayout) findViewById(R.id.llcalendarline1);
		mLine[2] = (LinearLayout) findViewById(R.id.llcalendarline2);
		mLine[3] = (LinearLayout) findViewById(R.id.llcalendarline3);
		mLine[4] = (LinearLayout) findViewById(R.id.llcalendarline4);
		mLine[5] = (LinearLayout) findViewById(R.id.llcalendarline5);

		int dayIndex = 0;
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 7; i++) {
				mLine[j].addView(dayViews.get(dayIndex).getView());
				dayIndex++;
			}
		}
	}

	public void initLines() {

		// Loads the month into caManager with a one-based month string (currentMonth 2 gives "3"),
		// then blanks all 42 cells (day 0, weekday 0, type 0, no gap).
		maxDay = maxDayofMonth(currentMonth);
		caManager.init("" + maxDay, "" + (currentMonth + 1), "" + currentYear,
				mDiffHour);

		int dayIndex = 0;
		DayView view;
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 7; i++) {
				// The lookup uses the id base set in initDayViews, while the rebinding goes
				// through dayViews by index.
				view = (DayView) mLine[j].findViewById(65792 + dayIndex);
				setDayView(dayIndex, 0, 0, 0, false);
				dayIndex++;
			}
		}
	}

	private void initGesture() {
		mGesture = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						// Horizontal speed beyond 1000 px/s: positive (finger moving right) shows
						// the previous month, negative the next.
						if (velocityX > 1000) { // 후미
							if (currenStep == CALENDAR_VIEW) {
								if (globalLock == 0) {
									moveBack();
									return true;
								}
							}
						} else if (velocityX < -1000) { // 전진
							if (currenStep == CALENDAR_VIEW) {
								if (globalLock == 0) {
									moveForward();
									return true;
								}
							}
						}
						return false;
					}

				});
	}

	private GestureDetector mGesture;

	/**
	 * Labels run 1–12, but the chosen index is zero-based like Calendar.MONTH, so picking "3" sets
	 * month 2.
	 */
	private void setMonth() {
		final String months[] = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = String.valueOf(i + 1);
		}

		new AlertDialog.Builder(mActivity).setTitle("월")
				.setItems(months, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentMonth = which;
						mCalendar.set(Calendar.YEAR, currentYear);
						mCalendar.set(Calendar.MONTH, currentMonth);
						Log.i(" AlertDialog.Builder", "AlertDialog.Builder");
						setTitleView();
						initLines();
						setDayRowtoView(currentMonth);
					}
				}).show();
	}

	// UI into LogList
	public void setAllListView() {
		caManager.init("" + maxDay, "all", "" + currentMonth, mDiffHour);
		monthListItems = caManager.getAllList();

		mAdapter = new CallListAdapter(getApplicationContext(), this,
                R.layout.calllistallrow_hd, monthListItems);
		monthListView.setAdapter(mAdapter);
		monthListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions at or past the list size are ignored. The first eight
						// characters of the item's date and type 1 are passed to CallLogViewer.
						if (position < mAdapter.getListSize()) {
							Intent intent = new Intent(getApplicationContext(),
									CallLogViewer.class);

							String phoneNumber = monthListItems
									.get(position).getPhoneNumber();
							String date = monthListItems.get(position)
									.getDate().substring(0, 8);

							intent.putExtra("phonenumber", phoneNumber);
							intent.putExtra("date", date);
							intent.putExtra("type", 1);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}

				});
	}

	public void setTitleView() {
		String date = "";
		// Korean UI gets the year-first form; other languages get the form "Mar, <year> ▼" for
		// currentMonth 2, with the switch working on the one-based month.
		if (StringUtils.equals(LocalizeUtil.getInstance(getApplicationContext())
				.getCurLanguage(getApplicationContext()), "ko")) {
			date = String.valueOf(currentYear) + "년 " + (currentMonth + 1)
					+ "월 ▼";
		} else {
			String month = "";
			switch (currentMonth + 1) {
			case 1:
				month = "Jan";
				break;
			case 2:
				month = "Feb";
				break;
			case 3:
				month = "Mar";
				break;
			case 4:
				month = "Apr";
				break;
			case 5:
				month = "May";
				break;
			case 6:
				month = "Jun";
				break;
			case 7:
				month = "Jul";
				break;
			case 8:
				month = "Aug";
				break;
			case 9:
				month = "Sep";
				break;
			case 10:
				month = "Oct";
				break;
			case 11:
				month = "Nov";
				break;
			case 12:
				month = "Dec";
				break;
			}

			date = month + ", " + String.valueOf(currentYear) + " ▼";

		}
		dateView.setText(date);
	}

	/**
	 * Steps mCalendar back one month and lets flicMoveAndUpdateHoliday redraw; stepping back from
	 * January also lowers the year.
	 */
	public void moveBack() {
		int oldYear = mCalendar.get(Calendar.YEAR);
		mCalendar.add(Calendar.MONTH, -1);
		currentYear = mCalendar.get(Calendar.YEAR);
		flicMoveAndUpdateHoliday(oldYear);

	}

	public void moveForward() {
		int oldYear = mCalendar.get(Calendar.YEAR);
		mCalendar.add(Calendar.MONTH, +1);
		currentYear = mCalendar.get(Calendar.YEAR);
		flicMoveAndUpdateHoliday(oldYear);
	}

	/**
	 * Only a year change to a year without stored holidays takes the worker path with the progress
	 * dialog; otherwise the month, cells and title are redrawn at once.
	 */
	private void flicMoveAndUpdateHoliday(int oldYear) {
		if (oldYear != currentYear) {
			if (!HolidayUpdateManager.isSaved(getApplicationContext(),
					currentYear)) {
				showDialog(0);
				Thread th = new Thread(flicMoveBack);
				th.start();
			} else {
				currentMonth = mCalendar.get(Calendar.MONTH);
				initLines();
				setDayRowtoView(currentMonth);
				setTitleView();
			}
		} else {
			currentMonth = mCalendar.get(Calendar.MONTH);
			initLines();
			setDayRowtoView(currentMonth);
			setTitleView();
		}
	}

	private void moveBackMethod() {
		runOnUiThread(flicMoveBackUi);
	}


	/**
	 * Example: a 30-day month whose 1st is a Wednesday (DAY_OF_WEEK 4) leaves cells 0–2 blank,
	 * fills cells 3–32 with zero-based days 0–29 and their holiday types, and blanks 33–41.
	 * dayOfWeek wraps from 7 to 1 and advances lineNum, so a 31-day month starting on a Saturday
	 * reaches row 5.
	 */
	public void setDayRowtoView(int month) {
		int[] typeOfDays = getTypeOfDays();
		maxDay = maxDayofMonth(currentMonth);
		// After these calls mCalendar sits on the 1st of the month, which is where the month steps
		// in moveBack and moveForward start from.
		getLastDay(month, maxDay);
		int dayOfWeek = getFirstDay(month);
		int lineNum = 0;
		caManager.init("" + maxDay, "" + (currentMonth + 1), "" + currentYear,
				mDiffHour);
		firstDayIndex = dayOfWeek - 1;

		DayView view;
		int dayIndex = 0;
		for (int k = 1; k < dayOfWeek; k++) {
			view = (DayView) mLine[lineNum].findViewById(65792 + dayIndex);
			setDayView(dayIndex, 0, 0, 0, false);
			dayIndex++;
		}

		int i;
		for (i = 0; i < maxDay; i++) {
			view = (DayView) mLine[lineNum].findViewById(65792 + dayIndex);
			setDayView(dayIndex, i, dayOfWeek, typeOfDays[i], true);

			dayIndex++;
			dayOfWeek++;

			if (dayOfWeek > 7) {
				dayOfWeek = 1;
				lineNum++;
			}

		}
		// Blanks the remaining cells up to 42.
		while (dayIndex < 42) {
			view = (DayView) mLine[lineNum].findViewById(65792 + dayIndex);
			setDayView(dayIndex, 0, 0, 0, false);

			dayIndex++;
			dayOfWeek++;
			if (dayOfWeek > 7) {
				dayOfWeek = 1;
				lineNum++;
			}
			i++;
		}
	}

	/**
	 * Holiday type for each day of the displayed country, year and month. Slot is day-1, so day 1
	 * fills slot 0, and days with no row stay 0. The month gets +1 because Calendar months start
	 * at 0.
	 */
	private int[] getTypeOfDays() {
		int[] _typeOfDays = new int[31];
		for (int i = 0; i < _typeOfDays.length; i++) {
			_typeOfDays[i] = 0;
		}
		SQLiteDatabase holidayDB = HolidayDbManager.getDataBase(this);
		String query = String
				.format("select name, type, year, mon, day from holiday where country = %d and year=%d and mon=%d",
						mSelectedCountry, mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH) + 1);
		Cursor c = holidayDB.rawQuery(query, null);
		while (c.moveToNext()) {
			_typeOfDays[c.getInt(4) - 1] = c.getInt(1);
		}
		c.close();
		holidayDB.close();

		return _typeOfDays;
	}

	public void initDayViews() {
		dayViews = null;
		dayViews = new HashMap<Integer, DayView>();

		DayView dView;
		// Each cell gets id 65792 plus its index, the same base the grid lookups use.
		for (int i = 0; i < 42; i++) {
			dView = new DayView(this, caManager, isBizClass);
			dView.setId(65792 + i);
			dView.setView(mInflater.inflate(R.layout.calllistrow_hd, null));
			dayViews.put(i, dView);
		}
	}

	/**
	 * A new gesture detector and touch listener are built per call, so each redraw rebinds every
	 * cell to its current day of month and day of week.
	 */
	public DayView setDayView(int index, int _dayOfMonth, int _dayOfWeek, int type,
			boolean gap) {

		final int dayOfMonth = _dayOfMonth;
		final int dayOfWeek = _dayOfWeek;
		// One detector per cell. onDown returns true so the detector keeps receiving the gesture
		// and can report a single tap.
		final GestureDetector rowDetector = new GestureDetector(
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public void onShowPress(MotionEvent e) {
						return;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						FragmentManager fm = getSupportFragmentManager();
						// Only one day fragment at a time: f_dayview stays set until onBackPressed
						// clears it.
						if (f_dayview == null) {
							Log.i(" onSingleTapUp ::", "onSingleTapUp");
							Fragment dayView;
							// The date comes from caManager, keyed by the cell's zero-based day
							// index, and is passed with the offset and country.
							String date = caManager.getDayDate(dayOfMonth);
							Bundle args = new Bundle();

							args.putString("date", date);
							args.putInt("diffHour", mDiffHour);
							args.putInt("country", mSelectedCountry);
							dayView = new CallListDayViewer();
							dayView.setArguments(args);
							f_dayview = dayView;
							FragmentTransaction ft = fm.beginTransaction();
							ft.add(R.id.fragment, f_dayview).addToBackStack(null)
									.commit();
							// Broadcasts memo=true when the day view opens; onBackPressed
							// broadcasts false when it closes.
							Intent intent = new Intent("com.priralio.smart002v.memo");
							intent.putExtra("memo", true);
							sendBroadcast(intent);
							Log.i(" onSingleTapUp ::", "onSingleTapUp = START");
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						return false;
					}

				});
		OnTouchListener touchlistener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press records the cell's weekday and the time and highlights the row and
					// its event button; release restores both.
					mDownPosition = dayOfWeek;
					mDownTime = System.currentTimeMillis();

					v.findViewById(R.id.flcalendarrow).setBackgroundColor(
							0x33D0173C);
					View eventbutton = v.findViewById(R.id.ivcalllistrowbutton);
					eventbutton.setBackgroundResource(R.drawable.calendar_monthly_event_bg_press);
					break;
				case MotionEvent.ACTION_UP:
					v.findViewById(R.id.flcalendarrow).setBackgroundColor(
							0x00FFFFFF);
					eventbutton = v.findViewById(R.id.ivcalllistrowbutton);
					eventbutton.setBackgroundResource(R.drawable.calendar_monthly_event_bg);
					break;
				}

				if (!"noClick".equals(v.findViewById(R.id.flcalendarrow).getTag()))
					rowDetector.onTouchEvent(event);
				mGesture.onTouchEvent(event);
				// Touches of day cells go to the cell detector (taps), those of filler cells (tagged
				// "noClick") not; all go to the activity detector (month flings), and are consumed.
				return true;
			}

		};

		// Rebinds the cell with the new listener, replacing the one set by the previous draw.
		dayViews.get(index).setDayView(_dayOfMonth, _dayOfWeek, type, gap, touchlistener);

		return dayViews.get(index);
	}

	public int getMonth() {
		return mCalendar.get(Calendar.MONTH);
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	/**
	 * Moves mCalendar to the 1st of the month and returns its weekday, 1 for Sunday through 7 for
	 * Saturday.
	 */
	public int getFirstDay(int month) {
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DATE, 1);
		return mCalendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getLastDay(int month, int maxday) {
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DATE, maxday);
		return mCalendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * getActualMaximum gives 28–31 for the set month and year; the result is also stored in
	 * maxDay.
	 */
	public int maxDayofMonth(int month) {
		mCalendar.set(Calendar.MONTH, month);
		maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return maxDay;
	}

	/**
	 * Both views animate, but their visibility swaps right away; only the end of the incoming
	 * animation resets globalLock.
	 */
	private void moveLeft(View _moveIn, View _moveOut) {
		Animation leftIn = AnimationUtils.loadAnimation(_moveIn.getContext(),
				R.anim.slide_left_in);
		Animation leftOut = AnimationUtils.loadAnimation(_moveOut.getContext(),
				R.anim.slide_left_out);

		_moveIn.setAnimation(leftIn);
		_moveOut.setAnimation(leftOut);

		AnimationListener mAnimationListener = new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				globalLock = 0;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};
		leftIn.setAnimationListener(mAnimationListener);

		_moveIn.setVisibility(View.VISIBLE);
		_moveOut.setVisibility(View.GONE);
	}

	private void moveRight(View _moveIn, View _moveOut) {
		Animation rightIn = AnimationUtils.loadAnimation(_moveIn.getContext(),
				R.anim.slide_right_in);
		Animation rightOut = AnimationUtils.loadAnimation(_moveOut.getContext(),
				R.anim.slide_right_out);

		_moveIn.setAnimation(rightIn);
		_moveOut.setAnimation(rightOut);

		AnimationListener mAnimationListener = new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				globalLock = 0;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};
		rightIn.setAnimationListener(mAnimationListener);

		_moveIn.setVisibility(View.VISIBLE);
		_moveOut.setVisibility(View.GONE);
	}

	Fragment f_dayview;

	public String ACTION_MAP = "Pack.Smart002.ACTION.MapView";

	public final String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
	public final String ACTION_KILL = "Pack.Smart002.ACTION.KILL002";

	Toast mToast = null;

	/**
	 * Id 0 is the only dialog built here: a centered, title-less, non-cancelable progress dialog.
	 * The activity keeps it, so later showDialog(0) calls reuse the same instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			progressDialog = new Dialog(this);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progressimagemain);
			return progressDialog;
		}
		return null;

	}

	/**
	 * Written on every press in a cell by the touch listener in setDayView.
	 */
	protected int mDownPosition;
	protected long mDownTime;

	/**
	 * Returns 0 for every country.
	 */
	static int getDiffHour(int country) {
		switch (country) {
		default:
			return 0;
		}

	}

	/**
	 * Holiday fetch for a year picked in the date picker; once the data is stored it posts the
	 * redraw and closes the progress dialog.
	 */
	private class HoliDayUpdateThread implements Runnable {

		private int year;

		public HoliDayUpdateThread(int year) {
			this.year = year;
		}

		@Override
		public void run() {
			HolidayUpdateManager.updateHolidayInfos(getApplicationContext(),
					year);
			moveBackMethod();
			progressDialog.dismiss();
		}
	}

	/**
	 * Sets the tapped button's icon to the chosen country, applies that country's offset, keeps
	 * the index (onPause saves it), and redraws the month so the new holidays and offset take
	 * effect.
	 */
	private void onChangeCountry(View v, int which) {
		int resId = getResources().getIdentifier(
				String.format("title_icon_country0%d_state", which + 1),
				"drawable", getPackageName());
		v.setBackgroundResource(resId);
		switch (which) {
		case 0:
			mDiffHour = 0;
			break;
		case 1:
			mDiffHour = -13;
			break;
		case 2:
			mDiffHour = 0;
			break;
		case 3:
			mDiffHour = -1;
			break;
		case 4:
			mDiffHour = -1;
			break;
		case 5:
			mDiffHour = 2;
			break;
		case 6:
			mDiffHour = -2;
			break;
		case 7:
			mDiffHour = -2;
			break;
		}
		mSelectedCountry = which;
		initLines();
		setDayRowtoView(currentMonth);
	}

}
