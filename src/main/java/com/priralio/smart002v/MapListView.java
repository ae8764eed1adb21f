/*
 * Shows a scrollable world map with one icon for each place where saved contacts live, plus a
 * detail panel for the contacts at a chosen place, with call, message, shortcut and own-photo
 * actions. onCreate wires the views and starts a 200 ms clock timer, then showGreetingMessage
 * decides whether the first-run download or VersionNotice runs. Both paths end in ReloadMapIcon,
 * which starts a background thread that loads map items from the two SQLite databases and hands
 * off to MapContent on the UI thread to place icons and scroll to the busiest place. Tapping an
 * icon fills the panel through setFullViewContent, and the shared fields idx and index then drive
 * paging, calling, messaging and shortcuts. The panel's local time comes from difHour and difMin,
 * which setLocalTime sets and each timer tick redraws.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatro.android.AndroidFileUtils;
import com.gartatro.android.BitmapUtils;
import com.gartatro.android.DrawableUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.SystemUtils;
import com.gartatro.android.VersionCheckUtils;
import com.gartatro.android.ViewUtils;
import com.priralio.smart002v.biz.BizDbManager;
import com.priralio.smart002v.calllist.HolidayUpdateManager;
import com.priralio.smart002v.charge.ChargeManager;
import com.priralio.smart002v.notice.Notice;
import com.priralio.smart002v.notice.NoticeManager;
import com.priralio.smart002v.version.data.VersionAlert;
import com.priralio.smart002v.version.data.VersionInfoData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * Layout coordinates here are written for a 480 by 800 reference screen and scaled with
 * getFlexibleX and getFlexibleY, so Constant.LCD_WIDTH and LCD_HEIGHT must be set first; onCreate
 * and onResume both do this before any layout math.
 */
public class MapListView extends Activity {
	FrameLayout mainFriendView;
	FrameLayout addYouself;
	FrameLayout mapIconLayer;
	LinearLayout myPhotoLayout;
	ImageButton fullViewBack, fullViewForward, callListToggle, sendMessage, shortcut, makeCall;
	SharedPreferences.Editor editor;
	SharedPreferences pref;
	LinearLayout callListToggles;
	GestureDetector mDetector = null;
	View mapLayers;
	/**
	 * Scroll offset of mapLayers in pixels. onScroll and howManyFriendsInConntry clamp it to 0
	 * through widthX minus the scaled 480, and 0 through heightY minus the scaled 557.
	 */
	int currentX;
	int currentY;
	/**
	 * Scaled size of the map and icon layers, set in onCreate from 1880 by 940 reference units. On
	 * a 720 by 1280 screen, widthX = 1880*720/480 = 2820 and heightY = 940*1280/800 = 1504.
	 */
	int widthX;
	int heightY;
	/**
	 * Position inside index of the contact shown in the panel. setFullViewContent(int, ...) resets
	 * it to 0, and FullViewF and FullViewB wrap it around.
	 */
	int idx;
	/**
	 * Hour and minute offsets added to the Asia/Seoul clock to get the shown contact's local time.
	 * setDifTime and setCityDifTime write them.
	 */
	int difHour = 0;
	int difMin = 0;
	/**
	 * Two single taps less than this many milliseconds apart count as a double tap, which resets
	 * the map scroll.
	 */
	int doubleTime = 700;
	private long start;
	protected long end;
	/**
	 * Time of the last single tap that did not complete a double tap.
	 */
	Long lastTapTime = (long) 0;
	Handler handler;
	Bitmap photo, clockBitmap;
	TextView friendContry;
	SQLiteDatabase smartDB, smartDBNew;
	/**
	 * Set by onPause and cleared by onResume. While it is true, ReloadMapIcon does nothing and the
	 * VersionNotice worker skips its online branch.
	 */
	boolean paused = false;
	TextView timeView;
	Timer mTimer;
	TimerTask updater;
	String noon;
	public static final int PICK_PICTURE_REQ_CODE = 1;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQ_CODE = 2;
	Calendar c;
	/**
	 * False when no time-zone row could be read for the current contact, so setTimeView shows
	 * NOT_SUPPORT_MSG instead of a clock.
	 */
	private boolean mHasTime;
	String mTime;
	/**
	 * Broadcast action that asks the home launcher to add the shortcut built by
	 * createShortcutIntent.
	 */
	private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String TAG = "SMART";
	DataBaseHelper2 dataBaseHelper2;
	DataBaseHelper2 dataBaseHelperNew;
	/**
	 * Positions into mapFullDataItems for the contacts of the place that is open. It is taken from
	 * that MapItem's rowIndex and must be set before any button reads index.get(idx).
	 */
	ArrayList<Integer> index;
	SharedPreferences timepref;
	/**
	 * The single background loader thread. Each new loader interrupts the previous one before
	 * starting.
	 */
	Thread mainLoadThread;
	/**
	 * Managed progress dialog built by onCreateDialog(0) and dismissed by MapContent.
	 * downloadDialog is the separate spinner shown during the first download.
	 */
	Dialog progressDialog;
	ProgressDialog downloadDialog;
	/**
	 * While true, MapContent and ReloadMapContent skip their work and ReloadMapIcon shows no
	 * progress dialog. showGreetingMessage sets it, and the VersionNotice worker clears it.
	 */
	boolean noticePending;
	MapItemManager mapManager;
	ResentCallManager mCallManager;
	VersionInfoData appVersion;
	ArrayList<MapItem> mapItems;
	ArrayList<MapFullDataItem> mapFullDataItems;
	AlertDialog updateConfiemDialog;
	/**
	 * True when the current class type is "biz". It changes the call button and shortcut icons,
	 * rewrites dialled numbers in getPhoneNumber, and blocks messaging.
	 */
	private boolean isBizClass;
	/**
	 * Set by map panning so that the ACTION_UP ending a drag over an icon does not also open that
	 * icon's panel.
	 */
	protected boolean scrolled = false;
	
	public final String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
	public final String ACTION_KILL = "Pack.Smart002.ACTION.KILL002";
	public final String ACTION_MAP = "Pack.Smart002.ACTION.MapView";

	/**
	 * Resource-name patterns for the earth animation. nextEarthAnimation fills %d with 1, 2 or 3.
	 */
	protected static final String NORMAL = "earth_animation%d";
	private static final String REVERSE = "earth_animation%d_reverse";
	
