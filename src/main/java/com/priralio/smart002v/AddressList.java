/*
 * Shows the contact list screen. A worker thread builds a PhoneNumberManager and fills
 * addressItemList, then posts init() to the UI thread, which binds the adapter, the buttons, the
 * search box and the keyboard detector. A Handler shows a progress dialog 200 ms after start
 * unless DISMISS_DIALOG arrives first and removes the pending show. addressItemList is shared by
 * the loader, the search box and the adapter. Each rebuild clears it, refills it from mManager and
 * appends one counter row with null fields. After a pause, onResume reloads on a new thread that
 * first waits for the initial load, while VersionNotice's own thread may check the app version and
 * lead to the notice screen.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatro.android.RecycleUtils;
import com.gartatro.android.SoftKeyboardDectectorView;
import com.gartatro.android.SystemUtils;
import com.gartatro.android.VersionCheckUtils;
import com.priralio.smart002v.notice.Notice;
import com.priralio.smart002v.notice.NoticeManager;
import com.priralio.smart002v.version.data.VersionAlert;
import com.priralio.smart002v.version.data.VersionInfoData;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;

public class AddressList extends Activity {
	/**
	 * Broadcast action sent by the map button in init().
	 */
	public static final String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
	public static final String ACTION_MSG = "Pack.Smart002.ACTION.MSG";

	/**
	 * The adapter wraps this list object itself, so rebuilds change it in place rather than
	 * replacing it, and after each rebuild its last element is the counter row.
	 */
	ArrayList<AddressItem> addressItemList;	// phone number manager 와 연결됨
	AddressItem addressItem;	// phone number manager 와 연결됨
	Dialog progressDialog;
	
	
	PhoneNumberManager mManager;
	ListAdapter mAdapter;
	
	ImageButton addContact;
	ImageButton toggleMapView;
	
	View footer;
	
	TextView counter;
	
	EditText searchText;


	Timer mTimer;
	
	Thread mLoadThread;
	
	ListView mainList;

	VersionInfoData appVersion;
	
	/**
	 * Set by onPause. onResume reloads only when it is set, and the version check thread runs only
	 * while it is clear.
	 */
	boolean paused = false;

	/**
	 * Back is consumed and opens a quit dialog instead of closing the screen; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean state = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder mDialog = new AlertDialog.Builder(AddressList.this);
			mDialog.setTitle(getString(R.string.app_name));
			mDialog.setMessage(getString(R.string.QUIT_MSG));
			mDialog.setPositiveButton(getString(R.string.EXIT_TITLE_MSG), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AddressList.this.finish();
					// Below Android M, confirming also ends the whole process right after
					// finish().
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
			mDialog.setNegativeButton(getString(R.string.EXIT_TITLE_NO_MSG), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			mDialog.show();
			
			state = true;
		}else {
			state = super.onKeyDown(keyCode, event);
		}
		
		return state;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresslist_hd);

		// The dialog is delayed 200 ms so that a fast load can cancel it: DISMISS_DIALOG removes
		// this pending SHOW_DIALOG before it fires.
		mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, 200);
		// Loading runs off the UI thread, and the thread is kept so a later reload can join it.
		mLoadThread = new Thread(loadAddressListContent);
		mLoadThread.start();
		VersionNotice();
		
	}
	
	Toast mToast = null;
	
	protected static final int SHOW_DIALOG = 1;
	protected static final int DISMISS_DIALOG = 2;
	
	/**
	 * Created while the activity is built on the UI thread, so its dialog and view work runs
	 * there.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {               
	        case DISMISS_DIALOG:
				// Dropping a still-pending SHOW_DIALOG keeps the dialog from appearing after
				// loading has finished; the empty placeholder view is hidden as well.
				removeMessages(SHOW_DIALOG);
				if(progressDialog != null)	progressDialog.dismiss();
				View vEmpty = findViewById(R.id.empty);
				if(vEmpty != null)	vEmpty.setVisibility(View.GONE);
	            break;
	         
	        case SHOW_DIALOG:
	        	// Id 0 is the only id onCreateDialog handles.
	        	showDialog(0);
	        	
	            break;
	        }
	    }
	}; 

	/**
	 * UI-thread step of the first load: builds the views around the already filled list, then
	 * dismisses the progress dialog.
	 */
	private Runnable AddressListContent = new Runnable(){
        public void run(){
    		/** UI 초기화 */
    			init();
    			mHandler.sendEmptyMessage(DISMISS_DIALOG);
        }
    };
    
	/**
	 * Worker step of the first load: builds and initialises the manager, fills a fresh list, then
	 * hands off to the UI thread. init() must come after this, because the adapter wraps this
	 * list.
	 */
	private Runnable loadAddressListContent = new Runnable(){
        public void run(){
    		mManager = new PhoneNumberManager(getApplicationContext());
    		mManager.init();
    		addressItemList = new ArrayList<AddressItem>();

    		setAddressItem();
    		
    		AddressListLoadMethod();
        }
    };
    

	/**
	 * UI-thread step of a reload: refills the shared list in place so the existing adapter only
	 * needs notifying.
	 */
	private Runnable ReAddressListContent = new Runnable(){
        public void run(){
    		/** UI 초기화 */
			setAddressItem();
			mAdapter.notifyDataSetChanged();
			mHandler.sendEmptyMessage(DISMISS_DIALOG);
        }
    };
    
	/**
	 * Reloads manager data on a worker thread once the first load is done (it makes the manager,
	 * and posts the adapter's setup first); list and adapter updates are posted to the UI thread.
	 */
	private Runnable ReloadAddressListContent = new Runnable(){
        public void run(){
    		try {
    			// An interrupted wait is ignored and the reload goes ahead.
    			mLoadThread.join();
    		} catch (InterruptedException e) {
    		}
    		mManager.init();
    		
    		ReAddressListLoadMethod();
        }
    };

    
	/**
	 * For id 0 this builds a non-cancelable, untitled dialog showing the progress layout; any
	 * other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
			case 0:
				progressDialog = new Dialog(this);
				progressDialog.getWindow().setGravity(Gravity.CENTER);
				progressDialog.setCancelable(false);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.progressimagemain);
		        return progressDialog;
			default:
				return null;
		 }
	 }
	    
	
	private void AddressListLoadMethod() {
		runOnUiThread(AddressListContent);
	}
	
	/** Method To Reload image & text */
	private void ReAddressListLoadMethod() {
        runOnUiThread(ReAddressListContent);
	}
	
	/**
	 * The alert runs on the UI thread, and the listener fires when the alert is cancelled.
	 */
	private void showVersionAlert(String type, DialogInterface.OnCancelListener listener) {
		Runnable completionAlert = new VersionAlert(this, "", type, "", listener);
		runOnUiThread(completionAlert);
	}
	
	/**
	 * A background thread decides whether to check the version, and this main-looper handler
	 * reacts to what 0 only: it shows a version alert or opens the notice screen.
	 */
	public void VersionNotice() {
		final Handler result = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				
				if(msg.what==0) {
					SharedPreferences pref = getSharedPreferences("appStart", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// With an active update (status "Y"), the notice screen opens only once the
					// version alert is cancelled; otherwise it opens here at once.
					if((appVersion != null) && StringUtils.equals(appVersion.getStatus(), "Y")) {
						
						String newVersion = appVersion.getNewVersion();
						String type = appVersion.getType();
						String appUrl = appVersion.getUrl();
						
						DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
		            		@Override
		            		public void onCancel(DialogInterface dialog) {
		            			
		            			SharedPreferences pref = getSharedPreferences("noticeNever", MODE_PRIVATE);
		            		
			            			// The notice screen opens only when notice info loads and the
			            			// noticeNever "state" is not "seen".
			            			if(NoticeManager.loadNoticeInfo(AddressList.this)!=null && StringUtils.equals(pref.getString("state", null), "seen") == false) {
		            				Intent it = new Intent(AddressList.this, Notice.class);
		            				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            				startActivity(it);
								}	
		            		}
		            	};
		            	
		              	
		              	showVersionAlert(appVersion.getType(), listener);
					
					} else {
						SharedPreferences pref1 = getSharedPreferences("noticeNever", MODE_PRIVATE);
						
						if(NoticeManager.loadNoticeInfo(AddressList.this)!=null && StringUtils.equals(pref1.getString("state", null), "seen") == false) {
							NoticeManager.loadNoticeInfo(AddressList.this);
							Intent it = new Intent(AddressList.this, Notice.class);
		            		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            		startActivity(it);
						}
						
					}
					
				}
				else if(msg.what == -1) 				{
					
				}
				else		{	}
					
				super.handleMessage(msg);
			}
		};
		
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The check needs the screen not yet paused and a working network.
				if ((paused == false) && SystemUtils.checkNetworkState(AddressList.this.getApplicationContext()) ) {

				
                	SharedPreferences pref = getSharedPreferences("appStart",MODE_PRIVATE); 
	        		SharedPreferences.Editor editor = pref.edit(); 
	        		
	        		
	        		// The appStart flag "true" must be 1, and it is reset to 0 before checking, so
	        		// one flagged start leads to at most one version check.
	        		if(1==pref.getInt("true", -1)) {
	        		
	        			editor.putInt("true", 0);
	                    editor.commit(); 
						Context context = getApplicationContext();
	
						
						// appVersion is written on this thread and read by the handler after
						// message 0 is delivered.
						appVersion = VersionCheckUtils.versionCheck(context);
						
						result.sendEmptyMessage(0);
						
	        		} else {
	        			result.sendEmptyMessageAtTime(1, 100);
	        		}
				}
				
			}
		});
		
		thread.start();
    }


	/**
	 * In portrait this first broadcasts that the menu should be visible, then hides the keyboard
	 * for the focused view. Any exception, such as when no view has focus, is swallowed.
	 */
	public void killSoftKeyboard(){

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			Intent it = new Intent("com.priralio.smart002v.shown");
			it.putExtra("menuVisible", View.VISIBLE);
			sendBroadcast(it);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e) {}
	}
	
	/**
	 * Must run on the UI thread after the list is filled.
	 */
	public void init(){
		
		mainList = (ListView)findViewById(R.id.lvcontactlist);
		mAdapter = new ListAdapter(this, R.layout.addresslistrow, addressItemList);
		
		mainList.setAdapter(mAdapter);
		mainList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The appended counter row (null rowID) is no contact and opens nothing.
				if(addressItemList.get(position).rowID == null)	return;
				Intent intent = new Intent(getApplicationContext(), AddressViewer.class);
				// rowID is parsed as a decimal int for AddressViewer; for example "42" is sent as
				// the extra rowID 42.
				int value = Integer.parseInt(addressItemList.get(position).rowID);
				intent.putExtra("rowID", value);
				startActivity(intent);
			}
		});
		
		/** 연락처 추가 버튼 */
	    addContact = (ImageButton)findViewById(R.id.ibaddcont);
		addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One Toast is reused, so repeated taps update its text instead of stacking new
				// toasts.
				if (mToast == null) {
					mToast = Toast.makeText(AddressList.this, 
							getString(R.string.INTERNATIONAL_PHONE_NUMBER_ONLY), Toast.LENGTH_SHORT);
				} 
				else {
					mToast.setText(getString(R.string.INTERNATIONAL_PHONE_NUMBER_ONLY));
				}
				mToast.show();
				// Opens the system insert screen for a new contact after the toast.
				Intent addIntent = new Intent(Intent.ACTION_INSERT);
				addIntent.setType("vnd.android.cursor.dir/contact");
				startActivity(addIntent);
			}
		});
		/** 지도보기 버튼 */
	    toggleMapView = (ImageButton)findViewById(R.id.ibtogglemapview);
	    toggleMapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores phoneview 0 in the "state" prefs and hides the keyboard, then broadcasts
				// ACTION_MAP with MainMenu 1.
				SharedPreferences prefs = getSharedPreferences("state", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("phoneview", 0);
				editor.commit();
				
				Intent intent = new Intent(AddressList.ACTION_MAP);
				intent.putExtra("MainMenu", 1);
				killSoftKeyboard();
				sendBroadcast(intent);
			}
		});
		
		searchText = (EditText)findViewById(R.id.etsearchtext);
		searchText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String searchName = searchText.getText().toString();

				// An empty box restores the full list; any other text filters it by name.
				if(searchName.length() == 0)
					InitList();
				else
					searchFriend(searchName);
				
			}
		});
		SoftKeyboardDectectorView softKeyboardDetector = new SoftKeyboardDectectorView(this);
		// A full-screen detector view is added on top so it can tell when the
		// soft keyboard shows or hides.
		addContentView(softKeyboardDetector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// When the keyboard shows, the menu is told GONE. When it hides, VISIBLE is sent only in
		// portrait, matching killSoftKeyboard.
		softKeyboardDetector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
			
			@Override
			public void onShowSoftKeyboard() {
				Log.i("", " onShowSoftKeyboard ::: ");
				Intent it = new Intent("com.priralio.smart002v.shown");
				it.putExtra("menuVisible", View.GONE);
				sendBroadcast(it);
			}
		});

		softKeyboardDetector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				Log.i("", " onHIdeSoftKeyboard ::: ");

				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					Intent it = new Intent("com.priralio.smart002v.shown");
					it.putExtra("menuVisible", View.VISIBLE);
					sendBroadcast(it);
				}
				
			}
		});
		
	}

	
	/**
	 * Adds one item per manager index, with the flag ID looked up using 48, then the counter row.
	 * For example, 3 contacts give 4 items, the last with rowNumber 3.
	 */
	public void setAddressItem() {
		if(addressItemList.size() != 0)	addressItemList.clear();
		
		for(int i = 0; i < mManager.getSize(); i++) {
			int flagID =  mManager.getFlagID(mManager.getContryFlagFileNameKor(i), 48);
			addressItem = new AddressItem(	mManager.getID(i) ,
											mManager.getName(i), 
											mManager.getPhoneNumber(i),
											flagID,
											i);

			addressItemList.add(addressItem);
		}
		addCounter();
	}
	
	/**
	 * Used when the search box becomes empty; the adapter must already exist.
	 */
	public void InitList() {
		setAddressItem();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps only names that searchName matches, but stores each with its index in the full manager
	 * list. For example, matches at 0 and 5 give rowNumbers 0 and 5, then a counter row with
	 * rowNumber 2.
	 */
	public void searchFriend(String _FriendName) {
		if(addressItemList.size() != 0)	addressItemList.clear();
		for(int i = 0; i < mManager.getSize();  i++) {
			if(mManager.searchName(_FriendName, mManager.getName(i))) {
				int flagID =  mManager.getFlagID(mManager.getContryFlagFileNameKor(i), 48);
				addressItem = new AddressItem(	mManager.getID(i) ,
												mManager.getName(i),
												mManager.getPhoneNumber(i),
												flagID,
												i);

				addressItemList.add(addressItem);
			}
		}
		addCounter();
		mAdapter.notifyDataSetChanged();
	}
 
	@Override
	public void onResume() {
		super.onResume();

        // Only after a pause: shows the dialog with the same 200 ms delay and reloads on a fresh
        // thread.
        if (paused) {
    		mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, 200);
    		Thread mThread = new Thread(ReloadAddressListContent);
    		mThread.start();
    		
        }
        
		// Runs on every resume, including the first.
		killSoftKeyboard();   
	}
	
	@Override
	public void onDestroy() {
		// Hiding the keyboard may throw while the screen is closing, so any exception is ignored
		// here.
		try{
			killSoftKeyboard();
		}catch(Exception e) {
		}
		
		// mAdapter is null if init() never ran.
		if (mAdapter != null) {
			mAdapter.recycle();
		}
		
		// From Android M the layout's references are unbound; below it the view tree under the
		// decor view is recycled.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewUnbindHelper.unbindReferences(this, R.layout.addresslist_hd);
		} else {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}
		
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		paused = true;
	    super.onPause();
	}
	
	/**
	 * Appends the counter row: null ID, name and numbers, flag 0, and a rowNumber equal to the
	 * number of items before it.
	 */
	public void addCounter() {
		int count = addressItemList.size();
		addressItemList.add(new AddressItem(null, null, null, 0, count));
	}
	
}
