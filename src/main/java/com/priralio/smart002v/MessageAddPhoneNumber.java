/*
 * Lets the user type or pick a single phone number and returns it to the calling activity as the
 * "contactNumber" result extra. onCreate posts a delayed loading dialog and starts a background
 * thread that builds the suggestion list from PhoneNumberManager. When the list is ready, UI work
 * is posted to the main thread to wire listeners and the adapter, dismiss the dialog and raise the
 * keyboard. A text watcher keeps the field beginning with "002" by reverting any other edit. The
 * Enter key, a suggestion tap and clickDone each finish with the current or chosen number.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartatro.android.RecycleUtils;
import com.gartatro.android.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageAddPhoneNumber extends Activity 
{
	/**
	 * Suggestion rows, each a map with "number" and "name" keys; written by the loader thread
	 * before the UI runnable reads it.
	 */
	private List<Map<String, String>> phoneNumberList;
	private PhoneNumberManager manager;
	private Dialog mDialog;
    protected static final int SHOW_DIALOG = 0;
    protected static final int DISMISS_DIALOG = 1;
    protected static final int SHOW_KEYBOARD = 3;
    /**
     * Minimum gap in milliseconds between warning toasts; with a toast at 10000, the next can
     * appear only after 12000.
     */
    protected static final long TOAST_COOLTIME = 2000;
    protected long mLastToastTime;
    /*
	 * Message
	 */
    private Handler mHandler = new Handler() { 
        
        @Override 
        public void handleMessage(Message msg) { 
            switch(msg.what){ 
                case SHOW_DIALOG: 
                    showDialog(SHOW_DIALOG); 
                    break; 
                case DISMISS_DIALOG:
                    // The dialog is created only when SHOW_DIALOG runs, so if loading finishes
                    // within the 200 ms delay the pending show is cancelled instead and the dialog
                    // never appears.
                    if(mDialog == null) {                    	
                    	removeMessages(SHOW_DIALOG);                    	
                    }
                    else    	
                    	mDialog.dismiss(); 
                    break;
				case SHOW_KEYBOARD:
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
					imm.showSoftInput(findViewById(R.id.phoneNumber), InputMethodManager.SHOW_IMPLICIT);
				    break;
            } 
        } 
    };
    
    Thread initThread;
	
    @Override
    public void onCreate(Bundle bundle)
    {
		super.onCreate(bundle);
        setContentView(R.layout.message_add_phone_number);
        
        // Shown after a short delay so fast loads skip the dialog entirely; the matching
        // DISMISS_DIALOG comes from onUiThread.
        mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, 200);        
        if(initThread != null && initThread.isAlive()) { 
        	initThread.interrupt();
        	initThread = null;
        }
        initThread = new Thread(init);
        initThread.start();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {  
    	mDialog = SmartLoad.show(this);
    	
    	return mDialog;
   	}
    
    @Override
    protected void onDestroy() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewUnbindHelper.unbindReferences(this, R.layout.message_add_phone_number);
		}
		else {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}
		// Cleanup runs before super.onDestroy so the layout's views are still attached when they
		// are unbound or recycled.
		System.gc();
		super.onDestroy();
	}
    
    private Runnable init = new Runnable() {
		
		public void run() {
			initPhoneNumber();
			
			onUiThread();
		}
	};
	
	/**
	 * Must run after initPhoneNumber because setAdapter reads phoneNumberList; view access is
	 * marshalled to the main thread here.
	 */
	private void onUiThread() {
		runOnUiThread(new Runnable() {
			public void run() {
		        final AutoCompleteTextView phoneNumberView = (AutoCompleteTextView) findViewById(R.id.phoneNumber);
		        // Puts the cursor after any preset text so typing appends.
		        phoneNumberView.setSelection(phoneNumberView.getText().length());
		        
		        phoneNumberView.setOnKeyListener(new View.OnKeyListener() {					
   					@Override
   					public boolean onKey(View v, int keyCode, KeyEvent evt) {
   						boolean bResult = false;
   						
   						// Acting only on ACTION_DOWN keeps one key press from submitting twice.
   						if(keyCode == KeyEvent.KEYCODE_ENTER && evt.getAction() == KeyEvent.ACTION_DOWN) {
   							Intent i = new Intent();
   							i.putExtra("contactNumber", ((AutoCompleteTextView)v).getText().toString());
   							setResult(RESULT_OK, i);
   							finish();
   							
   							bResult = true;
   						}
   						return bResult;
   					}
   				});
		        
		    	setAddTextChangedListener(phoneNumberView);
				
				
				setClickListener(phoneNumberView);
				
				setAdapter(phoneNumberView);
				
				// Dismiss is sent before the keyboard request, and the 100 ms delay gives the
				// dialog time to close before the input method is asked to show.
				mHandler.sendEmptyMessage(DISMISS_DIALOG);
		    	mHandler.sendEmptyMessageDelayed(SHOW_KEYBOARD, 100);
			}
		});
	}
	
	
	
	private void initPhoneNumber() {
		boolean isMms = getIntent().getBooleanExtra("mms", false);
		
		if(isMms)
			phoneNumberList = createMmsPhoneNumberList();
		else
			phoneNumberList = createPhoneNumberList();
	}

	private void setAdapter(final AutoCompleteTextView phoneNumberView) {
		// Maps "number" to text1 and "name" to text2 of the two-line row; setClickListener relies
		// on text1 being the number.
		SimpleAdapter adapter = new SimpleAdapter(this, phoneNumberList, android.R.layout.simple_list_item_2, 
				new String[]{"number", "name"}, 
				new int[]{android.R.id.text1, android.R.id.text2});
		
		phoneNumberView.setAdapter(adapter);
	}

	private void setAddTextChangedListener(final AutoCompleteTextView phoneNumberView) {
		phoneNumberView.addTextChangedListener(new TextWatcher() {
			private String oldString;
			// Set while the watcher itself calls setText, so the nested beforeTextChanged does not
			// overwrite the saved cursorPosition.
			private boolean mAutoRedoMode = false;
			private int cursorPosition;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldString = s.toString();
				
				if (!mAutoRedoMode) {
					// The cursor is never restored into the first three characters; an edit
					// starting at index 1 reverts with the cursor at 3, just after "002".
					if (start >= 3)
						cursorPosition = start;
					else
						cursorPosition = 3; 
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text beginning with "{" is always reverted to its previous value, with no toast
				// and no cursor restore.
				if(s.toString().startsWith("{") == true) {
					mAutoRedoMode = true;
					phoneNumberView.setText(oldString);
					mAutoRedoMode = false;
				} else if(s.toString().startsWith("002") == false) {
			    	
			    	long currentTime = System.currentTimeMillis();			    	
			    	// Throttles the warning so repeated rejected keystrokes show at most one toast
			    	// per TOAST_COOLTIME.
			    	if(mLastToastTime + TOAST_COOLTIME < currentTime) {			    		
			    		ViewUtils.showToast(getApplicationContext(), "002로만 메시지 전송이 가능합니다");
			    		mLastToastTime = System.currentTimeMillis();
			    	}
		    	
					mAutoRedoMode = true;
					phoneNumberView.setText(oldString);
					mAutoRedoMode = false;
					
					phoneNumberView.setSelection(cursorPosition);
				} 								
			}
		});
	}

	private void setClickListener(final AutoCompleteTextView phoneNumberView) {
		phoneNumberView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ViewGroup vg = (ViewGroup)view;
                // Child 0 of the simple_list_item_2 row is text1, which holds the number.
                TextView tv = (TextView)vg.getChildAt(0);
                
    			Intent i = new Intent();
    			i.putExtra("contactNumber", tv.getText());
    			setResult(RESULT_OK, i);
    			finish();
            }
        });
	}
	
	private List<Map<String, String>> createPhoneNumberList() {
		manager = new PhoneNumberManager(this);
		manager.init();
		int size = manager.getSize();
		
		List<Map<String, String>> phoneNumberList = new ArrayList<Map<String, String>>();

		for (int i = 0; i < size; i++) {
			String[] phoneList = manager.getPhoneNumber(i);
			for (String phoneString : phoneList) {
				Map<String, String> map = new ConcurrentHashMap<String, String>();
				// Each entry must contain a comma; only the part before the first comma is kept as
				// the number, so "0021234,x" yields "0021234".
				String phoneNumber = phoneString.substring(0, phoneString.indexOf(','));

				// The display name is looked up by that extracted number rather than taken from
				// the raw entry.
				String name = manager.findName(phoneNumber);

				map.put("number", phoneNumber);

				map.put("name", name);

				phoneNumberList.add(map);
			}
		}

		return phoneNumberList;
	}
	
	/**
	 * Same construction as createPhoneNumberList, but only entries accepted by isJapanOrChina are
	 * kept; the check runs on the raw string before the comma split.
	 */
	private List<Map<String, String>> createMmsPhoneNumberList() {
		manager = new PhoneNumberManager(this);
		manager.init();
		int size = manager.getSize();
		
		List<Map<String, String>> phoneNumberList = new ArrayList<Map<String, String>>();

		for (int i = 0; i < size; i++) {
			String[] phoneList = manager.getPhoneNumber(i);
			for (String phoneString : phoneList) {
				if(isJapanOrChina(phoneString) == true) {				
					Map<String, String> map = new ConcurrentHashMap<String, String>();
					String phoneNumber = phoneString.substring(0, phoneString.indexOf(','));
		
					String name = manager.findName(phoneNumber);
		
					map.put("number", phoneNumber);
		
					map.put("name", name);
		
					phoneNumberList.add(map);
				}
			}
		}

		return phoneNumberList;
	}	
	
	boolean isJapanOrChina(String phoneString) {

		if (phoneString.startsWith("00281") || phoneString.startsWith("00286"))
			return true;

		return false;
	}

    /**
     * Returns whatever is in the field, without the "002" check that only guards edits.
     */
    public void clickDone(View v)
    {
    	final TextView phoneNumberView = (TextView) findViewById(R.id.phoneNumber);
    	
		Intent i = new Intent();
		i.putExtra("contactNumber", phoneNumberView.getText().toString());
		setResult(RESULT_OK, i);
		finish();
    } 
}