	/**
	 * Runs on mainLoadThread, started by FirstDownload. It refreshes charge info and this year's
	 * holidays if they are not saved yet, creates the recent-call manager, records
	 * isfirstdownload, and then continues into VersionNotice.
	 */
	private Runnable firstDownload = new Runnable() {
		@Override
		public void run() {
			GregorianCalendar calendar = new GregorianCalendar();
			int currentYear = calendar.get(Calendar.YEAR);
			ChargeManager.updateChargeInfo(getApplicationContext());
			
			try {
				// An interrupt during this pause is only logged and the download carries on, so
				// interrupting mainLoadThread does not stop it.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			if(!HolidayUpdateManager.isSaved(getApplicationContext(), currentYear))
				HolidayUpdateManager.updateHolidayInfosInitial(getApplicationContext(), currentYear);

			mCallManager = new ResentCallManager(getApplicationContext());
			
			SharedPreferences registPref = getSharedPreferences("regist", 0);
			SharedPreferences.Editor editor = registPref.edit();
			// Together with the "true" key written in FirstDownload, this makes
			// showGreetingMessage skip the greeting on later starts.
			editor.putInt("isfirstdownload", 1); // 최초 1회 다운로드 후 설정
			editor.commit();

			// 다운로드가 완료되면 버전체크 후 프로그레스 다이얼로그 종료
			VersionNotice();
		}
	};
	private Runnable resent = new Runnable() {
		@Override
		public void run() {
			mCallManager = new ResentCallManager(getApplicationContext());
		}
	};
	/**
	 * Posted to the UI thread by MapLoadMethod once mapManager.setItems has run. It builds the
	 * icons, dismisses the progress dialog, shows the call-list toggle, and records the finish
	 * time in end.
	 */
	private Runnable MapContent = new Runnable() {
		@Override
		public void run() {
			if (!noticePending) {

				// Needs mapManager already filled, because it copies mapManager's lists into
				// mapItems and mapFullDataItems.
				howManyFriendsInConntry();
				if (handler == null) {
					handler = new Handler();
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				callListToggles = (LinearLayout) findViewById(R.id.llcalllisttoggle);
				if (callListToggles != null) {
					if (callListToggles.getVisibility() != View.VISIBLE)
						callListToggles.setVisibility(View.VISIBLE);
	                end = System.currentTimeMillis();
				}
			}
			
		}
	};

	/**
	 * Stops the clock timer, then releases the view tree. On API 23 and above it uses
	 * ViewUnbindHelper with the layout id; below that it recursively recycles the decor view.
	 */
	@Override
	protected void onDestroy() {
		try {
			// mTimer may already be cancelled or null, and any exception here is ignored so
			// teardown continues.
			mTimer.cancel();
			mTimer = null;
		} catch (Exception e) {
		}

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ViewUnbindHelper.unbindReferences(this, R.layout.maplistview_hd);
        } else {
            RecycleUtils.recursiveRecycle(MapListView.this.getWindow().getDecorView());
        }
		
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Set first so background work that checks paused stops touching the UI from this point
		// on.
		paused = true;
		if (mainLoadThread != null && mainLoadThread.isAlive()) {
			mainLoadThread.interrupt();
		}

		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}

		try {
			// Stops the 200 ms clock updates while the screen is hidden. Exceptions from a null or
			// already-cancelled timer are ignored.
			updater.cancel();
			mTimer.cancel();

		} catch (Exception e) {
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		(LocalizeUtil.getInstance(this))
				.setLanguage(this, (LocalizeUtil.getInstance(this))
						.getCurLanguage(this));
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Constant.LCD_WIDTH = display.getWidth();
        Constant.LCD_HEIGHT = display.getHeight();

		// Only a return from onPause reloads the icons (unless a notice is still pending) and
		// restarts the clock timer. The first onResume after onCreate does neither.
		if (paused) {
			paused = false;
			if (!noticePending) {

				ReloadMapIcon();
			}

			try {
				updater = new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				};
				mTimer = new Timer();
				mTimer.schedule(updater, 0, 200);
			} catch (Exception e) {
			}
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes the detail panel when it is open, and otherwise asks whether to quit. Back
		// is consumed in both cases, so the activity never finishes directly from the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mainFriendView.getVisibility() == View.VISIBLE) {
				scaleout(mainFriendView);
				callListToggles.setVisibility(View.VISIBLE);
			} else {
				AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
				mDialog.setTitle(getString(R.string.app_name));
				mDialog.setMessage(getString(R.string.QUIT_MSG));
				mDialog.setPositiveButton(getString(R.string.EXIT_TITLE_MSG),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
								// Below API 23 the process is also killed after finish.
								if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
									android.os.Process.killProcess(android.os.Process.myPid());
								}

							}
						});
				mDialog.setNegativeButton(
						getString(R.string.EXIT_TITLE_NO_MSG),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				mDialog.show();
			}
			handled = true;
		} else {
		handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


    public void updatePhoneLog(String phonenumber, Context context) {
            // Adds a callHistory row whose third column is 4, with the phone number bound as the
            // only parameter and the current time as a 14-digit number from the yyyyMMddkkmmss
            // pattern.
            long _date = System.currentTimeMillis();
            String query;			
            String date = (DateFormat.format("yyyyMMddkkmmss", _date)).toString();
            query = "insert into callHistory values (null, null, 4, ?, "+date+", null, null, null, null)";
            DataBaseHelper2 dataBaseHelper2 = DataBaseHelper2.getInstance(context, "smart.sqlite");
            SQLiteDatabase smartDB = dataBaseHelper2.getDatabase();
            smartDB.execSQL(query, new Object[] { phonenumber });
    }
	
	/**
	 * Builds the launcher payload for a one-tap call shortcut: an inner ACTION_CALL tel: intent,
	 * the name, an icon chosen by isBizClass, and duplicate set to false. The caller sets the
	 * INSTALL_SHORTCUT action and broadcasts it.
	 */
	public Intent createShortcutIntent(String shortcutName,
			String phoneNum) {
		Intent shortcutIntent = new Intent(
				Intent.ACTION_CALL, Uri.parse("tel:"
						+ phoneNum));
		shortcutIntent
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				shortcutName);
	
		Parcelable iconResource;
        if(isBizClass){
            iconResource = Intent.ShortcutIconResource.fromContext(
                    this, R.drawable.icon_biz_call);
        } else {
            iconResource = Intent.ShortcutIconResource.fromContext(
                    this, R.drawable.icon_call);
        }
        
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);		
		intent.putExtra("duplicate", false);
		return intent;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screen size must be known before any getFlexibleX or getFlexibleY call below.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Constant.LCD_WIDTH = display.getWidth();
        Constant.LCD_HEIGHT = display.getHeight();
        
		start = System.currentTimeMillis();
		setContentView(R.layout.maplistview_hd);
		fullViewBack = (ImageButton) findViewById(R.id.ibmainfriendback);
		fullViewForward = (ImageButton) findViewById(R.id.ibmainfriendforward);
		timeView = (TextView) findViewById(R.id.tvmaptimeview);

		// Each database is opened only when its helper exists, so smartDB or smartDBNew can stay
		// null. The timezone queries use smartDBNew.
		dataBaseHelper2 = DataBaseHelper2.getInstance(getApplicationContext(), "smart.sqlite");
		if(dataBaseHelper2 != null){
			smartDB = dataBaseHelper2.getDatabase();
		}
		
		dataBaseHelperNew = DataBaseHelper2.getInstance(getApplicationContext(), "smartBiz.sqlite");
		if(dataBaseHelperNew != null){
			smartDBNew = dataBaseHelperNew.getDatabase();
		}
		

		friendContry = (TextView) findViewById(R.id.tvfriendcontryname);
		friendContry.setSelected(true);

		// The timer thread runs updater every 200 ms starting now. TimerMethod then moves the
		// clock redraw onto the UI thread.
		updater = new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		};

		mTimer = new Timer();
		mTimer.schedule(updater, 0, 200);

        
		// Make a Call
		makeCall = (ImageButton) findViewById(R.id.ibhomephonecall);
        // StringUtils.equals treats null as unequal, so a missing class type means the normal
        // mode.
        isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(this), "biz"); 
        if(isBizClass){
            makeCall.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(getApplicationContext(), 
                    R.drawable.home_full_btn_biz_call_normal, 
                    R.drawable.home_full_btn_biz_call_pressed, 
                    R.drawable.home_full_btn_biz_call_pressed, 0));
        }
        
        makeCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the contact at idx in index, so this is only valid after an icon has
				// opened the panel. In biz mode getPhoneNumber may rewrite the number.
				String _phoneNumber = getPhoneNumber(idx);
				Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + _phoneNumber));
				startActivity(call);
			}
		});
		
		// ShortCut Button
		shortcut = (ImageButton) findViewById(R.id.ibhomeshortcut);
		shortCutClickListener();
		
		// Send Message
		sendMessage = (ImageButton) findViewById(R.id.ibhomemessage);
		sendMessageClickListener();

		mapLayers = findViewById(R.id.flmaplayers);
		// Initial map offset. On a 720 by 1280 screen this is 1301*720/480 = 1951 horizontally and
		// 50*1280/800 = 80 vertically.
		currentX = getFlexibleX(1301);
		currentY = getFlexibleY(50);
		mapLayers.scrollTo(currentX, currentY);

		// 1880 , 940
		mapIconLayer = (FrameLayout) findViewById(R.id.flmapicons);
		addYouself = (FrameLayout) findViewById(R.id.fladdyourself);
		ivWorldMap = (ImageView) findViewById(R.id.ivworldmap);
		
		mainFriendView = (FrameLayout) findViewById(R.id.flfriendinfoview);
		LinearLayout touchlayer = (LinearLayout) findViewById(R.id.flfriendinfoviewtouchlayer);
		// Flings on the panel's touch layer page through the place's contacts. The listener
		// returns true, so the panel consumes every touch.
		final GestureDetector pageGestures = gestureDetector();
		touchlayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pageGestures.onTouchEvent(event);
				return true;
			}
		});

		callListToggles = (LinearLayout) findViewById(R.id.llcalllisttoggle);
		callListToggle = (ImageButton) findViewById(R.id.ibcalllisttoggle);
		pref = getSharedPreferences("myphoto", 0);
		if (pref.getString("exist", null) != null) {
			addYouself.setVisibility(View.GONE);
		}

		callListtoggleClickListener();

		ImageButton addCancel = (ImageButton) findViewById(R.id.ibaddyourselfcencel);
		addCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scaleout(addYouself);
				// Declining to add a photo records exist = "no" in the "myphoto" preferences,
				// hides the prompt, and still places the own-photo marker.
				editor = pref.edit();
				editor.putString("exist", "no");
				editor.commit();
				editor = null;
				addMyPhoto();
			}
		});

		ImageButton addMyPhoto = (ImageButton) findViewById(R.id.ibaddyourself);
		addPhotoClickListener(addMyPhoto);

		ImageButton mainClose = (ImageButton) findViewById(R.id.ibmainfriendclose);
		earthImageCloseClickListener(mainClose);

		// Both the icon layer and the world map image get the same scaled size, so icon margins
		// line up with map positions.
		widthX = getFlexibleX(1880);
		heightY = getFlexibleY(940);
		FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
				widthX, heightY);
		mapIconLayer.setLayoutParams(mParams);
		ivWorldMap.setLayoutParams(mParams);
		ivWorldMap.getBackground();
		currentX = mapLayers.getScrollX();
		currentY = mapLayers.getScrollY();
		
		// The map layer swallows its raw touches. Panning and double tap come from mDetector in
		// dispatchTouchEvent instead.
		mapLayers.setOnTouchListener(touchListener());
		mDetector = new GestureDetector(this.getApplicationContext(),	new GestureDetector.OnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						boolean handled = false;
						// A tap within doubleTime of the recorded tap resets the scroll to the
						// start offset; any other tap just records its time. Taps at 1000 ms and
						// 1500 ms give 500 < 700, so the second tap resets the map.
						if (System.currentTimeMillis() - lastTapTime < doubleTime) {
							currentX = getFlexibleX(1301);
							currentY = getFlexibleY(50);
							mapLayers.post(new Runnable() {
								public void run() {
									mapLayers.scrollTo(currentX, currentY);
								}
							});
							handled = true;
						} else
							lastTapTime = System.currentTimeMillis();

						return handled;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
						// Adding the scroll distances moves the offset with the finger's drag. The
						// result is clamped so the view never passes the map edge: on a 720-wide
						// screen the largest X is 2820 - 720 = 2100.
						currentX += (int) distanceX;
						currentY += (int) distanceY;
						if (currentX < 0)
							currentX = 0;
						if (currentY < 0)
							currentY = 0;
						if (currentX > widthX - getFlexibleX(480))
							currentX = widthX - getFlexibleX(480);
						if (currentY > heightY - getFlexibleY(557))
							currentY = heightY - getFlexibleY(557);
						// The scroll is posted to the view's queue instead of being applied during
						// gesture handling.
						mapLayers.post(new Runnable() {
							public void run() {
								mapLayers.scrollTo(currentX, currentY);
							}
						});

						// Tells the icon touch listener that this touch sequence was a drag.
						scrolled = true;
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						// A new touch starts undragged, also after a drag that ended off the icons.
						scrolled = false;
						return false;
					}
		});
		
		// With long press off, a finger held still and then moved keeps producing scroll events.
		mDetector.setIsLongpressEnabled(false);
		
		View.OnClickListener mClickListener = EarthImageClickListener();
		fullViewBack.setOnClickListener(mClickListener);
		fullViewForward.setOnClickListener(mClickListener);
		
		SharedPreferences mPref = getSharedPreferences("regist", 0);
		// A value other than -1 under "true" means the first-run download has already started on
		// an earlier launch. In that case the progress dialog is shown right away and any old
		// loader is stopped.
		int check = mPref.getInt("true", -1);
		if (check == -1) {
			Log.i(" ", "On create :: regist value ::-1");
		} else {
			Log.i(" ", "On create :: regist value ::0   !-1");
			showDialog(0);
			if (mainLoadThread != null && mainLoadThread.isAlive()) {
				mainLoadThread.interrupt();
				mainLoadThread = null;
			}
		}
		handler = new Handler();

		// Always runs last, after all views and detectors exist, because the paths it starts touch
		// them.
		showGreetingMessage();
	}

    /**
     * On tap, reads the current contact's number and name. After a confirmation dialog, "Yes"
     * broadcasts a call shortcut for that contact and "No" does nothing.
     */
    private void shortCutClickListener() {
        shortcut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String _phoneNumber = getPhoneNumber(idx);
				
				// Uses the same index.get(idx) entry as getPhoneNumber, so the name and number
				// always belong to one contact.
				final String _name = mapFullDataItems.get(index.get(idx).intValue()).name;
				
				AlertDialog.Builder shortcutDialog = new AlertDialog.Builder(MapListView.this);
				shortcutDialog.setTitle(getResources().getString(R.string.app_name))
        				.setMessage(String.format(getString(R.string.CREATE_CALL_ICON), _name))
				     	.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
					     public void onClick(DialogInterface dialog, int which){
					    	Intent send = createShortcutIntent(_name, _phoneNumber);
							send.setAction(INSTALL_SHORTCUT);
							sendBroadcast(send);
					     }
					    })
					    .setNegativeButton("No", new DialogInterface.OnClickListener(){
					     public void onClick(DialogInterface dialog, int which){
					     }
					    });
				AlertDialog alertdialog  = shortcutDialog.create();
				alertdialog.show();
			}
		});
    }

    private void sendMessageClickListener() {
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In biz mode messaging only shows an information dialog. Otherwise it broadcasts
                // ACTION_MSG with the stored number, without the biz rewrite used for calls, and
                // with type "1".
                if(isBizClass){
                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(MapListView.this);
                    mAlertDialog.setMessage(getString(R.string.BIZ_MODE_INFO2_MSG));
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    mAlertDialog.show();
                }else{
                    String _phoneNumber = mapFullDataItems.get(index.get(idx)).phoneNumber;
                    Intent smsIntent = new Intent(ACTION_MSG);
                    smsIntent.putExtra("phonenumber", _phoneNumber);
                    smsIntent.putExtra("type", "1");
                    sendBroadcast(smsIntent);
                }
            }
        });
    }

	/**
	 * A fling to the left (negative velocityX) shows the next contact and a fling to the right
	 * shows the previous one. A zero horizontal velocity does nothing.
	 */
	private GestureDetector gestureDetector() {
		return new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (velocityX < 0)
							FullViewF();
						else if (velocityX > 0)
							FullViewB();
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
	}

	private void callListtoggleClickListener() {
		callListToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records phoneview = 1 in the "state" preferences, then broadcasts ACTION_MAP
				// with MainMenu = 2. Whatever receives that broadcast performs the switch.
				SharedPreferences statePref = getSharedPreferences("state", 0);
				SharedPreferences.Editor stateEditor = statePref.edit();
				stateEditor.putInt("phoneview", 1);
				stateEditor.commit();
				Intent intent = new Intent(ACTION_MAP);
				intent.putExtra("MainMenu", 2);
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Offers album or camera. The chosen picture comes back through onActivityResult under
	 * PICK_PICTURE_REQ_CODE or CAPTURE_IMAGE_ACTIVITY_REQ_CODE.
	 */
	private void addPhotoClickListener(ImageButton addMyPhoto) {
		addMyPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						MapListView.this);
				mBuilder.setTitle(getString(R.string.SELECT_MY_PIC));
				mBuilder.setPositiveButton(
						getString(R.string.CHOOSE_FROM_ALBUM_MSG),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent i = new Intent(Intent.ACTION_PICK);
								i.setType("vnd.android.cursor.dir/image");
								i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(i, PICK_PICTURE_REQ_CODE);
							}
						});
				mBuilder.setNegativeButton(getString(R.string.TAKE_PIC_MSG),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent,
										CAPTURE_IMAGE_ACTIVITY_REQ_CODE);
							}
						});
				mBuilder.show();
			}
		});
	}

	private void earthImageCloseClickListener(ImageButton mainClose) {
		mainClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same effect as Back while the panel is open: animate it out and show the
				// call-list toggle again.
				if (mainFriendView.getVisibility() == View.VISIBLE) {
					scaleout(mainFriendView);
					callListToggles.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private OnTouchListener touchListener() {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;

				}
				return true;
			}
		};
	}

	private View.OnClickListener EarthImageClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both arrows, told apart by view id. Back steps to the
				// reverse animation and forward to the normal one.
				switch (v.getId()) {
				case R.id.ibmainfriendback:
					FullViewB();
					break;
				case R.id.ibmainfriendforward:
					FullViewF();
					break;
				}

			}

		};
	}
	ImageView ivWorldMap;
	
	private void showGreetingMessage() {
		Log.i("Show Greeting Message", "Show Greeting Message");
		SharedPreferences registPref = getSharedPreferences("regist", 0);
		// Set before anything else so any icon reload started meanwhile waits until VersionNotice
		// clears it.
		noticePending = true;

		// The greeting runs when either first-run flag is missing from "regist". Otherwise startup
		// goes straight to the version and notice check.
		if (registPref.getInt("true", -1) == -1
				|| registPref.getInt("isfirstdownload", -1) == -1) {
			if (progressDialog != null)
				progressDialog.dismiss();

			OnDismissListener listener = new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {

							// On API 23 and above a consent dialog follows the greeting. Deny
							// gives a second dialog, where one button closes the app and the other
							// allows. Allow in either dialog starts the download. Below API 23 the
							// download starts without asking.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								new AlertDialog.Builder(MapListView.this).setMessage(getString(R.string.GREETINGADDMSG)).setCancelable(false)
										.setPositiveButton(R.string.DENY, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();

												new AlertDialog.Builder(MapListView.this)
														.setMessage(getString(R.string.GREETINGADDMSG))
														.setCancelable(false)
														.setPositiveButton(R.string.CloseanApp, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
																finish();
															}
														})
														.setNegativeButton(R.string.ALLOW, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
																FirstDownload();
															}
														})
														.show();
											}
										})
										.setNegativeButton(R.string.ALLOW, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												FirstDownload();
											}
										})
										.show();

							}else{
								FirstDownload();
							}


						}
					};

			ViewUtils.showAlertMessage(this, R.string.alertGreetingInfo, listener);

		} else {
			VersionNotice();
		}

	}

	/**
	 * Writes "true" = 0 before the download starts, so a later onCreate shows the progress dialog.
	 * It then shows the download spinner and replaces any running loader with firstDownload at top
	 * priority.
	 */
	void FirstDownload() {
		SharedPreferences registPref = getSharedPreferences("regist", 0);
		Editor editor = registPref.edit();
		editor.putInt("true", 0);
		editor.commit();
		downloadDialog = ProgressDialog.show(MapListView.this, "",
				getString(R.string.INTRO_DOWNLOAD_MSG), true); // 다운로드시작

		if (mainLoadThread != null && mainLoadThread.isAlive()) {
			mainLoadThread.interrupt();
			mainLoadThread = null;
		}
		mainLoadThread = new Thread(firstDownload);
		mainLoadThread.setPriority(Thread.MAX_PRIORITY);
		mainLoadThread.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// While the panel is hidden, the map gesture detector sees every touch first, and a touch
		// it consumes (a scroll or a completed double tap) is not passed to the views. While the
		// panel is open, touches go through normally and the map cannot pan.
		if (mainFriendView.getVisibility() != View.VISIBLE) {
			if (!mDetector.onTouchEvent(ev))
				handled = super.dispatchTouchEvent(ev);
		} else
			handled = super.dispatchTouchEvent(ev);
		return handled;
	}

	private void FullViewF() {
		// Wraps around: with three contacts, idx 2 goes to 0. FullViewB likewise moves from 0 to
		// 2.
		idx++;
		if (idx > index.size() - 1)
			idx = 0;
		setFullViewContent(NORMAL);
	}

	private void FullViewB() {
		idx--;
		if (idx < 0)
			idx = index.size() - 1;
		setFullViewContent(REVERSE);
	}

	private Runnable loadMapContent = new Runnable() {
		@Override
		public void run() {
			mCallManager = new ResentCallManager(getApplicationContext());
			mapManager = new MapItemManager(getApplicationContext(), smartDB, smartDBNew);
			mapManager.setItems();
			MapLoadMethod();

		}
	};
	/**
	 * Runs on mainLoadThread. It creates mapManager on first use, reloads its items off the UI
	 * thread, and then posts MapContent. Nothing happens while noticePending is true.
	 */
	private Runnable ReloadMapContent = new Runnable() {
		@Override
		public void run() {
			if (!noticePending) {
				if (mapManager == null)
					mapManager = new MapItemManager(getApplicationContext(), smartDB, smartDBNew);

				mapManager.setItems();

				MapLoadMethod();
			}
		}
	};

	private void MapLoadMethod() {
		runOnUiThread(MapContent);
	}

	/**
	 * A worker thread decides what follows startup. Offline, it refreshes charge info, dismisses the
	 * download spinner, clears noticePending and sends message 1. Online and not paused, it dismisses
	 * the download spinner, runs a version check only when appStart's "true" equals 1, and sends
	 * message 0 after the check or 1 otherwise; online it clears noticePending even when paused, so
	 * onResume reloads the icons. The main-looper handler reacts to 0 with a version alert or notice
	 * and to 1 with a plain reload.
	 */
	public void VersionNotice() {

		Handler result = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// 최초
					SharedPreferences pref = getSharedPreferences("appStart", 0);
					pref.edit();
					
					// 최신 버전 확인
					if (appVersion != null&& "Y".equals(appVersion.getStatus())) {
						appVersion.getNewVersion();
						appVersion.getType();
						appVersion.getUrl();
						
						OnCancelListener listener = new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								SharedPreferences pref = getSharedPreferences("noticeNever", 0);
								// 공지사항 있음
								if (NoticeManager.loadNoticeInfo(MapListView.this) != null
										&& !StringUtils.equals(pref.getString("state", null), "seen")) {
									Intent intent = new Intent(MapListView.this, Notice.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);

								} else {
									ReloadMapIcon();
								}
							}
						};
						
						showVersionAlert(appVersion.getType(), listener);
					} else {
						SharedPreferences pref2 = getSharedPreferences("noticeNever", 0);
						//  공지사항 있음
						if (NoticeManager.loadNoticeInfo(MapListView.this) != null && !StringUtils.equals(pref2.getString("state", null), "seen")) {
							NoticeManager.loadNoticeInfo(MapListView.this);
							
							Intent intent = new Intent(MapListView.this, Notice.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						} else {
							ReloadMapIcon();
						}
					}

				} else if (msg.what == 1)
					// 네트워크 재연결 성공시 버전체크 고려하지 않는다.
					ReloadMapIcon();
				super.handleMessage(msg);
			}
		};

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!SystemUtils.checkNetworkState(getApplicationContext())) {
					ChargeManager.updateChargeInfo(getApplicationContext());
					if (downloadDialog != null) {
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					noticePending = false;
					result.sendEmptyMessage(1);
				} else {
					if (paused == false) {
						if (downloadDialog != null) {
							downloadDialog.dismiss();
							downloadDialog = null;
						}
						SharedPreferences pref = getSharedPreferences("appStart", 0);
						Editor editor = pref.edit();
						// The flag is reset to 0 before the check, so one setting of 1 gives
						// exactly one version check.
						if (1 == pref.getInt("true", -1)) {
							// 최초일때 체크

							editor.putInt("true", 0);
							editor.commit();
							Context context = getApplicationContext();
							appVersion = VersionCheckUtils.versionCheck(context);
							result.sendEmptyMessage(0);
						} else {
							// 네트워크 재연결 성공시 버전체크 고려하지 않는다.
							result.sendEmptyMessageAtTime(1, 100);
						}
					}
					noticePending = false;
				}
			}
		});
		thread.start();

	}
	
	/**
	 * VersionAlert is a Runnable that builds the dialog, so it must run on the UI thread. It
	 * receives the update type and the cancel listener.
	 */
	private void showVersionAlert(String type, OnCancelListener listener) {
		Runnable showDialog = new VersionAlert(this, "", type, "", listener);
		runOnUiThread(showDialog);
	}

	/**
	 * Puts one icon on the map for each place, finds the place with the most contacts (on a tie
	 * the earlier one wins, since only a strictly larger count replaces it), and scrolls so that
	 * place's position minus (185, 283) is the view origin. A place at 1500, 400 gives an offset
	 * of 1315, 117 before clamping. With no places the old offset is only clamped.
	 */
	public void howManyFriendsInConntry() {
		int mapItemSize;
        mapItems = mapManager.mapItems;
        mapFullDataItems = mapManager.mapFullDataItems;

		mapItemSize = mapItems.size();
		int busiestIndex = -1;
		for (int i = 0; i < mapItemSize; i++) {
			addFriendIcon(i, mapItems.get(i).rowIndex.size());

			if (i == 0)
				busiestIndex = i;
			else {
				if (mapItems.get(busiestIndex).rowIndex.size() < mapItems.get(i).rowIndex
						.size())
					busiestIndex = i;
			}
		}

		if (busiestIndex != -1) {
			int posX = Integer.parseInt(mapItems.get(busiestIndex).posX);
			int posY = Integer.parseInt(mapItems.get(busiestIndex).posY);

			currentX = posX - 185;
			currentY = posY - 283;
		}
		if (currentX < 0)
			currentX = 0;
		if (currentY < 0)
			currentY = 0;
		if (currentX > widthX - getFlexibleX(480))
			currentX = widthX - getFlexibleX(480);
		if (currentY > heightY - getFlexibleY(557))
			currentY = heightY - getFlexibleY(557);
		
		mapLayers.post(new Runnable() {
			@Override
			public void run() {
				mapLayers.scrollTo(currentX, currentY);
			}
		});
	}

	public void ReloadMapIcon() {
		// Does nothing while paused. Otherwise it shows the progress dialog (when no notice is
		// pending), closes the panel, clears the icons, places the own marker again once exist is
		// set, refreshes recent calls only when charge info exists, and restarts the loader with
		// ReloadMapContent.
		if (paused == false) {
			if (noticePending == false) {
				showDialog(0);
			}

			if (mainFriendView.getVisibility() == View.VISIBLE) {
				mainFriendView.setVisibility(View.GONE);
			}

			mapIconLayer.removeAllViews();
			if (pref.getString("exist", null) != null) {
				addMyPhoto();
			}
			if(mCallManager == null && ChargeManager.getCurrentChargeInfo(getApplicationContext())!=null)
				mCallManager = new ResentCallManager(getApplicationContext());
			
			if(mCallManager != null && ChargeManager.getCurrentChargeInfo(getApplicationContext())!=null)
				mCallManager.getResentCalls();

			if (mainLoadThread != null && mainLoadThread.isAlive()) {
				mainLoadThread.interrupt();
				mainLoadThread = null;
			}
			mainLoadThread = new Thread(ReloadMapContent);
			mainLoadThread.setPriority(Thread.MAX_PRIORITY);
			mainLoadThread.start();
		}
	}

	public void addFriendIcon(final int _placeIndex, int _count) {
		// Each icon sits in its own map-sized LinearLayout, so its top-left margin places it
		// absolutely. The margin is the place's position shifted 50 left and 30 up, and the view's
		// tag holds the place index.
		LinearLayout mLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				widthX, heightY);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int posX = Integer.parseInt(mapItems.get(_placeIndex).posX) - 50;
		int posY = Integer.parseInt(mapItems.get(_placeIndex).posY) - 30;
		
		mParams.setMargins(posX, posY, 0, 0);
		mLayout.setLayoutParams(mLayoutParams);
		LayoutInflater mInflate = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View mView = mInflate.inflate(R.layout.mapviewfriendrow_hd, null);
		setSmallViewContent(mView, _count, _placeIndex);
		mView.setLayoutParams(mParams);
		Animation animation = AnimationUtils.loadAnimation(mView.getContext().getApplicationContext(), R.anim.scaleinrow);
		mView.setAnimation(animation);
		mView.setTag(_placeIndex);
		mLayout.addView(mView);
		mapIconLayer.addView(mLayout);

		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				boolean handled = true;
				// Down and move are consumed so the icon receives the up. On up, the place's panel
				// opens unless the touch was a drag.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					return handled;
				case MotionEvent.ACTION_UP:
					// The drag ended over this icon: clear the flag so the next tap works, and do
					// not open the panel.
					if (scrolled) {
						scrolled = false;
						break;
					}
					setFullViewContent(_placeIndex, v, 1, NORMAL);
					scaleIn(mainFriendView);
					callListToggles.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
	}

	public void addMyPhoto() {
		// Builds the own-photo marker with the count hidden and places it on the map at the scaled
		// reference point (1344, 342). Tapping it offers the same album or camera choice as the
		// add-photo button. It shows photo.png once saved, and replaces the marker placed before.
		mapIconLayer.removeView(myPhotoLayout);
		LinearLayout mLayout = new LinearLayout(getApplicationContext());
		myPhotoLayout = mLayout;
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				widthX, heightY);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int posX = getFlexibleX(1344);
		int posY = getFlexibleY(342);

		mParams.setMargins(posX, posY, 0, 0);

		mLayout.setLayoutParams(mLayoutParams);
		LayoutInflater mInflate = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflate.inflate(R.layout.mapviewfriendrow_hd, null);

		TextView mCounter = (TextView) mView.findViewById(R.id.tvfriendcount);
		mCounter.setVisibility(View.GONE);
		File file = AndroidFileUtils.getFile(this, "photo.png");
		if (file.exists()) {
			ImageView mPhoto = (ImageView) mView.findViewById(R.id.ivfriendphotorow);
			mPhoto.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
		mView.setLayoutParams(mParams);
		mLayout.addView(mView);
		mapIconLayer.addView(mLayout);

		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						MapListView.this);
				mBuilder.setTitle(getString(R.string.SELECT_MY_PIC));
				mBuilder.setPositiveButton(
						getString(R.string.CHOOSE_FROM_ALBUM_MSG),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent i = new Intent(Intent.ACTION_PICK);
								i.setType("vnd.android.cursor.dir/image");
								i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(i, PICK_PICTURE_REQ_CODE);
							}
						});
				mBuilder.setNegativeButton(getString(R.string.TAKE_PIC_MSG),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent,
										CAPTURE_IMAGE_ACTIVITY_REQ_CODE);
							}
						});
				mBuilder.show();
			}
		});

	}

	public void setFullViewContent(int _index, View _v, int cursor, String format) {

		// Opening a place always starts at its first contact. Both arrows are hidden when the
		// place has exactly one contact.
		idx = 0;
		index = mapItems.get(_index).rowIndex;
		
		int visibleStatus = (index.size() == 1) ? View.INVISIBLE : View.VISIBLE;
		fullViewForward.setVisibility(visibleStatus);
		fullViewBack.setVisibility(visibleStatus);

		ImageView photoView = (ImageView) findViewById(R.id.ivfriendinfophoto);
		TextView phoneNumber = (TextView) findViewById(R.id.tvmainphonenumber);
		TextView friendName = (TextView) findViewById(R.id.tvmainfriendname);
		TextView resentCall = (TextView) findViewById(R.id.tvresentphonecallnumber);
		TextView friendCount = (TextView) findViewById(R.id.tvmainfriendcount);
		TextView friendTotalCount = (TextView) findViewById(R.id.tvmainfriendtotalcount);

		// A starttime of 0 means no recent call, so the recent-call line is hidden. Otherwise the
		// stored number is formatted by makeTime.
		if (mapFullDataItems.get(index.get(idx)).starttime == 0) {
			resentCall.setVisibility(View.INVISIBLE);
		} else {
			resentCall.setVisibility(View.VISIBLE);

			String time = makeTime("" + mapFullDataItems.get(index.get(idx)).starttime);
			resentCall.setText(getString(R.string.RECENT_CALL_MSG) + ": " + time);
		}
		
		int i =index.get(idx).intValue();

		phoneNumber.setText(mapFullDataItems.get(i).phoneNumber);
		friendName.setText(mapFullDataItems.get(i).name);
		// Counter is one-based: the first of three contacts shows "1" and "/3".
		friendCount.setText(""+(idx+1));
		friendTotalCount.setText("/"+index.size());
		// Image choice: the contact's circular photo if one exists, else a clock face for the
		// local time when an offset is known, else the default image.
		photo = makeBitmapFromContactId(Integer.parseInt(mapFullDataItems.get(i).rowID));

		setLocalTime(Integer.parseInt(mapFullDataItems.get(i).rowID),
				mapFullDataItems.get(i).countryName, mapFullDataItems.get(i).hname);
		setTimeView();
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else if (mHasTime) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
			c.add(Calendar.HOUR_OF_DAY, difHour);
			c.add(Calendar.MINUTE, difMin);
			clockBitmap = clockBitmap(c);
			if (clockBitmap != null) {
				photoView.setImageBitmap(clockBitmap);
			}
		} else {
			photoView.setImageResource(R.drawable.home_full_image_default);
		}
		
		nextEarthAnimation(format);
	}
	
	/**
	 * Expects at least 12 digits in yyyyMMddHHmm order. Leading zeros are dropped from month and
	 * day, and an hour above 11 becomes PM minus 12. A month "03" prints as "3", an hour "14"
	 * prints as "2 PM", and an hour "09" stays "09 AM".
	 */
	public String makeTime(String _startTime) {

		String tempYear, tempMonth, tempDay, tempTime, tempMin, tempHour, noon = "";
		int inthour, intMonth, intDay;

		tempYear = _startTime.substring(0, 4);

		tempMonth = _startTime.substring(4, 6);
		intMonth = Integer.parseInt(tempMonth);
		tempMonth = "" + intMonth;

		tempDay = _startTime.substring(6, 8);

		intDay = Integer.parseInt(tempDay);
		tempDay = "" + intDay;

		tempHour = _startTime.substring(8, 10);
		inthour = Integer.parseInt(tempHour);

		if (inthour > 11) {
			inthour = inthour - 12;
			noon = "PM";
			if (inthour < 10) {
				tempHour = "" + inthour;
			} else
				tempHour = "" + inthour;
		} else {
			noon = "AM";
		}

		tempMin = _startTime.substring(10, 12);

		tempTime = tempYear + "." + tempMonth + "." + tempDay + " " + tempHour
				+ ":" + tempMin + " " + noon;
		return tempTime;
	}

	/**
	 * Used when paging with the current idx and index. It refreshes the same fields as the opening
	 * variant but leaves the total count and arrows as they are.
	 */
	public void setFullViewContent(String format) {
		Log.i("ddd", "  format --->"+format);

		ImageView photoView = (ImageView) findViewById(R.id.ivfriendinfophoto);
		TextView phoneNumber = (TextView) findViewById(R.id.tvmainphonenumber);
		TextView friendName = (TextView) findViewById(R.id.tvmainfriendname);
		TextView resentCall = (TextView) findViewById(R.id.tvresentphonecallnumber);
		TextView friendCount = (TextView) findViewById(R.id.tvmainfriendcount);

		if (mapFullDataItems.get(index.get(idx)).starttime == 0) {
			resentCall.setVisibility(View.INVISIBLE);
		} else {
			resentCall.setVisibility(View.VISIBLE);

			String time = makeTime("" + mapFullDataItems.get(index.get(idx)).starttime);
			resentCall.setText(getString(R.string.RECENT_CALL_MSG) + ": "+ time);
		}
		
		int i =index.get(idx).intValue();
		phoneNumber.setText(mapFullDataItems.get(i).phoneNumber);
		friendName.setText(mapFullDataItems.get(i).name);

		photo = makeBitmapFromContactId(Integer.parseInt(mapFullDataItems.get(i).rowID));
		setLocalTime(Integer.parseInt(mapFullDataItems.get(i).rowID),
				mapFullDataItems.get(i).countryName, mapFullDataItems.get(i).hname);
		setTimeView();
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else if (mHasTime) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
			c.add(Calendar.HOUR_OF_DAY, difHour);
			c.add(Calendar.MINUTE, difMin);
			clockBitmap = clockBitmap(c);
			photoView.setImageBitmap(clockBitmap);
		} else {
			photoView.setImageResource(R.drawable.home_full_image_default);
		}
		friendCount.setText(""+(idx+1));
		nextEarthAnimation(format);
		
	}

	private void nextEarthAnimation(String format) {
		ViewGroup animator = (ViewGroup)findViewById(R.id.earthAnimator);
		
		// Picks animation 1, 2 or 3 from the contact position: idx 4 gives 4 % 3 + 1 = 2, so
		// "earth_animation2" or "earth_animation2_reverse". The first child of earthAnimator must
		// be an ImageView whose drawable is an AnimationDrawable.
		int state = (idx % 3) + 1;
		int resId = getResources().getIdentifier(String.format(format, state), "drawable", getPackageName());
		
		ImageView iv = (ImageView)animator.getChildAt(0);
		iv.setImageResource(resId);
		AnimationDrawable animation = (AnimationDrawable)iv.getDrawable();
		animation.start();
	}

	/**
	 * Returns the text before the first comma: "a,b" gives "a", and text with no comma comes back
	 * whole. splitePhoneNumberType returns the part after the first comma and throws when there is
	 * no comma.
	 */
	public String splitePhoneNumber(String _numberSet) {
		String[] splits = _numberSet.split(",");
		return splits[0];
	}

	public String splitePhoneNumberType(String _numberSet) {
		String[] splits = _numberSet.split(",");
		return splits[1];
	}

	public void setSmallViewContent(View _v, int _count, int _idx) {
		TextView name = (TextView) _v.findViewById(R.id.tvfriendnamerow);
		TextView mCounter = (TextView) _v.findViewById(R.id.tvfriendcount);
		name.setVisibility(View.VISIBLE);
		mCounter.setVisibility(View.VISIBLE);
		StringBuffer sb = new StringBuffer();
		sb.append("").append(_count);

		//카운드가 두자릿수를 넘어갈경우 background를 사각으로함.
		if (sb.toString().length() > 1) {
			mCounter.setBackgroundResource(R.drawable.home_image_num_02); 
            mCounter.setText(sb.toString());
		}
		else{
			 mCounter.setText(sb.toString());
		}

		try {
			name.setText(mapFullDataItems.get(
					mapItems.get(_idx).rowIndex.get(0)).name);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The animation is attached before the visibility change so the change is animated. scaleout
	 * does the same for hiding.
	 */
	private void scaleIn(View _move) {
		Animation animation = AnimationUtils.loadAnimation(_move.getContext(),
				R.anim.scalein);
		_move.setAnimation(animation);
		_move.setVisibility(View.VISIBLE);
	}

	private void scaleout(View _move) {
		Animation animation = AnimationUtils.loadAnimation(_move.getContext(),
				R.anim.scaleout);
		_move.setAnimation(animation);
		_move.setVisibility(View.GONE);
	}

	private void setLocalTime(int _contactID, String _contryName,
			String _contryHname) {

		String tmpName = "";
		int position;

		// Each contact may have a saved city choice under key "time" in its own "citytime"
		// preferences file. -1 means no choice, so the name stored with the contact decides the
		// offset.
		timepref = getSharedPreferences("citytime" + _contactID, 0);
		position = timepref.getInt("time", -1);
		if (position == -1) {
			// Without a saved choice, known city names look up their own offset. Country-level USA
			// and Australia default to Los Angeles and Sydney, and any other name uses the nation
			// lookup with the contact's hname.
			if (_contryName.equals("시애틀(Seattle)")
					|| _contryName.equals("뉴욕(Newyork)")
					|| _contryName.equals("로스앤젤레스(Los Angeles)")
					|| _contryName.equals("필라델피아(Philadelphia)")
					|| _contryName.equals("시카고(Chicago)")
					|| _contryName.equals("애틀란타(Atlanta)")
					|| _contryName.equals("워싱턴디씨(Washington DC)")
					|| _contryName.equals("샌프란시스코(San Francisco)")
					|| _contryName.equals("베이징(Beijing (Peking))")
					|| _contryName.equals("Guangzhou")
					|| _contryName.equals("Shanghai")
					|| _contryName.equals("Tianjin")
					|| _contryName.equals("Chongqing")
					|| _contryName.equals("Qingdao")
					|| _contryName.equals("Sydney")
					|| _contryName.equals("브리즈번(Brisbane)")
					|| _contryName.equals("퍼스(Perth)")
					|| _contryName.equals("골드코스트(Gold Coast)")
					|| _contryName.equals("캔버라(Canberra)")
					|| _contryName.equals("멜버른(Melbourne)")) {
				setCityDifTime(_contryName);

				// USA_MSG equal to the Korean word for USA means the Korean locale, so the Korean
				// part before "(" is shown. Otherwise the English part inside the parentheses is
				// shown: "뉴욕(Newyork)" shows as "뉴욕" or "Newyork". A name without "(", such as
				// "Sydney", shows whole.
				if (getString(R.string.USA_MSG).equals("미국")) {
					tmpName = _contryName.split("\\(")[0];
				} else {
					tmpName = _contryName.contains("(") ? _contryName.split("\\(")[1].replace(")", "") : _contryName;
				}
				friendContry.setText(tmpName + ", " + getString(R.string.LOCAL_TIME_MSG));
				return;

			} else if (_contryName.equals("미국")
					|| _contryName.equals("USA")) {
				setCityDifTime("로스앤젤레스(Los Angeles)");
				friendContry.setText(getString(R.string.USA_MSG) + ", " + getString(R.string.LOCAL_TIME_MSG));
				return;
			} else if (_contryName.equals("호주")
					|| _contryName.equals("AUSTRALIA")) {
				setCityDifTime("Sydney");
				friendContry.setText(getString(R.string.AUSTRALIA_MSG) + ", " + getString(R.string.LOCAL_TIME_MSG));
				return;
			} else {
				if (getString(R.string.USA_MSG).equals("미국")) {
					tmpName = _contryHname;
				} else {
					tmpName = _contryName;
				}
				setDifTime(0, _contryHname);
			}
		} else {
			if (_contryName.equals("미국") || _contryName.equals("USA")) {
				// With a saved choice, USA positions 0 to 12 and Australia positions 0 to 6 each
				// map to a label and a city. A position outside those ranges sets neither, so the
				// label starts with an empty name and the offsets stay as they were.
				if (position == 0) {
					tmpName = getString(R.string.USA_MSG);
					setCityDifTime("로스앤젤레스(Los Angeles)");
				} else if (position == 1) {
					tmpName = getString(R.string.USA_MSG);
					setCityDifTime("시애틀(Seattle)");
				} else if (position == 2) {
					tmpName = getString(R.string.USA_NY);
					setCityDifTime("뉴욕(Newyork)");
				} else if (position == 3) {
					tmpName = getString(R.string.USA_LA);
					setCityDifTime("로스앤젤레스(Los Angeles)");
				} else if (position == 4) {
					tmpName = getString(R.string.USA_PHILADELPHIA);
					setCityDifTime("필라델피아(Philadelphia)");
				} else if (position == 5) {
					tmpName = getString(R.string.USA_CHICAGO);
					setCityDifTime("시카고(Chicago)");
				} else if (position == 6) {
					tmpName = getString(R.string.USA_ATLANTA);
					setCityDifTime("애틀란타(Atlanta)");
				} else if (position == 7) {
					tmpName = getString(R.string.USA_WASHINGTON_DC);
					setCityDifTime("워싱턴디씨(Washington DC)");
				} else if (position == 8) {
					tmpName = getString(R.string.USA_SAN_FRANCISCO);
					setCityDifTime("샌프란시스코(San Francisco)");
				} else if (position == 9) {
					tmpName = getString(R.string.USA_WESTERN);
					setCityDifTime("시애틀(Seattle)");
				} else if (position == 10) {
					tmpName = getString(R.string.USA_MIDWESTERN);
					setCityDifTime("덴버(Denver)");
				} else if (position == 11) {
					tmpName = getString(R.string.USA_CENTRAL);
					setCityDifTime("뉴욕(Newyork)");
				} else if (position == 12) {
					tmpName = getString(R.string.USA_EASTERN);
					setCityDifTime("필라델피아(Philadelphia)");
				}
			} else if (_contryName.equals("호주")
					|| _contryName.equals("AUSTRALIA")) {
				if (position == 0) {
					tmpName = getString(R.string.AUSTRALIA_MSG);
					setCityDifTime("캔버라(Canberra)");
				} else if (position == 1) {
					tmpName = getString(R.string.AUSTRALIA_CANBERRA);
					setCityDifTime("캔버라(Canberra)");
				} else if (position == 2) {
					tmpName = getString(R.string.AUSTRALIA_SYDNEY);
					setCityDifTime("Sydney");
				} else if (position == 3) {
					tmpName = getString(R.string.AUSTRALIA_BRISBANE);
					setCityDifTime("브리즈번(Brisbane)");
				} else if (position == 4) {
					tmpName = getString(R.string.AUSTRALIA_MELBOURNE);
					setCityDifTime("멜버른(Melbourne)");
				} else if (position == 5) {
					tmpName = getString(R.string.AUSTRALIA_GOLD_COAST);
					setCityDifTime("골드코스트(Gold Coast)");
				} else if (position == 6) {
					tmpName = getString(R.string.AUSTRALIA_PERTH);
					setCityDifTime("퍼스(Perth)");
				}
			} else if (_contryName.equals("베이징(Beijing (Peking))")
					|| _contryName.equals("Guangzhou")
					|| _contryName.equals("Shanghai")
					|| _contryName.equals("Tianjin")
					|| _contryName.equals("Chongqing")
					|| _contryName.equals("Qingdao")) {
				setCityDifTime(_contryName);
				tmpName = _contryName.split("\\(")[0];
			} else {
				setDifTime(0, _contryHname);
				if (getString(R.string.USA_MSG).equals("미국")) {
					tmpName = _contryHname.split("\\(")[0];
				} else {
					tmpName = _contryName.split("\\(")[0];
				}
			}

		}
		friendContry.setText(tmpName + ", " + getString(R.string.LOCAL_TIME_MSG));
	}

	private void setDifTime(int position, String _contry) {
		Cursor mCursor;
		String query = "select DIFF_HOUR, DIFF_MIN from timezone where NATION = ?";
		// Steps the cursor position + 1 times and reads the row at position, so position 0 reads
		// the first matching row. A missing row, null or non-numeric value sets mHasTime to false
		// and both offsets to 0.
		mCursor = smartDBNew.rawQuery(query, new String[] { String.valueOf(_contry) });
		mHasTime = true;
		try {
			String tempHour = "0", tempMin = "0";
			for (int i = 0; i <= position; i++) {
				mCursor.moveToNext();
				if (i == position) {
					tempHour = mCursor.getString(0);
					tempMin = mCursor.getString(1);

				}
			}

			difHour = Integer.parseInt(tempHour);
			difMin = Integer.parseInt(tempMin);
		} catch (Exception e) {
			mHasTime = false;
			difHour = 0;
			difMin = 0;
		}
		mCursor.close();
	}

	private void setCityDifTime(String _cityName) {
		String query = "select DIFF_HOUR, DIFF_MIN from timezone where CITY = ?";
		// Reads the first row for the city. Stripping "+" lets a value such as "+9" parse. On
		// failure mHasTime becomes false, but difHour and difMin keep their previous values.
		Cursor mCursor = smartDBNew.rawQuery(query, new String[] { String.valueOf(_cityName) });

		mHasTime = true;

		mCursor.moveToFirst();
		try {
			difHour = Integer.parseInt(mCursor.getString(0).replace("+", ""));
			difMin = Integer.parseInt(mCursor.getString(1).replace("+", ""));
		} catch (Exception e) {
			mHasTime = false;
		}
		mCursor.close();
	}

	private void TimerMethod() {
		// Timer callbacks run off the UI thread, so the redraw is posted to it.
		runOnUiThread(settime);
	}

	protected Runnable settime = new Runnable() {
		@Override
		public void run() {
			setTimeView();
		}
	};

	/**
	 * Local time is Seoul time plus the offsets, shown as " h:mm" plus AM or PM plus " (M/d)".
	 * Seoul 10:30 with difHour -14 shows " 8:30 PM" with the previous day's date. The clock face
	 * is redrawn on each tick only when the contact has no photo.
	 */
	protected void setTimeView() {
		if (mHasTime) {
			String capAmPm;
			CharSequence timeText = "";
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
			c.add(Calendar.HOUR_OF_DAY, difHour);
			c.add(Calendar.MINUTE, difMin);

			if (c.get(Calendar.AM_PM) == Calendar.AM)
				capAmPm = " AM";
			else
				capAmPm = " PM";

			timeText = android.text.format.DateFormat.format(" h:mm",c) + capAmPm + android.text.format.DateFormat.format(" (M/d)",c);

			timeView.setText(timeText);
			if (photo == null) {
				try {
					ImageView photoView = (ImageView) findViewById(R.id.ivfriendinfophoto);
					clockBitmap = clockBitmap(c);
					if (clockBitmap != null)
						photoView.setImageBitmap(clockBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			timeView.setText(getString(R.string.NOT_SUPPORT_MSG));
		}
	}

	/**
	 * Draws a new clock on each call. Calendar.HOUR runs 0 to 11, and the integer angles are
	 * 360*hour/12 and 360*minute/60: hour 3 gives 90 degrees and minute 45 gives 270. The hour
	 * hand jumps once per hour. The pivot is the canvas centre moved one scaled unit right and
	 * four scaled units up.
	 */
	private Bitmap clockBitmap(Calendar c) {
		int hour = c.get(Calendar.HOUR);
		int minute = c.get(Calendar.MINUTE);
		
		Bitmap backgroundBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.home_full_image_clock_bg)).getBitmap();
		Bitmap clockBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(),Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(clockBitmap);

		Bitmap hourBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.home_full_image_clock_time12)).getBitmap();
		Bitmap minuteBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.home_full_image_clock_min60)).getBitmap();

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 원 배경 그림 그리기
        canvas.drawBitmap(backgroundBitmap, 0, 0, p);
        int midPointX = canvas.getWidth()/2 + getFlexibleX(1);
        int midPointY = canvas.getHeight()/2 - getFlexibleY(4);
	    	
        // 시침 그림 그리기
        Matrix hourMatrix = new Matrix();
        hourMatrix.postRotate(360*hour/12, midPointX, midPointY);
        canvas.drawBitmap(hourBitmap, hourMatrix, p);
        // 분침 그림 그리기
        Matrix minuteMatrix = new Matrix();
        minuteMatrix.postRotate(360*minute/60, midPointX, midPointY);
        canvas.drawBitmap(minuteBitmap, minuteMatrix, p);

        return clockBitmap;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PICK_PICTURE_REQ_CODE:
			// Album and camera results take the same path. Both hide the add-yourself prompt, make
			// the circular merged image, write photo.png, mark exist = "yes", and then place the own
			// marker with the photo. The camera path uses the small bitmap in the "data" extra. Any
			// exception is logged, and then the flag is not set.
			if (resultCode == RESULT_OK) {
				if (addYouself.getVisibility() == View.VISIBLE) {
					addYouself.setVisibility(View.GONE);
				}

				Uri dataURI = data.getData();
				try {
					Bitmap bitmap = makeMyPhoto(MediaStore.Images.Media.getBitmap(getContentResolver(), dataURI));
					File file = AndroidFileUtils.getFile(this, "photo.png");
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(CompressFormat.PNG, 100, fos);
					saveState();
				} catch (Exception e) {
					e.printStackTrace();
				}
				addMyPhoto();

			}

			break;
		case CAPTURE_IMAGE_ACTIVITY_REQ_CODE:
			if (resultCode == RESULT_OK) {
				if (addYouself.getVisibility() == View.VISIBLE) {
					addYouself.setVisibility(View.GONE);
				}

				try {
					Bitmap bitmap = makeMyPhoto((Bitmap) data.getExtras().get("data"));
					File file = AndroidFileUtils.getFile(this, "photo.png");
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(CompressFormat.PNG, 100, fos);
					saveState();
				} catch (Exception e) {
					e.printStackTrace();
				}
				addMyPhoto();
			}
			break;
		default:
			break;
		}
	}

	private void saveState() {
		editor = pref.edit();
		editor.putString("exist", "yes");
		editor.commit();
		editor = null;
	}

	private Bitmap makeMyPhoto(Bitmap bitmap) {
		// Crops the picture to a circle with 77 passed to makeDrawCircle, then merges it with the
		// home_full_image overlay.
		Bitmap circleContactBitmap = BitmapUtils.makeDrawCircle(bitmap, 77);
		Bitmap shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_full_image);
		return BitmapUtils.makeMergeBitmap(circleContactBitmap, shadowBitmap);
	}

	private Bitmap makeBitmapFromContactId(int contactId) {
		// Returns null when the contact has no photo, which makes the caller fall back to the
		// clock or default image. Screens taller than 800 pixels pass 57 to makeDrawCircle, others
		// pass 41.
		Bitmap contactBitmap = BitmapUtils.loadContactPhoto(this, contactId);
		if (contactBitmap == null) {
			return null;
		}
		Bitmap circleContactBitmap = null;
		if (Constant.LCD_HEIGHT > 800) {
			circleContactBitmap = BitmapUtils.makeDrawCircle(contactBitmap, 57);
		} else {
			circleContactBitmap = BitmapUtils.makeDrawCircle(contactBitmap, 41);
		}
		Bitmap shadowBitmap = BitmapFactory.decodeResource(getResources(),	R.drawable.home_image);
		return BitmapUtils.makeMergeBitmap(circleContactBitmap, shadowBitmap);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 0 is built; other ids return null. The dialog is also stored in the field so
		// MapContent can dismiss it. It has no title, sits centred, and cannot be cancelled by the
		// user.
		if (id == 0) {
			this.progressDialog = new Dialog(this);
			this.progressDialog.getWindow().setGravity(Gravity.CENTER);
			this.progressDialog.setCancelable(false);
			this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.progressDialog.setContentView(R.layout.progressimagemain);
			dialog = this.progressDialog;
		}
		return dialog;
	}

    private int getFlexibleX(int input){ 
    	// Scales a value given for a 480-wide screen. Multiplying in long keeps large inputs from
    	// overflowing: 1880 on a 720-wide screen gives 1880*720/480 = 2820. getFlexibleY does the
    	// same against a height of 800.
    	return (int) (((long)input * Constant.LCD_WIDTH)/480);
    } 

    private int getFlexibleY(int input){ 
    	return (int) (((long)input * Constant.LCD_HEIGHT)/800);
    } 

    private String getPhoneNumber(int idx){
        String phonenumber = mapFullDataItems.get(index.get(idx)).phoneNumber;

        // In biz mode, a number starting with "002" has those three digits replaced by "0033", so
        // "002123" becomes "0033123". In biz mode a number shorter than three characters throws.
        // Outside biz mode numbers are returned unchanged.
        if(isBizClass && StringUtils.equals(phonenumber.substring(0, 3), "002")){
            phonenumber = "0033"+phonenumber.substring(3);
        }            
        return phonenumber;
    }
	}
