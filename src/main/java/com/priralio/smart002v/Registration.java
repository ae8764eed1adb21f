/*
 * Runs phone-number registration as three screens in one Activity: terms agreement, number entry
 * and code entry, tracked by currentStep. While a slide animation runs, globalLock is 1 and every
 * button is ignored. onCreate checks the SIM's number against the one saved in the "regist"
 * preferences, and a match goes straight to MainMenu. Network calls run on plain threads through
 * the sendCallNumber and sendCode runnables. They report back through the shared message, error
 * and id fields and post their UI work with runOnUiThread. The number is saved only after a
 * subscribe reply counts as success, and then loadAnimation moves on to MainMenu.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatro.XmlUtils;
import com.gartatro.android.HttpUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.SystemUtils;
import com.gartatro.android.ViewUtils;
import com.priralio.smart002v.biz.BizDbManager;
import com.ralnelia.priralio.app.mms.MmsLib;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Registration extends Activity {
	/**
	 * Hex MD5 of the telephony device id, computed once in onCreate and sent as "did" with every
	 * request.
	 */
	String did; // Device ID
	/**
	 * Read from the number box just before the code request thread starts; both workers send it
	 * and sendCode saves it to preferences.
	 */
	String id; // 사용자 전화번호
	String error; // 에러 코드
	String message; // alert 메시지
	String cmd; // command
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * sendCode also sets the value 3 after showing a result alert. The alert's OK button then puts
	 * it back to 2 and continues to MainMenu.
	 */
	byte currentStep = 0; // 접속 단계
	                      /*
	                       * 0 : 약관동의 화면 步骤：0：条款同意界面
	                       * 1 : 전화번호 입력 화면 步骤：1：请输入电话号码界面
	                       * 2 : 인증번호 입력화면 步骤：2：输入认证号码界面
	                       */
	byte globalLock = 0; // Animation 실행시 terms check box 보호를 위한
	                   // 락字段：1：动画效果执行时变量锁定
	int errorCount = 0;
	EditText inputPhoneNumber; // 请输入电话号码界面-手机号输入框
	public static EditText inputCode; // 认证号码界面-认证编号输入框
	EditText recommendCode; // 请输入电话号码界面-介绍用手机号输入框
	TextView phoneNumberView; // 认证号码界面-提示码发送到哪个手机号上的文本框
	View step1;
	View step2;
	View step2Content1;
	View step2Content2;
	/**
	 * Assigned only in onCreateDialog, the first time showDialog(0) runs. Worker threads dismiss
	 * it when they finish or fail.
	 */
	Dialog progressDialog;
	XmlPullParserFactory parserFactory;
	XmlPullParser parser;
	CheckBox cbAgreeTerm1; // 条款同意界面
	CheckBox cbAgreeTerm2; // 条款同意界面
	CheckBox cbAgreeTerm3; // 条款同意界面
	Toast mToast;

	/**
	 * getCurrentFocus() returns null when no view has focus, and the catch swallows the resulting
	 * exception, so the call then does nothing.
	 */
	public void killSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ignored) {

		}
	}

	/**
	 * BigInteger with signum 1 treats the digest as unsigned, so the hex text drops leading zeros
	 * and can be shorter than 32 characters. A null device id throws in the try block, which shows
	 * an exit alert, and null is returned.
	 */
	public String getDID() {
		String hash = null;
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String deviceId = telManager.getDeviceId();
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			// Passing the character count as the byte length matches only while the id is ASCII,
			// where each character is one byte.
			m.update(deviceId.getBytes(), 0, deviceId.length());
			hash = new BigInteger(1, m.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			ViewUtils.alertExitMessage(this, getString(R.string.DONT_USE_UNREGISTERD));
		}
		return hash;
	}

	/**
	 * An international "+82" prefix is turned into a leading 0, so "+821012345678" becomes
	 * "01012345678". A null line number shows an exit alert, worded for airplane mode when that
	 * setting is on, and null is returned.
	 */
	public String getNumber() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String phonenumber = telManager.getLine1Number();

		try {
			if (phonenumber.startsWith("+82")) {
				phonenumber = "0" + phonenumber.substring(3);
			}
		} catch (NullPointerException e) {
			if (Settings.System.getInt(getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
				ViewUtils.alertExitMessage(this, getString(R.string.FLIGHT_MODE_DONT_USE));
			} else {
				ViewUtils.alertExitMessage(this, getString(R.string.DONT_USE_UNREGISTERD));
			}
		}
		return phonenumber;
	}

	public String getVersion() {
		String version = android.os.Build.VERSION.RELEASE;
		return version;
	}

	public String getDevice() {
		String device = android.os.Build.MODEL;
		return device;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_hd); // 条款同意界面布局
		pref = getSharedPreferences("regist", MODE_PRIVATE);
		editor = pref.edit();
		String savePhone = pref.getString("id", "");
		String cPhone = getNumber();
		// A null SIM number never equals the saved string, so it also counts as unregistered.
		if (!savePhone.equals(cPhone)) {
			// The key "true" holds 0 for "saved number matches the SIM" and -1 otherwise. It is
			// committed and then read straight back below.
			editor.putInt("true", -1);
		} else {
			editor.putInt("true", 0);
		}
		editor.commit();
		int state = pref.getInt("true", -1);
		// finish() does not return, so the listener wiring below still runs before the Activity
		// closes.
		if (state == 0) {
			Intent mIntent = new Intent(getApplicationContext(), MainMenu.class);
			startActivity(mIntent);
			finish();
		} else {
			// A saved number longer than 8 characters means an earlier registration used a
			// different number, so the SIM-change notice is shown.
			if (savePhone.length() > 8) {
				ViewUtils.showAlertMessage(Registration.this,
						getString(R.string.USIM_CHANGE_TITLE_MSG));
			}
		}

		// 버튼 선언
		final ImageButton btn_ConfirmTerms = (ImageButton) findViewById(R.id.btnConfirmTerms);
		final ImageButton btn_CancelTerms = (ImageButton) findViewById(R.id.btnCancelTerms);
		final ImageButton btn_SendPhoneNumber = (ImageButton) findViewById(R.id.btnSendPhoneNumber);
		final ImageButton btn_ConfirmNumber = (ImageButton) findViewById(R.id.ibtermsnumok);
		final ImageButton btn_Retry = (ImageButton) findViewById(R.id.ibtermsnumagain);

		// 변수, View 선언
		did = getDID();
		inputPhoneNumber = (EditText) findViewById(R.id.etinputphonenumber); // 请输入电话号码界面-手机号输入框
		inputCode = (EditText) findViewById(R.id.etinputcode); // 认证号码界面-认证编号输入框
		recommendCode = (EditText) findViewById(R.id.etinputrecommendnumber); // 请输入电话号码界面-介绍用手机号输入框
		phoneNumberView = (TextView) findViewById(R.id.tvresiphonenumber); // 认证号码界面-提示码发送到哪个手机号上的文本框
		step1 = findViewById(R.id.llStep1);
		step2 = findViewById(R.id.llStep2);
		step2Content1 = findViewById(R.id.llStep2Content1);
		step2Content2 = findViewById(R.id.rlStep2Content2);
		cbAgreeTerm1 = (CheckBox) findViewById(R.id.cbagreeterms1); // 条款同意界面
		cbAgreeTerm2 = (CheckBox) findViewById(R.id.cbagreeterms2); // 条款同意界面
		cbAgreeTerm3 = (CheckBox) findViewById(R.id.cbagreeterms3); // 条款同意界面

		// 버튼 클릭 리스너
		View.OnClickListener mClickListener = new View.OnClickListener() {
			// Each case first checks for globalLock 0 and the step its screen belongs to. A tap
			// during an animation or from a hidden screen is therefore ignored.
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnConfirmTerms: // 条款同意界面-同意按钮
					if (globalLock == 0 && currentStep == 0) {
						if (cbAgreeTerm1.isChecked() && cbAgreeTerm2.isChecked()
								&& cbAgreeTerm3.isChecked()) {
							globalLock = 1; // 在GUI效果未完成之前锁定变量
							currentStep = 1; // 跳到输入电话号码界面
							inputPhoneNumber.setText(getNumber());
							moveForward(step2, step1);
						} else {
							// Only the first unchecked box, in the order 1, 2, 3, picks the
							// message.
							String text = null;

							if (!cbAgreeTerm1.isChecked()) {
								text = getString(R.string.PLEASE_CHECK_AGREE_MSG);
							} else if (!cbAgreeTerm2.isChecked()) {
								text = getString(R.string.CHECK_PRIVACY_POLICY);
							} else if (!cbAgreeTerm3.isChecked()) {
								text = getString(R.string.PRIVACY_POLICY_COMMISSION_MSG);
							}
							showToast(text);
						}
					}
					break;

				case R.id.btnCancelTerms: // 条款同意界面-取消按钮
					finish();
					break;

				case R.id.btnSendPhoneNumber: // 请输入电话号码界面-发送短信按钮
					if (globalLock == 0 && currentStep == 1) {
						killSoftKeyboard();
						id = inputPhoneNumber.getText().toString(); // 手机号输入框中输入的手机号获取到
						// The number is saved only once the server accepts the code (sendCode), so
						// a start before that still asks for registration.

						if (Constant.EntpriseCode != null) {
							// When Constant.EntpriseCode is set, it fills the referral box.
							// sendCode sends that box as "reccode", and a non-empty value selects
							// the "enterprise" class.
							recommendCode.setText(Constant.EntpriseCode);
						}

						// The thread starts before showDialog(0). On first use that call creates
						// progressDialog through onCreateDialog, and the worker later dismisses
						// it.
						Thread thread = new Thread(sendCallNumber);
						thread.start();

						showDialog(0);
						String text = getString(R.string.REQUEST_SMS_AUTH);
						showToast(text);
					}
					break;

				case R.id.ibtermsnumok: // 认证号码界面-确定按钮
					if (globalLock == 0 && currentStep == 2) {
						String _code = inputCode.getText().toString();
						// Only the length is checked here; a six-character value is sent as typed.
						if (_code.length() != 6) {
							String text = getString(R.string.INPUT_6_DIGIT_AUTHENTICATION_NUMBER_MSG);
							showToast(text);
						} else {
							killSoftKeyboard();
							Thread thread = new Thread(sendCode);
							thread.start();

							showDialog(0);
						}
					}
					break;
				case R.id.ibtermsnumagain: // 认证号码界面-重新发送按钮
					if (globalLock == 0 && currentStep == 2) {
						// A resend runs with currentStep 2, so a success reply leaves the screen
						// unchanged. The alert shown right away only tells the user the request
						// was made.
						Thread thread = new Thread(sendCallNumber);
						thread.start();

						message = getString(R.string.REQUEST_AUTHENTICATION_AGAIN_MSG);
						AlertMethod();
					}
					break;
				}
			}
		};

		// 버튼에 리스너 달기
		btn_CancelTerms.setOnClickListener(mClickListener);
		btn_ConfirmNumber.setOnClickListener(mClickListener);
		btn_SendPhoneNumber.setOnClickListener(mClickListener);
		btn_ConfirmTerms.setOnClickListener(mClickListener);
		btn_Retry.setOnClickListener(mClickListener);
	}

	/**
	 * 开启浏览器用
	 */
	public void onClickDetail(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("http://www.carrier.example/com/lins/lins/RetrieveCoUserInfo.hpi");
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Worker threads call this so that loadAnimation's view and Activity changes run on the UI
	 * thread.
	 */
	private void TimerMethod() {
		runOnUiThread(loadAnimation);
	}

	private void ToastMethod() {
		runOnUiThread(makeToast);
	}

	/**
	 * Shows whatever the shared message field holds at the time the posted runnable runs.
	 */
	private void AlertMethod() {
		runOnUiThread(makeAlert);
	}

	private void WarnningToastMethod() {
		runOnUiThread(WarnningmakeToast);
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out. When currentStep is 3, OK resets
	 * it to 2, and loadAnimation then opens MainMenu.
	 */
	private void showAlert() {
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		mAlertDialog.setTitle(getString(R.string.SUBSCRIBE2));
		mAlertDialog.setMessage(message);
		mAlertDialog.setCancelable(false);
		mAlertDialog.setPositiveButton(getString(R.string.OK_MSG),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (currentStep == 3) {
							currentStep = 2;
							TimerMethod();
						}
					}
				});
		mAlertDialog.show();
	}

	/**
	 * One Toast is reused, so a new text replaces the one on screen instead of queuing behind it.
	 */
	public void showToast(String _text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, _text, Toast.LENGTH_LONG);
		} else {
			mToast.setText(_text);
		}
		mToast.show();
	}

	private Runnable makeToast = new Runnable() {
		@Override
		public void run() {
			showToast(message);
		}
	};

	private Runnable makeAlert = new Runnable() {
		@Override
		public void run() {
			showAlert();
		}
	};

	private Runnable WarnningmakeToast = new Runnable() {
		@Override
		public void run() {
			showToast("SMS Success");
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the code step the dialog decides what Back does, so the key is consumed there.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentStep == 2) {
			AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
			mDialog.setTitle(getString(R.string.app_name));
			mDialog.setMessage(getString(R.string.INQUIRY_MSG));
			// This button only closes the dialog and leaves the user on the code screen; the
			// negative button closes the Activity.
			mDialog.setPositiveButton(getString(R.string.BACK_MSG), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
			mDialog.setNegativeButton(getString(R.string.EXIT_TITLE_MSG), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});
			mDialog.show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts cmd "reqcer" with id and did and reads "code" from the XML reply. A timeout, a null
	 * reply (caught as NullPointerException) or any other exception dismisses the progress dialog
	 * and shows an alert. A null reply with the network down is worded as a network problem.
	 */
	private Runnable sendCallNumber = new Runnable() {

		@Override
		public void run() {

			String code = "failure";
			Boolean bSMS = false;

			String _xml;

			Map<String, String> params = new ConcurrentHashMap<String, String>();
			params.put("cmd", "reqcer");
			params.put("id", id);
			params.put("did", did);

			// Requesting a new code resets the count of wrong-code replies that sendCode keeps.
			errorCount = 0;

			try {
				try {
					_xml = HttpUtils.requestHttpsPost("https://reg.service.example:31043/smartAPP.jsp",
							params).trim();
				} catch (ConnectTimeoutException e) {
					message = getString(R.string.NET_ERROR_MSG);
					progressDialog.dismiss();
					AlertMethod();
					return;
				}
				code = XmlUtils.getValue(_xml, "code");
			} catch (NullPointerException e) {
				if (!SystemUtils.checkNetworkState(getApplicationContext())) {
					message = getString(R.string.CHECK_NETWORK_MSG);
					progressDialog.dismiss();
					AlertMethod();
					return;
				}
				// No answer (an error status) while the network is up: no code was sent.
				message = getString(R.string.UNKNOWN_ERROR);
				progressDialog.dismiss();
				AlertMethod();
				return;
			} catch (Exception e) {
				message = getString(R.string.UNKNOWN_ERROR);
				progressDialog.dismiss();
				AlertMethod();
				return;
			}
			if (bSMS) {
				if (currentStep == 1) {
					TimerMethod();
				}

			} else if (code.equals("success")) {
				// The progress dialog is not dismissed on this path because loadAnimation
				// dismisses it first.
				if (currentStep == 1) {
					TimerMethod();
				}
			} else {
				// Any reply code other than "success" ends here with a toast and no screen change.
				message = getString(R.string.INCORRECT_NUM_MSG);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				ToastMethod();
			}
		}
	};

	/**
	 * Dismisses the progress dialog, swallowing errors such as a null dialog that was never shown.
	 * From step 1 it moves to the code screen, and from step 2 it opens MainMenu. At step 3, or
	 * while globalLock is 1, it changes nothing else.
	 */
	private Runnable loadAnimation = new Runnable() {

		@Override
		public void run() {

			try {
				progressDialog.dismiss();
			} catch (Exception ignored) {

			}
			if (globalLock == 0 && currentStep == 1) {
				globalLock = 1; // 在GUI效果未完成之前
				currentStep = 2; // 跳到验证号码界面
				phoneNumberView.setText(id);
				moveForward(step2Content2, step2Content1);
			} else {
				if (globalLock == 0 && currentStep == 2) {
					Intent mIntent = new Intent(getApplicationContext(), MainMenu.class);
					startActivity(mIntent);
					finish();
				}
			}

		}
	};

	/**
	 * Posts cmd "subscribe" with the typed code, the referral box and os "android". It reads
	 * "code" and "detailcode" from the reply, and the detail value picks both the outcome and the
	 * message.
	 */
	private Runnable sendCode = new Runnable() {
		@Override
		public void run() {
			String _code = inputCode.getText().toString();
			String _reccode = recommendCode.getText().toString();

			String _url = "https://reg.service.example:31043/smartAPP.jsp" + "?cmd=subscribe&id=" + id
					+ "&did=" + did + "&pincode=" + _code + "&os=" + "android";
			error = "0";

			if (!StringUtils.isEmpty(_reccode)) {
				_url = _url + "&reccode=" + _reccode;
			}

			Map<String, String> params = new ConcurrentHashMap<String, String>();
			params.put("cmd", "subscribe");
			params.put("id", id);
			params.put("did", did);
			params.put("pincode", _code);
			params.put("os", "android");
			params.put("reccode", _reccode);

			EncodingUtils.getString(_url.getBytes(), "BASE64");
			String _xml;
			String code;

			try {
				try {
					_xml = HttpUtils.requestHttpsPost("https://reg.service.example:31043/smartAPP.jsp",
							params).trim();
				} catch (ConnectTimeoutException e) {
					message = getString(R.string.NET_ERROR_MSG);
					progressDialog.dismiss();
					AlertMethod();
					return;
				}
				code = XmlUtils.getValue(_xml, "code");
				error = XmlUtils.getValue(_xml, "detailcode");
			} catch (NullPointerException e) {
				message = getString(R.string.CHECK_NETWORK_MSG);
				progressDialog.dismiss();
				AlertMethod();
				return;
			} catch (Exception e) {
				message = getString(R.string.UNKNOWN_ERROR);
				progressDialog.dismiss();
				AlertMethod();
				return;
			}

			// A "failure" reply counts as a rejection unless detailcode is 2, 3 or 4, which are
			// handled as success below. Detail 5 counts mismatches: after three in a row since the
			// last code request, errorCount is 3 and the stronger message is used. Details 6 to 10
			// then replace the message.
			if (code.equals("failure") && !error.equals("2") && !error.equals("3")
					&& !error.equals("4")) {
				message = getString(R.string.UNKNOWN_ERROR);
				if (error.equals("5")) {
					errorCount += 1;

					if (errorCount >= 3) {
						message = getString(R.string.AUTHENTICATION_MISSMATCH_THREE_TIMES_MSG);
					} else {
						message = getString(R.string.AUTHENTICATION_MISSMATCH_MSG);
					}
				}

				if (error.equals("6") || error.equals("7")) {
					message = getString(R.string.SORY_JOIN_INFO_MSG);
				} else if (StringUtils.equals(error, "8") || StringUtils.equals(error, "9")) {
					message = getString(R.string.FEFERRAL_CODE_ERROR_MSG);
				} else if (error.equals("10")) {
					message = getString(R.string.INCORRECT_NUM_MSG);
				}
				progressDialog.dismiss();
				AlertMethod();

			} else if (code.equals("success") || error.equals("2") || error.equals("3")
					|| error.equals("4")) {

				// Holds the same text as _reccode and decides whether the enterprise or private
				// class is stored.
				String _recommendCode = recommendCode.getText().toString();

				if (!StringUtils.isEmpty(_recommendCode)) {
					BizDbManager.updateEnterpriseClassDatas(Registration.this,
							"enterprise");
				} else {
					BizDbManager.updateEnterpriseClassDatas(Registration.this,
							"private");
				}

				// detailcode 1~4 는 재가입 메시지 처리
				if (!error.equals("0")) {
					if (error.equals("1") || error.equals("2") || error.equals("3")
							|| error.equals("4")) {
						message = getString(R.string.REJOINED_MSG);
						progressDialog.dismiss();
					}

					AlertMethod();
					// Step 3 makes the TimerMethod call below a no-op apart from dismissing the
					// dialog. Moving on then waits for the alert's OK button, which runs
					// loadAnimation at step 2.
					currentStep = 3;
				}
				// Saving the number here is what makes the next onCreate find a match and skip
				// registration.
				editor.putString("id", id);
				editor.commit();
				String phoneNo = pref.getString("id", "");

				// A second getDID call, so the MMS key is the same hash text as did.
				byte[] appKey = getDID().getBytes();

				String version = getVersion();
				String device = getDevice();

				Map<String, String> params2 = new ConcurrentHashMap<String, String>();
				params2.put("cmd", "version");
				params2.put("id", phoneNo);
				params2.put("did", did);
				params2.put("device", device);
				params2.put("os", "android");
				params2.put("version", version);

				// The version report's reply and errors are ignored, so registration continues
				// either way.
				try {
					HttpUtils
							.requestHttpsPost("https://reg.service.example:31043/smartAPP.jsp", params2);
				} catch (Exception e) {
				}

				// Only a result of 0 is recorded, under "mms"; any other result leaves the
				// preference as it was.
				int mms = MmsLib.register(phoneNo, appKey);

				if (mms == 0) {
					editor.putInt("mms", 0);
					editor.commit();
				}

				// With detailcode "0" this runs loadAnimation at step 2 and opens MainMenu.
				TimerMethod();

			}
		}

	};

	/**
	 * Callers set globalLock to 1 first. Only the incoming view's animation listener resets it to
	 * 0, so input stays blocked until the slide-in ends. Visibility switches at once and the
	 * animations play over the change.
	 */
	private void moveForward(View _moveIn, View _moveOut) {
		Animation leftIn = AnimationUtils.loadAnimation(_moveIn.getContext(),
				R.anim.slide_left_in);
		Animation leftOut = AnimationUtils.loadAnimation(_moveOut.getContext(),
				R.anim.slide_left_out);
		_moveIn.setAnimation(leftIn);
		_moveOut.setAnimation(leftOut);
		Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				globalLock = 0; // 在GUI变化结束之后，变量状态恢复为0
			}
		};
		leftIn.setAnimationListener(mAnimationListener);

		_moveIn.setVisibility(View.VISIBLE);
		_moveOut.setVisibility(View.GONE);
	}

	/**
	 * Only id 0 builds a dialog: a centred, untitled progress layout that cannot be cancelled. It
	 * is kept in the field so worker threads can dismiss it, and the Activity reuses it for later
	 * showDialog(0) calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog progressDialog = null;
		if (id == 0) {
			progressDialog = new Dialog(this);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.progressimagemain);
			this.progressDialog = progressDialog;
		}
		return progressDialog;
	}

	@Override
	protected void onDestroy() {
		// From Android M onward the layout's references are released through ViewUnbindHelper.
		// Older versions recycle the whole view tree from the decor view instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewUnbindHelper.unbindReferences(this, R.layout.registration_hd);
		} else {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}
		System.gc();
		super.onDestroy();
	}

}
