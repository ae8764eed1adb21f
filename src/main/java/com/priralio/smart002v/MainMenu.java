/*
 * Hosts a footer of buttons over a TabHost that always shows one child activity at a time: map
 * list, address list, smart dial, message, call list or my menu. Each set* method checks
 * globalLock and currentStep, updates button highlighting, clears the old tab, adds the new one,
 * then updates currentStep and the allowed orientation. Broadcast receivers registered in onCreate
 * let other screens switch tabs, hide the footer, swap the personal and biz button images, or
 * restart this activity. Those receivers are removed in onDestroy. The message screen is handled
 * specially: leaving it goes through a content check and a confirmation dialog.
 */
package com.priralio.smart002v;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.gartatro.android.DrawableUtils;
import com.priralio.smart002v.biz.BizDbManager;
import com.priralio.smart002v.calllist.CallList;

import org.apache.commons.lang.StringUtils;

public class MainMenu extends TabActivity implements TabHost.OnTabChangeListener {

	private static final int MEMO = 1;

	PhoneNumberManager manager;

	private SharedPreferences pref;

	/**
	 * Step codes stored in currentStep; the map list and the address list both set MAP_VIEW, so
	 * the contacts button treats them as one screen.
	 */
	static final byte MAP_VIEW = 0, CONTACTS_LIST = 1, CALENDAR_LIST = 2, MEMBERSHIP = 3, DIALER = 4, MESSAGE = 5, MEMBERSHIPSERVICE = 6;
	View mainMenu1, mainMenu2, mainMenu3;
	// 선택된 부분 MapListView or AddressList or MyMenu or CallList or
	// ContactsMain
	TabHost tabHost;

	public final static String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
	public final static String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
	public final static String ACTION_MSG_CHECK = "Pack.Smart002.ACTION.MSGCHECK";
	public final static String ACTION_MSG_ORIENTATION = "Pack.Smart002.ACTION.MSG.Orientation";
	public final static String ACTION_MYMENU = "Pack.Smart002.ACTION.MyMenu";
	public final static String ACTION_REDRAW = "com.priralio.smart002v.redraw";
	public final static String ACTION_VISIBLE = "com.priralio.smart002v.shown";
	public final static String ACTION_MEMO = "com.priralio.smart002v.memo";
	public final static String ACTION_BIZ_SETTING = "com.priralio.smart002v.biz";

	/**
	 * Screen switches happen only while globalLock is 0; currentStep starts at -1 so the first
	 * setPhoneView call is never skipped as a repeat.
	 */
	byte globalLock = 0, currentStep = -1;
	ImageButton callMenu, sendMsg, addressList1, membership, smartDial, calendarList,headerLeft,headerRight,addService;

	TabHost.TabSpec mTabSpec;// 선택된 부분에 Setting 할 Activity 선언자.

	LocalActivityManager mActivityManager;

	String phoneNumber = null;

	/**
	 * Each of these eight receivers is registered in onCreate and unregistered in onDestroy, so
	 * adding one means changing both places.
	 */
	BroadcastReceiver mapReceiver, addMessageReceiver, msgReceiver,memoReceiver,visibleReceiver,redrawReceiver, bizSettingReceiver, myMenuReceiver;

	Dialog progressDialog;

	private LinearLayout mainFooter;

	@Override
	public void onResume() {
		super.onResume();

		// Applies the saved language again on every resume, so a language change made elsewhere
		// shows up when the user returns.
		LocalizeUtil.getInstance(this).setLanguage(this, LocalizeUtil.getInstance(this).getCurLanguage(this));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mapReceiver);
		unregisterReceiver(addMessageReceiver);
		unregisterReceiver(msgReceiver);
		unregisterReceiver(memoReceiver);
		unregisterReceiver(visibleReceiver);
		unregisterReceiver(bizSettingReceiver);
		unregisterReceiver(myMenuReceiver);
		unregisterReceiver(redrawReceiver);

