/*
 * Runs the SMS compose screen: the user picks recipients, types up to 80 KSC5601 bytes of text in
 * a hidden editor, and sends one HTTPS POST per recipient on a background thread. The visible
 * content field only displays text. dummyEdit holds the real input, and its text is copied back
 * into content when the keyboard hides, when the activity resumes in portrait, or when the screen
 * turns to portrait. Recipients live in two parallel lists: numbers and contact ids. Picker
 * activities add to them and a delete activity replaces them, all through onActivityResult. Send
 * results come back through mHandler, and successful sends are recorded in two local databases.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatro.StringUtilsEx;
import com.gartatro.XmlUtils;
import com.gartatro.android.HttpUtils;
import com.gartatro.android.MMSUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.SoftKeyboardDectectorView;
import com.gartatro.android.ViewUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParserException;

public class MessageMainActivity extends Activity{
	/**
	 * The field that actually receives keystrokes; the byte-limit watcher is attached to it, and
	 * the content field only mirrors its text.
	 */
	private EditText dummyEdit;
	private ImageView dummyBox;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver msgReceiver;
	/**
	 * Cursor position in dummyEdit, saved when the keyboard hides, so a common phrase can be
	 * inserted there when the content field has no selection.
	 */
	private int cursorIndex;
	private Activity mActivity;
	private static final int ADD_NUMBER = 4;
	private static final int DELETE_NUMBER = 6;
	private static final int COMMON_PHRASE = 5;
	private static final int DIALOG_LOADING = 0;
	public static final String ACTION_MSG_ORIENTATION = "Pack.Smart002.ACTION.MSG.Orientation";
	public static final String ACTION_KEYBOARD="com.priralio.smart002v.keyboard";
	private Dialog mDialog = null;
	private static final int DIALOG_RECEIVER = 2;
	private static final int OTHER = 3;
	/**
	 * Static, so the 80-byte warning toast is rate-limited across all instances of this screen,
	 * not per instance.
	 */
	private static long mLastToastTime = 0;

	/**
	 * Index-aligned with mContactList: entry i of each describes the same recipient, so both must
	 * always be changed together.
	 */
	ArrayList<String> mNumberList;

	private ArrayList<Integer> mContactList;

	protected static final long TOAST_COOLTIME = 2000;

	protected View mContentView;

	/**
	 * True only while a chosen phrase is copied into dummyEdit, so an over-limit warning uses the
	 * phrase-specific message.
	 */
	private boolean mCommonPhraseMode;
	private PhoneNumberManager mManager;

	// http message
	private static final String SUCCESS = "success";
	/**
	 * The only code the sending thread posts to mHandler; SENDING_SUCCESS and SENDING_FAIL are
	 * handled but never sent by the code here.
	 */
	protected static final int SENDING_RESULT = 0;

	private static final int SENDING_SUCCESS = 1;
	private static final int SENDING_FAIL = 2;
	private static final int SMS_TYPE = 1;
	private static final int SMS_CHARGE = 150;
	private static final int mMessageType = 1;
	private static final int mMessageCharge = 150;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_main_hd_test);

		dummyEdit = (EditText) findViewById(R.id.dummyEdit);
		dummyBox = (ImageView) findViewById(R.id.dummyBox);

        mActivity = this;

        mNumberList = new ArrayList<String>();
        mContactList = new ArrayList<Integer>();
		mManager = new PhoneNumberManager(this);
		mManager.init();
		// A number passed by the caller is added with contact id 0 and is not stripped of
		// non-digit characters, unlike numbers returned from a picker.
		String number = getIntent().getStringExtra("phonenumber");
		if(number != null)
			setContactAndNumber(0, number);

		// The watcher must be attached before any typing, so the counter and the 80-byte limit
		// hold from the first keystroke.
		setCharacterCount();
        //방향전환 되었을때 broadcasting 받아서 landscape 보여주기
		IntentFilter msgFilter = new IntentFilter(ACTION_MSG_ORIENTATION);
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the extra is treated as portrait and hides the landscape
				// panel.
				int orientation = intent.getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
				if(orientation == Configuration.ORIENTATION_LANDSCAPE){
					dummyEdit.setVisibility(View.VISIBLE);
					dummyEdit.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(dummyEdit, InputMethodManager.SHOW_FORCED);
					findViewById(R.id.landscape).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.landscape).setVisibility(View.INVISIBLE);
				}
			}
		};
		this.registerReceiver(mReceiver, msgFilter);

		// core 에서 메시지 내용 체크하기 위한 broadcast
		String ACTION_MSG_CHECK = "Pack.Smart002.ACTION.MSGCHECK";
		IntentFilter mFilter = new IntentFilter(ACTION_MSG_CHECK);
		msgReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				// Replies only when the request carries a nonzero hasContent. The reply echoes
				// step and adds hasContent=true only if the content field is non-empty, otherwise
				// the extra is absent.
				int hasContent = intent.getIntExtra("hasContent", 0);
				int step = intent.getIntExtra("step", 0);
				if(hasContent == 0){}
				else{
					String ACTION_MSG_STATE = "Pack.Smart002.ACTION.MSGRETURN";
					Intent data = new Intent(ACTION_MSG_STATE);
					data.putExtra("step", step);
					EditText contentText = (EditText)findViewById(R.id.content);
					String contentString = contentText.getText().toString();
					int count = contentString.length();
					if(count > 0) data.putExtra("hasContent", true);
					sendBroadcast(data);
				}
			}
		};
		this.registerReceiver(msgReceiver, mFilter);


		//soft keyboard control
		SoftKeyboardDectectorView softKeyboardDetector = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDetector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		softKeyboardDetector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
			@Override
			public void onShowSoftKeyboard() {
				Intent intent = new Intent("com.priralio.smart002v.shown");
				intent.putExtra("menuVisible", View.GONE);
				sendBroadcast(intent);
			}
        });
		
        softKeyboardDetector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				// Saved before anything else, because dummyEdit may be hidden next and the
				// position is later used for phrase insertion.
				cursorIndex = dummyEdit.getSelectionStart();

				if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
					dummyEdit.setVisibility(View.GONE);
					dummyBox.setVisibility(View.INVISIBLE);
					visibleSetView(View.VISIBLE);
				}

				EditText contentText = (EditText)findViewById(R.id.content);
				// Copies the edited text into the display field in every orientation, even when
				// the edit views stay visible in landscape.
				contentText.setText(dummyEdit.getText().toString()); //editText

				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					Intent intent = new Intent("com.priralio.smart002v.shown");
					intent.putExtra("menuVisible", View.VISIBLE);
					sendBroadcast(intent);
				}
			}
		});
		EditText contentText = (EditText)findViewById(R.id.content);
		contentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the display field swaps in the hidden editor and forces the keyboard,
				// then tells other components to hide the menu.
				dummyEdit.setVisibility(View.VISIBLE);
				dummyBox.setVisibility(View.VISIBLE);
				dummyEdit.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(dummyEdit, InputMethodManager.SHOW_FORCED);
				visibleSetView(View.GONE);
				Intent intent = new Intent("com.priralio.smart002v.shown");
				intent.putExtra("menuVisible", View.GONE);
				sendBroadcast(intent);
			}
		});

    }// onCreate ends

    /**
     * Truncates toward zero, e.g. 10 dip at density 1.5 gives 15 px, and 7 dip at 1.5 gives 10.5,
     * cast to 10.
     */
    public int convertDIPToPixels(int dip) {
        Context applicationContext = this.getApplicationContext();
        Resources r = applicationContext.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
	}

    /**
     * Toggles the normal compose views. While editing (GONE) the second charge/count pair is shown
     * instead, so the byte counter stays on screen.
     */
    public void visibleSetView(int visibility){
    findViewById(R.id.content).setVisibility(visibility);
    findViewById(R.id.MemoBottomLayout).setVisibility(visibility);
    findViewById(R.id.msgTextImage).setVisibility(visibility);
    findViewById(R.id.msgtextBox).setVisibility(visibility);
    	if(visibility == View.VISIBLE)	{
        	findViewById(R.id.chargeInfoText).setVisibility(visibility);
			findViewById(R.id.countText).setVisibility(visibility);
			findViewById(R.id.chargeInfoText2).setVisibility(View.GONE);
			findViewById(R.id.countText2).setVisibility(View.GONE);
    	} else {
    		findViewById(R.id.chargeInfoText2).setVisibility(View.VISIBLE);
    		findViewById(R.id.countText2).setVisibility(View.VISIBLE);
    		findViewById(R.id.chargeInfoText).setVisibility(View.GONE);
    		findViewById(R.id.countText).setVisibility(View.GONE);
    	}
    }

    @Override
    public void onDestroy() {
    	unregisterReceiver(mReceiver);
    	unregisterReceiver(msgReceiver);

    	// Below API 23 the view tree is recycled recursively; from 23 on a helper unbinds
    	// references for this layout instead.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}else{
    		//마시멜로 예외처리
			ViewUnbindHelper.unbindReferences(MessageMainActivity.this, R.layout.message_main_hd_test);
		}
    	System.gc();
    	super.onDestroy();
    }


    @Override
	protected void onResume(){
    	// Only portrait restores the normal views and copies text back; landscape keeps the editor
    	// as it is.
    	if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT){
		dummyEdit.setVisibility(View.GONE);
		dummyBox.setVisibility(View.INVISIBLE);
		visibleSetView(View.VISIBLE);
		EditText contentText = (EditText)findViewById(R.id.content);
		contentText.setText(dummyEdit.getText().toString()); //editText
    	}
		super.onResume();
	}

    @Override
	protected void onPause(){

    	// hide the soft keyboard when leaving the screen
	  	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    // Uses dummyEdit's window token, since that view is the one that requests the keyboard.
	    imm.hideSoftInputFromWindow(dummyEdit.getWindowToken(),0);
		super.onPause();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	// Landscape shows the editor with a forced keyboard. Portrait copies the text back,
    	// restores the normal views and hides the keyboard.
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			dummyEdit.setVisibility(View.VISIBLE);
			dummyEdit.requestFocus();
			InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(dummyEdit, InputMethodManager.SHOW_FORCED);
			findViewById(R.id.landscape).setVisibility(View.VISIBLE);
		}else{
			dummyEdit.setVisibility(View.GONE);
			dummyBox.setVisibility(View.INVISIBLE);
			visibleSetView(View.VISIBLE);
			EditText contentText = (EditText)findViewById(R.id.content);
			contentText.setText(dummyEdit.getText().toString()); //editText
			findViewById(R.id.landscape).setVisibility(View.INVISIBLE);
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(dummyEdit.getWindowToken(),0);
		}

    }

    public void clickLandscape(View v){
    	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
         imm.showSoftInput(findViewById(R.id.dummyEdit), InputMethodManager.SHOW_FORCED);
    }
    /**
     * The watched field is dummyEdit. The limit is counted in KSC5601 bytes, so
     * a Hangul character costs 2 and an ASCII character 1: 40 Hangul characters reach 80 exactly.
     */
    void setCharacterCount() {
		final EditText editText = (EditText)findViewById(R.id.dummyEdit);
		final TextView countView = (TextView)findViewById(R.id.countText);
		final TextView countView2 = (TextView)findViewById(R.id.countText2);
		editText.addTextChangedListener(new TextWatcher(){
			private String oldString;
			private int cursorPosition;
			private boolean mAutoRedoMode;
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// An edit that pushes the text past 80 bytes is undone by restoring the text
					// saved in beforeTextChanged. For example, adding one ASCII letter to 80 bytes
					// of text gives 81 and is rolled back.
					if(s.toString().getBytes("KSC5601").length > 80) {
						long currentTime = System.currentTimeMillis();
						// With a 2000 ms cooldown, a toast at time T blocks further toasts until
						// T+2000 has passed.
						if(mLastToastTime+TOAST_COOLTIME < currentTime){
							if(mCommonPhraseMode){
								ViewUtils.showToast(getApplicationContext(), R.string.alert80phrase);
							}else{
								ViewUtils.showToast(getApplicationContext(), R.string.alert80);
							}
							mLastToastTime = currentTime;
						}
						// setText re-enters beforeTextChanged; the flag keeps that nested call
						// from overwriting cursorPosition with 0, so the caret returns to where
						// the rejected edit began.
						mAutoRedoMode = true;
						editText.setText(oldString);
						mAutoRedoMode = false;
						editText.setSelection(cursorPosition);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				TextView landscapeText = (TextView)findViewById(R.id.landscapeText);
				landscapeText.setText(editText.getText().toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldString = s.toString();
				// start is where the pending change begins, which is where the caret belongs after
				// a rollback.
				if(!mAutoRedoMode) {
					cursorPosition = start;
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Both counters are updated because which pair is visible depends on
					// visibleSetView.
					countView.setText(s.toString().getBytes("KSC5601").length + "/80");
					countView2.setText(s.toString().getBytes("KSC5601").length + "/80");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});
	}
    /**
     * True as soon as one recipient fails the MMSUtils check; an empty list gives false.
     */
    private boolean hasBanNumber(){
    	boolean result = false;
		for(String number : mNumberList){
			if(!MMSUtils.isPossibleMMSNations(number, mManager)){
				result = true;
				break;
			}
		}
    	return result;
    }
    /**
     * Plain prefix check on the stored string, returning false for numbers starting with 00281 or
     * 00286.
     */
    boolean isNotJapanOrChinaNumber(String number) {
    	return !number.startsWith("00281") && !number.startsWith("00286");
	}


    private ArrayList<String> getNameList(ArrayList<String> numberList) {
    	ArrayList<String> nameList = new ArrayList<String>();
		for(String number : numberList) {
			nameList.add(mManager.findName(number));
		}
	    return nameList;
	}
    private void setContactAndNumber(int id, String number) {
	       	mContactList.add(id);
	       	mNumberList.add(number);
	       	setNumberView();
    }

    /**
     * Shows the placeholder for no recipients, the first name for one, and for three recipients
     * "Name (+2)".
     */
    private void setNumberView() {
    	TextView numberView = (TextView)findViewById(R.id.number);
    	int size = mNumberList.size();
    	if(size == 0) {
    		numberView.setText(R.string.CHOOSE_RECIEVER_MSG);
    	} else {
    		String numbers;
    		if(size == 1) {
    			numbers = mManager.findName(mNumberList.get(0));
    		} else {
    			numbers = String.format("%s (+%d)", mManager.findName(mNumberList.get(0)), size - 1);
    		}
			numberView.setText(numbers);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
    	switch(requestCode) {
    	case ADD_NUMBER:
	        if(resultCode == RESULT_OK) {
	           	String number = data.getStringExtra("contactNumber");
	           	// Checks the number as it is stored, with the same characters stripped.
	           	if(mNumberList.contains(number.replaceAll("[^(0-9)]", ""))){
	           	 ViewUtils.showToast(this, R.string.alertExisted);
               	break;
               }
	           	boolean isKoreanNumber = number.startsWith("00282");
	           	if(isKoreanNumber){
	           		ViewUtils.showToast(this, R.string.alertKoreanNumber);
	           		break;
	           	}
               	int contactId = data.getIntExtra("contactId", 0);
               	mContactList.add(contactId);
               	// The character class keeps digits and the characters ( and ), removing everything
               	// else, e.g. "010-1234 5678" becomes "01012345678".
               	mNumberList.add(number.replaceAll("[^(0-9)]", ""));
               	setNumberView();
            }
    		break;
    	case COMMON_PHRASE:
    		if(resultCode == RESULT_OK) {
    			String foreign = data.getStringExtra("phrase");
    			EditText content = (EditText)findViewById(R.id.content);
    			mCommonPhraseMode = true;
    			// A selection not at position 0 is replaced. Otherwise the phrase is inserted at
    			// the cursor saved when the keyboard last hid.
    			if(content.getSelectionStart() != 0) {
    			    content.getText().replace(content.getSelectionStart(), content.getSelectionEnd(),foreign);
    			} else{
    				content.setSelection(cursorIndex);
    				content.getText().insert(cursorIndex, foreign);
    			}
    			// Pushing the merged text into dummyEdit runs the 80-byte watcher, which may roll
    			// it back and show the phrase warning.
    			dummyEdit.setText(content.getText().toString());
                mCommonPhraseMode = false;
    		}
    		break;
    	case DELETE_NUMBER:
    		if(resultCode == RESULT_OK) {
               	// Both lists are replaced together from the delete screen, keeping them
               	// index-aligned.
               	mNumberList = data.getStringArrayListExtra("numberList");
               	mContactList = data.getIntegerArrayListExtra("contactList");
               	setNumberView();
            }
    		break;
    	}
    }
    @Override
    public void onBackPressed() {
    	EditText content = (EditText)findViewById(R.id.content);
    	if(content.getText().length() > 0  ){
            ViewUtils.showExitMessage(this,getString(R.string.app_name),
                    getString(R.string.MESSAGE_DELETE_AND_EXIT),
                    getString(R.string.EXIT_TITLE_MSG), getString(R.string.EXIT_TITLE_NO_MSG));
    	} else{
    		ViewUtils.showExitMessage(this,getString(R.string.app_name),
                    getString(R.string.QUIT_MSG),
                    getString(R.string.EXIT_TITLE_MSG), getString(R.string.EXIT_TITLE_NO_MSG));
    	}
    }

    public void clickEmoticon(View v){
		// Any number failing the MMS check blocks opening the MMS screen, and an alert is shown
		// instead.
		if(hasBanNumber()){
			ViewUtils.showAlertMessage(v.getContext(), getString(R.string.PIC_MEMO_TWO_COUNTRY_INFO_SHORT_MSG));
		}else{
			Intent i = new Intent(mActivity, MessageMmsActivity.class);
			i.putExtra("numberList", mNumberList);
			i.putExtra("contactList", mContactList);
			startActivity(i);
		}
	}

	public void clickMessageBox(View v){
		Intent i = new Intent(this,MessageDeleteListActivity.class );
		startActivity(i);

	}

	public void clickCommonPhrase(View v){
		Intent i = new Intent(getApplicationContext(), PhraseSelectActivity.class);
		startActivityForResult(i, COMMON_PHRASE);
	}


    @Override
    protected Dialog onCreateDialog(int id){
    	Dialog dialog = null;
    	switch(id) {
    	case DIALOG_LOADING :
    		dialog = SmartLoad.show(this);
    		// Stored so mHandler can dismiss it when a send result arrives.
    		mDialog = dialog;
    		break;
    	case DIALOG_RECEIVER :
    		dialog = new AlertDialog.Builder(this)
    		.setTitle(getString(R.string.HOW_TO_ADD_RECIEVER_MSG))
    		.setItems(new String[]{
    				getString(R.string.CHOOSE_CONTACT_MSG),
   					getString(R.string.DIRECT_INSERT_NUM_MSG)}
    		, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Both choices start a picker with ADD_NUMBER, so either result is handled by
					// the same branch in onActivityResult.
					switch(which){
    				case 0:
						startActivityForResult(new Intent(getApplicationContext(), MessageAddressListActivity.class), ADD_NUMBER);
	    				break;
					case 1:
						startActivityForResult(new Intent(getApplicationContext(), MessageAddPhoneNumber.class), ADD_NUMBER);
						break;
					}
				}
    		}).create();
    		break;
       	default :
    		dialog = super.onCreateDialog(id);
    		break;
       	}
    	return dialog;
    }


	public void clickAddList(View v){
		startActivityForResult((new Intent(getApplicationContext(), MessageAddressListActivity.class)), ADD_NUMBER);
    }

	public void clickAddNumber(View v){
		startActivityForResult(new Intent(getApplicationContext(), MessageAddPhoneNumber.class),ADD_NUMBER);
    }

    public void clickSendMessage(View v) throws XmlPullParserException, IOException{
    	// Empty recipients are checked first, then empty content; only when both are present is a
    	// request built.
    	if(mNumberList.size() == 0) {
    		ViewUtils.showToast(this , R.string.CHOOSE_RECIEVER_MSG);
    	} else {
    		EditText content = (EditText)findViewById(R.id.content);
    		String contentString = content.getText().toString();
			if(contentString.length() == 0) {
    			ViewUtils.showToast(this, R.string.contentHint);
			} else {
				// The hex digest string as bytes; it is turned back into a String for the did
				// parameter.
				byte[] appKey = getDID();
				if(appKey == null) {
					ViewUtils.showToast(this, R.string.sendFail);
					return;
				}
				// The registered id is used both as sender id and callback; it is an empty string
				// if nothing was saved under "regist".
				String phoneNo = getSharedPreferences("regist",0).getString("id","");
				// Taken once, so every history row and the stored SMS record for this send share
				// one timestamp.
				long time = System.currentTimeMillis();

				EditText contentText = (EditText)findViewById(R.id.content);
				String message = contentText.getText().toString();

				//http post
				Map<String, String> params = new ConcurrentHashMap<String,String>();
				params.put("cmd", "sendsms");
				params.put("id", phoneNo);
				params.put("did", new String(appKey));
				params.put("callback", phoneNo);
				params.put("message", message);

				// Dismissed by mHandler once the thread posts its result.
				mDialog = SmartLoad.showMSG(this);

			    String urlString = "https://sms-gateway.example:31043/api.jsp";
				sendingMessage(urlString, params, time);
			}
    	}
    }

	private void sendingMessage(final String urlString, final Map<String, String> params, final long time) {
		Thread thread = new Thread() {
			public void run() {
				ArrayList<String> successList = new ArrayList<String>();
				ArrayList<String> failList = new ArrayList<String>();
				String number;
				// Requests are sent one at a time in list order, so a send to N recipients makes N
				// POSTs.
				for(Iterator<String> it = mNumberList.iterator(); it.hasNext();) {
					number = it.next();
					// Overwrites the previous recipient's value; every other parameter stays the
					// same for all requests.
					params.put("number", number);
					String code = "fail";
					try {
						// Only an XML code element equal to "success" counts. Any exception,
						// including a network error, keeps "fail".
						String response = HttpUtils.requestHttpsPost(urlString, params).trim();
						code = XmlUtils.getValue(response, "code");
					} catch(Exception e){
						// a failed request leaves the code as "fail"
					}
					// Each success gets its own history row with the fixed SMS type and charge of
					// 150.
					if(SUCCESS.equals(code)) {
						successList.add(number);
			    		insertHistory(number, SMS_TYPE, SMS_CHARGE, time);
					} else {
						failList.add(number);
					}
				}
				// One combined record is stored for all successful numbers joined by newlines;
				// nothing is stored if all fail.
				if(successList.size() > 0) {
					MessageOpenHelper helper = new MessageOpenHelper(getApplicationContext());
					helper.insertSms(params.get("message"), StringUtilsEx.mergeFromList(successList, "\n"), time);
					helper.close();
				}
				for(String s : successList){
					System.out.println("number:"+s);
				}
				// Numbers are mapped to display names before being handed to the UI thread.
				mHandler.sendMessage(Message.obtain(mHandler, SENDING_RESULT
						, new SendResult(getNameList(successList), getNameList(failList))));
			}
		};
		thread.start();
	}

	/**
	 * Created on the thread that builds the activity, so results from the sending thread are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first for every message, whatever the outcome.
			if(mDialog != null) mDialog.dismiss();
			switch(msg.what) {
			case SENDING_RESULT:
				SendResult result = (SendResult)msg.obj;
				// With any failure, successes (if any) and failures are shown as separate alerts.
				// Only a fully successful send shows a toast and broadcasts MainMenu 3.
				if(result.failList.size() > 0) {
					if(result.successList.size() > 0) {
						ViewUtils.showAlertMessage(mActivity, getString(R.string.SUCCESS_TITLE_MSG),
								StringUtilsEx.mergeFromList(result.successList, ", "));
					}
					ViewUtils.showAlertMessage(mActivity, getString(R.string.FAIL_TITLE_MSG),
							StringUtilsEx.mergeFromList(result.failList, ", "));
				} else{
					ViewUtils.showToast(getApplicationContext(), R.string.sendComplete);
					String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
			        Intent intent = new Intent(ACTION_MAP);
			        intent.putExtra("MainMenu", 3);
			        sendBroadcast(intent);
				}
				break;
			case SENDING_SUCCESS:
				ViewUtils.showToast(getApplicationContext(), R.string.sendComplete);
				break;
			case SENDING_FAIL:
				ViewUtils.showToast(getApplicationContext(), R.string.sendFail);
				break;
			}
		}
	};

    /**
     * The time is formatted as a 14-digit timestamp string.
     */
    void insertHistory(String number, int type, int charge , long sendTime) {
    	// Positional insert with nine values; the parameters fill type, number, time and charge in
    	// that order.
    	String query = "insert into callHistory values (null, null, ?, ?, ?, null, null, ?, null);";
    	DataBaseHelper2 db = DataBaseHelper2.getInstance(getApplicationContext(), "smart.sqlite");
    	SQLiteDatabase memoDB = db.getDatabase();
    	memoDB.execSQL(query, new Object[]{type, number,
    			DateFormat.format("yyyyMMddkkmmss", sendTime).toString(), charge});
    }

    /**
     * With no recipients this opens the number entry screen instead of the delete screen.
     */
    public void clickNumberBox(View v) {
    	if(mNumberList.size() == 0) {
    		clickAddNumber(v);
    	} else {
    		Intent i = new Intent(this, MessageDeleteNumberActivity.class);
    		i.putExtra("flagList", getFlagList());
    		i.putExtra("nameList", getNameList(mNumberList));
            i.putExtra("numberList", mNumberList);
            i.putExtra("contactList", mContactList);
            startActivityForResult(i, DELETE_NUMBER);
    	}
    }

    /**
     * Returns one flag id per number, index-aligned with mNumberList; the manager is
     * re-initialised before each lookup pass.
     */
    private ArrayList<Integer> getFlagList() {
    	mManager.init();
    	ArrayList<Integer> flagList = new ArrayList<Integer>();
    	for(String number : mNumberList) {
    		flagList.add(mManager.findFlagIdByPhonenumber(number));
    	}
    	return flagList;
    }

    public byte[] getDID()
    {
        String hash = null;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        try
        {
            String DID = tm.getDeviceId();
            MessageDigest m = MessageDigest.getInstance("MD5");

            m.update(DID.getBytes(), 0, DID.length());
            // The digest is read as a positive BigInteger and printed in base 16, so leading zero
            // nibbles are dropped and the string can be shorter than 32 characters.
            hash = new BigInteger(1,m.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
        return hash.getBytes();
    }

}