		// From API 23 on, view references of the mainmenu layout are released through
		// ViewUnbindHelper before the activity is torn down.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewUnbindHelper.unbindReferences(this, R.layout.mainmenu);
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the message screen may rotate, because setMessage and addMessage call setFree. The
		// new orientation is broadcast to it, and the footer is hidden in landscape to leave room.
		if (currentStep == MESSAGE) {
			Intent mIntent = new Intent(ACTION_MSG_ORIENTATION);
			mIntent.putExtra("orientation", newConfig.orientation);
			sendBroadcast(mIntent);
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mainFooter.setVisibility(View.VISIBLE);
			} else {
				mainFooter.setVisibility(View.GONE);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	// 세로 고정
	public void setPortrait() {
		// Locking to portrait also forces the footer back into view, undoing the landscape hiding
		// done for the message screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mainFooter.setVisibility(View.VISIBLE);
	}

	// 가로 세로 자유
	public void setFree() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalizeUtil.getInstance(this).setLanguage(this, LocalizeUtil.getInstance(this).getCurLanguage(this));
		setContentView(R.layout.mainmenu);
		manager = new PhoneNumberManager(getBaseContext());

		// mainFooter must be found before init and initTabs, because initTabs reaches setPortrait
		// through setPhoneView.
		mainFooter = (LinearLayout) findViewById(R.id.llfooter);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// init must come first: initTabs calls setPhoneView, which uses the button fields that
		// init looks up through buttonImageChange.
		init();
		
		initTabs();

		View.OnClickListener mListener = menuButtonClickListener();

		callMenu.setOnClickListener(mListener);
		sendMsg.setOnClickListener(mListener);
		addressList1.setOnClickListener(mListener);
		membership.setOnClickListener(mListener);
		calendarList.setOnClickListener(mListener);

		registerMemo();// 메모 사용중인지 여부 (async 리스터)
		registerVisible(); // footer 사라짐 처리
		registerRedraw(); // 화면갱신 처리
		
		/*
		 * 비즈 설정에 따른 메뉴 이미지 변경
		 */
		IntentFilter bizfilter = new IntentFilter(ACTION_BIZ_SETTING);
		bizSettingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A BizSetting of 1 switches to biz images and 0 to personal images; a missing
				// extra reads as 0, and any other value changes nothing.
				int bizSetting = intent.getIntExtra("BizSetting", 0);
				if (1 == bizSetting) {
					isBiz = true;
					setBizMenuImage();
				} else if (bizSetting == 0) {
					isBiz = false;
					setPrivateMenuImage();
				}
			}
		};
		registerAppReceiver(bizSettingReceiver, bizfilter);
		
		
		/*
		 * 주소록 탭 /지도 탭 선택
		 */
		IntentFilter filter = new IntentFilter(ACTION_MAP);
		mapReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Tasks: 1 rebuilds the map tab without touching currentStep or button
				// highlighting, 2 shows the address list, 3 runs the stored contacts preference,
				// and 4 empties the host. A missing extra reads as 0 and does nothing.
				int task = intent.getIntExtra("MainMenu", 0);				
				if (task == 1) {
					// Task 1 acts only when a tab already exists, so it never opens the map on an
					// empty host.
					if (tabHost.getChildCount() != 0) {
						mTabSpec = null;
						tabHost.clearAllTabs();
						tabHost.destroyDrawingCache();
						mActivityManager.removeAllActivities();
						mTabSpec = tabHost.newTabSpec("maplistview");
						mTabSpec.setIndicator("maplistview");
						mTabSpec.setContent(new Intent(getApplicationContext(), MapListView.class));
						tabHost.addTab(mTabSpec);
					}
				} else if (task == 2) {// 주소록 목록
					setCallList();
				} else if (task == 3) { // 주소록
					setPhoneView();
					setPortrait();
				} else if (task == 4) { // 탭 모두 제거
					mTabSpec = null;
					tabHost.clearAllTabs();
					tabHost.destroyDrawingCache();
					mActivityManager.removeAllActivities();
				}
			}
		};

		registerAppReceiver(mapReceiver, filter);

		/*
		 * 전달받은 전화번호로 메세지 화면을 띄움.
		 */
		IntentFilter msgFilter = new IntentFilter(ACTION_MSG);

		addMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The number is kept in a field because addMessage reads it from there. If the
				// message tab is already current, addMessage does nothing, so the new number is
				// not passed on.
				phoneNumber = intent.getStringExtra("phonenumber");

				addMessage();
			}
		};

		registerAppReceiver(addMessageReceiver, msgFilter);
		// Reply action for the message-screen check: hasContent says whether unsent text exists,
		// and step carries the footer button id the user pressed.
		String ACTION_MSG_STATE = "Pack.Smart002.ACTION.MSGRETURN";
		
		
		/*
		 * 메세지 전송중인데 다른 메뉴로 이동했을때.
		 */
		IntentFilter mFilter = new IntentFilter(ACTION_MSG_STATE);
		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				boolean state = intent.getBooleanExtra("hasContent", false);

				// With content present, the user must confirm before leaving. Cancel keeps the
				// message screen.
				if (state) {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainMenu.this);
					mBuilder.setTitle(getString(R.string.app_name));
					mBuilder.setMessage(getString(R.string.ENTERD_MSG_DELETE_MSG));
					mBuilder.setNegativeButton(getString(R.string.CANCLE_MSG), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					// There is no case for the message button here. A step equal to ibmessage or
					// an unknown id shows a dialog with only the cancel button.
					switch (intent.getIntExtra("step", 0)) {
					case R.id.ibcontactslist1:
						mBuilder.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setPhoneView();
								setPortrait();
							}
						});
						break;
					case R.id.ibdialer:
						mBuilder.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setDialer();
							}
						});
						break;
					case R.id.ibcalendar:
						mBuilder.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setCalendar();
							}
						});
						break;
					case R.id.ibmembership:
						mBuilder.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setMembership();
							}
						});
						break;
					default:
						break;
					}

					mBuilder.show();
				} else {
					// Without content, the switch happens at once. The ibmessage case calls
					// setMessage, which returns early while currentStep is still MESSAGE.
					switch (intent.getIntExtra("step", 0)) {
					case R.id.ibcontactslist1:
						setPhoneView();
						setPortrait();
						break;
					case R.id.ibdialer:
						setDialer();
						break;
					case R.id.ibmessage:
						setMessage();
						break;
					case R.id.ibcalendar:
						setCalendar();
						break;
					case R.id.ibmembership:
						setMembership();
						break;
					default:
						break;
					}
				}
			}
		};

		registerAppReceiver(msgReceiver, mFilter);
		
		
		/*
		 * my menu 화면 처리용.
		 */
		IntentFilter myMenuFilter = new IntentFilter(ACTION_MYMENU);
		myMenuReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int task = intent.getIntExtra("MainMenu",0);
				
				// Task 1 empties the host and sets currentStep to MEMBERSHIPSERVICE (6). Because 6
				// differs from MEMBERSHIP (3), a later task 2 passes setMembership's guard and
				// re-adds the my menu tab. Without that step change, the call would be skipped as
				// a repeat.
				if( task == 1) {
					if (tabHost.getChildCount() != 0) {
						mTabSpec = null;
						tabHost.clearAllTabs();
						tabHost.destroyDrawingCache();
						mActivityManager.removeAllActivities();
						currentStep=MEMBERSHIPSERVICE;
					}
				} else if( task == 2){
					setMembership();
				}
				
			}			
		};		
		registerAppReceiver(myMenuReceiver, myMenuFilter);
	}

	/*
	 * 하단 메뉴 버튼 클릭 처리. 메세지 화면에서는 작성 중인 내용 확인을 요청함.
	 */
	private View.OnClickListener menuButtonClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Outside the message screen, a press switches directly; the contacts button also
				// locks portrait, although setPhoneView already does so for its two handled
				// preference values.
				if(currentStep != MESSAGE){
					switch (v.getId()) {
					case R.id.ibcontactslist1:
						setPhoneView();
						setPortrait();
						break;
					case R.id.ibdialer:
						setDialer();
						break;
					case R.id.ibmessage:
						setMessage();
						break;
					case R.id.ibcalendar:
						setCalendar();
						break;
					case R.id.ibmembership:
						setMembership();
						break;
					default:
						break;
					}
				} else {
					// On the message screen, navigation is deferred: the pressed button id goes
					// out in an ACTION_MSG_CHECK broadcast, and msgReceiver performs the switch
					// when the matching reply arrives. Pressing message again sends nothing.
					if ( v.getId() != R.id.ibmessage ){
						Intent mIntent = new Intent(ACTION_MSG_CHECK);
						mIntent.putExtra("hasContent", 1);
						mIntent.putExtra("step" , v.getId());
						sendBroadcast(mIntent);
					}
				}
			}
		};
	}

	/*
	 * 전달받은 값에 따라 footer 표시 여부를 변경함.
	 */
	private void registerVisible() {
		IntentFilter visibleFilter = new IntentFilter(ACTION_VISIBLE);
		visibleReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int menuVisible = intent.getIntExtra("menuVisible", 0);
				// The extra is passed straight to setVisibility, so senders must use View.VISIBLE,
				// INVISIBLE or GONE; a missing extra reads as 0, which is View.VISIBLE.
				findViewById(R.id.llfooter).setVisibility(menuVisible);
			}
		};
		registerAppReceiver(visibleReceiver, visibleFilter);
	}
	
	private void registerRedraw() {
		IntentFilter redrawFilter = new IntentFilter(ACTION_REDRAW);
		redrawReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rebuilds the whole screen by finishing and relaunching with the same intent, so
				// layout, tabs and receivers are created again from onCreate.
				finish();
				startActivity(getIntent());
			}
		};
		registerAppReceiver(redrawReceiver, redrawFilter);
	}

	private boolean mMemoMode;

	private void registerMemo() {
		IntentFilter memoFilter = new IntentFilter(ACTION_MEMO);
		memoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Memo mode is stored and the screen is locked to portrait whichever value
				// arrives.
				mMemoMode = intent.getBooleanExtra("memo", false);
				setPortrait();
			}
		};
		registerAppReceiver(memoReceiver, memoFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, receivers are registered as not exported, so broadcasts from other apps are
		// not delivered to them; older versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/*
	 * 여기서 부턴 메뉴의 클릭을 처리하는 함수들.
	 */
	public void setMessage() {
		// The guard keeps a press on the current screen from rebuilding its tab.
		if (globalLock == 0 && currentStep != MESSAGE) {
			// Highlighting must change before currentStep is updated, because buttonRelease reads
			// the old step to know which button to clear.
			buttonImageChange(R.id.ibmessage);
			if (tabHost.getChildCount() != 0) {
				clearTab();
			}

			mTabSpec = tabHost.newTabSpec("smartmsg");
			mTabSpec.setIndicator("smartmsg");
			mTabSpec.setContent(new Intent(getApplicationContext(), MessageMainActivity.class));
			tabHost.addTab(mTabSpec);
			currentStep = MESSAGE;
			// Message is the only screen left free to rotate; onConfigurationChanged then manages
			// the footer.
			setFree();
		}
	}

	public void setDialer() {
		if (globalLock == 0 && currentStep != DIALER) {
			buttonImageChange(R.id.ibdialer);
			if (tabHost.getChildCount() != 0) {
				clearTab();
			}

			mTabSpec = tabHost.newTabSpec("smartdial");
			mTabSpec.setIndicator("smartdial");
			mTabSpec.setContent(new Intent(getApplicationContext(), SmartDial.class));
			tabHost.addTab(mTabSpec);
			currentStep = DIALER;
			setPortrait();

		}
	}

	public void setMembership() {
		if (globalLock == 0 && currentStep != MEMBERSHIP) {
			buttonImageChange(R.id.ibmembership);
			if (tabHost.getChildCount() != 0) {
				clearTab();
			}

			mTabSpec = tabHost.newTabSpec("membership");
			mTabSpec.setIndicator("membership");
			mTabSpec.setContent(new Intent(getApplicationContext(), MyMenu.class));

			tabHost.addTab(mTabSpec);
			currentStep = MEMBERSHIP;
			setPortrait();
		}
	}

	public void setCalendar() {
		if (globalLock == 0 && currentStep != CALENDAR_LIST) {
			buttonImageChange(R.id.ibcalendar);
			if (tabHost.getChildCount() != 0) {
				clearTab();
			}

			mTabSpec = null;
			mTabSpec = tabHost.newTabSpec("calendar");
			mTabSpec.setIndicator("calendar");
			mTabSpec.setContent(new Intent(getApplicationContext(), CallList.class));
			tabHost.addTab(mTabSpec);
			currentStep = CALENDAR_LIST;
			setPortrait();
		}
	}

	public void setPhoneView() {
		// The stored phoneview value chooses the screen: 0 opens the map list and 1 the address
		// list; any other value leaves the screen unchanged. Because both branches require
		// currentStep to differ from MAP_VIEW, pressing contacts while either of these screens is
		// shown does nothing; switching between them is done through ACTION_MAP tasks.
		pref = getSharedPreferences("state", MODE_PRIVATE);
		int state = pref.getInt("phoneview", 0);
		if (state == 0) {// 0 이면 지도
			if (currentStep != MAP_VIEW) {
				buttonImageChange(R.id.ibcontactslist1);
				setMapView();
				setPortrait();
			}
		} else if (state == 1) {// 1 이면 주소록
			if (currentStep != MAP_VIEW) {
				buttonImageChange(R.id.ibcontactslist1);
				setCallList();
				setPortrait();
			}
		}
	}

	public void addMessage() {
		if (globalLock == 0 && currentStep != MESSAGE) {
			buttonImageChange(R.id.ibmessage);
			if (tabHost.getChildCount() != 0) {
				clearTab();
			}

			mTabSpec = null;
			mTabSpec = tabHost.newTabSpec("smartmsg");
			mTabSpec.setIndicator("smartmsg");
			// Same as setMessage, but the stored phoneNumber is passed as the phonenumber extra,
			// which may be null if no number has been received yet.
			mTabSpec.setContent(new Intent(getApplicationContext(), MessageMainActivity.class).putExtra("phonenumber",
					phoneNumber));
			tabHost.addTab(mTabSpec);
			currentStep = MESSAGE;
			setFree();
		}
	}

	public void clearTab() {

		// Besides removing the tab, the local activity manager drops its child activities, so the
		// previous screen does not keep running behind the new one.
		tabHost.clearAllTabs();
		tabHost.destroyDrawingCache();
		mActivityManager.removeAllActivities();
	}

	/**
	 * Has no globalLock, currentStep or highlight checks, so ACTION_MAP task 2 can always replace
	 * the host content; it records MAP_VIEW, as the map does.
	 */
	public void setCallList() {

		if (tabHost.getChildCount() != 0) {
			clearTab();
		}

		mTabSpec = null;
		mTabSpec = tabHost.newTabSpec("addresslist");
		mTabSpec.setIndicator("addresslist");
		mTabSpec.setContent(new Intent(getApplicationContext(), AddressList.class));
		tabHost.addTab(mTabSpec);
		currentStep = MAP_VIEW;
	}

	/**
	 * Has no guard, like setCallList; callers such as setPhoneView do the checking and
	 * highlighting themselves.
	 */
	public void setMapView() {

		if (tabHost.getChildCount() != 0) {
			clearTab();
		}

		mTabSpec = null;
		mTabSpec = tabHost.newTabSpec("maplistview");
		mTabSpec.setIndicator("maplistview");
		mTabSpec.setContent(new Intent(getApplicationContext(), MapListView.class));
		tabHost.addTab(mTabSpec);
		currentStep = MAP_VIEW;
	}

	private void init() {

		callMenu = (ImageButton) findViewById(R.id.ibdialer);
		sendMsg = (ImageButton) findViewById(R.id.ibmessage);
		addressList1 = (ImageButton) findViewById(R.id.ibcontactslist1);
		membership = (ImageButton) findViewById(R.id.ibmembership);
		calendarList = (ImageButton) findViewById(R.id.ibcalendar);

		// Any exception while reading the biz class type is swallowed and neither image set is
		// applied, leaving the layout's default button images. isBiz becomes true only when the
		// stored value equals "biz"; StringUtils.equals also accepts null, which counts as
		// personal.
		try {
			String biz = BizDbManager.getCurrentBizClassType(this);
			isBiz = StringUtils.equals("biz", biz);
			if(isBiz){
				setBizMenuImage();
			} else {
				setPrivateMenuImage();
			}
		}catch(Exception e){
		}
	}

	private boolean isBiz;
	/**
	 * Personal layout: hides the biz button, shows the message button, and draws each icon as a
	 * pressed/normal selector background with no separate foreground image.
	 */
	private void setPrivateMenuImage() {
		((ImageButton)findViewById(R.id.ibbiz002)).setVisibility(View.GONE);
		sendMsg.setVisibility(View.VISIBLE);
		addressList1.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this, R.drawable.softkey_contact,
				R.drawable.softkey_contact_press, R.drawable.softkey_contact_press, 0));
		addressList1.setImageDrawable(null);
		sendMsg.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this, R.drawable.softkey_msg,
				R.drawable.softkey_msg_press, R.drawable.softkey_msg_press, 0));
		sendMsg.setImageDrawable(null);
		callMenu.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this, R.drawable.softkey_dialer,
				R.drawable.softkey_dialer_press, R.drawable.softkey_dialer_press, 0));
		callMenu.setImageDrawable(null);
		membership.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this, R.drawable.softkey_mymenu,
				R.drawable.softkey_mymenu_press, R.drawable.softkey_mymenu_press, 0));
		membership.setImageDrawable(null);
		calendarList.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this, R.drawable.softkey_history,
				R.drawable.softkey_history_press, R.drawable.softkey_history_press, 0));
		calendarList.setImageDrawable(null);
	}

	/**
	 * Biz layout: shows the biz button, hides the message button, and splits each remaining button
	 * into a shared selector background plus its own icon selector as the foreground image.
	 */
	private void setBizMenuImage(){
		// 비즈 버튼 표시
		((ImageButton)findViewById(R.id.ibbiz002)).setVisibility(View.VISIBLE);
		((ImageButton)findViewById(R.id.ibbiz002)).setBackgroundResource(R.drawable.biz_softkey_01_bg);
		((ImageButton)findViewById(R.id.ibbiz002)).setImageResource(R.drawable.biz_softkey);

		// 메세지 버튼 숨김
		addressList1.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this,
				R.drawable.biz_softkey_02_bg, R.drawable.biz_softkey_02_bg_press, R.drawable.biz_softkey_02_bg_press, 0, R.drawable.biz_softkey_02_bg_disable));
		sendMsg.setVisibility(View.GONE);

		callMenu.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this, R.drawable.biz_softkey_02_bg,
				R.drawable.biz_softkey_02_bg_press, R.drawable.biz_softkey_02_bg_press, 0));
		membership.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this, R.drawable.biz_softkey_02_bg,
				R.drawable.biz_softkey_02_bg_press, R.drawable.biz_softkey_02_bg_press, 0));
		calendarList.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this,
				R.drawable.biz_softkey_02_bg, R.drawable.biz_softkey_02_bg_press, R.drawable.biz_softkey_02_bg_press, 0));
		addressList1.setImageDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this,
				R.drawable.biz_softkey_contact, R.drawable.biz_softkey_contact_press,
				R.drawable.biz_softkey_contact_press, 0));
		calendarList.setImageDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this,
				R.drawable.biz_softkey_history, R.drawable.biz_softkey_history_press, 0,
				R.drawable.biz_softkey_history_press));
		callMenu.setImageDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this,
				R.drawable.biz_softkey_dialer, R.drawable.biz_softkey_dialer_press,
				R.drawable.biz_softkey_dialer_press, 0));
		membership.setImageDrawable(DrawableUtils.buildSelectorDrawables(MainMenu.this,
				R.drawable.biz_softkey_mymenu, R.drawable.biz_softkey_mymenu_press, R.drawable.biz_softkey_mymenu,
				0));
	}

	private void initTabs() {

		tabHost = getTabHost();
		mActivityManager = getLocalActivityManager();
		// setup with the local activity manager is required before tabs whose content is an Intent
		// can be added; the first screen is then chosen from the stored contacts preference.
		tabHost.setup(mActivityManager);
		tabHost.setOnTabChangedListener(this);
		setPhoneView();
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	/**
	 * Does nothing while globalLock is non-zero. Otherwise it clears the button for the current
	 * step and selects the one for buttonID. For example, moving from dialer (step 4) to calendar
	 * clears callMenu and then selects calendarList.
	 */
	private void buttonImageChange(int buttonID) {

		if (globalLock == 0) {

			buttonRelease();
			// 선택된 버튼 id로 체크
			switch (buttonID) {
			case R.id.ibcontactslist1:
				addressList1.setSelected(true);
				break;
			case R.id.ibcalendar:
				calendarList.setSelected(true);
				break;
			case R.id.ibdialer:
				callMenu.setSelected(true);
				break;
			case R.id.ibmessage:
				sendMsg.setSelected(true);
				break;
			case R.id.ibmembership:
				membership.setSelected(true);
				break;
			default:
				break;
			}
		}
	}

	private void buttonRelease() {

		// Maps the still-current step back to its button. Steps with no case here, such as -1 at
		// startup or MEMBERSHIPSERVICE, clear nothing.
		switch (currentStep) {
		// 기존 선택된 이미지 index로 체크
		case MAP_VIEW:
			addressList1.setSelected(false);
			break;
		case CONTACTS_LIST:
			addressList1.setSelected(false);
			break;
		case CALENDAR_LIST:
			calendarList.setSelected(false);
			break;
		case MEMBERSHIP:
			membership.setSelected(false);
			break;
		case DIALER:
			callMenu.setSelected(false);
			break;
		case MESSAGE:
			sendMsg.setSelected(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// The phone number manager's list is cleared whenever the activity leaves the foreground.
		manager.clearList();
		super.onPause();
	}
}
