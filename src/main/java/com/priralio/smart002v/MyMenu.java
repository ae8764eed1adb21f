/*
 * Runs a membership menu in one activity whose sub-screens (service, usage charges, country rates,
 * notices, FAQ, language) are sibling layouts that slide in and out of the main panel. Each button
 * handler records the open screen in currentStep, and both the on-screen back button and the
 * hardware back key read it to slide back to the main panel or to ask before quitting. Three web
 * views post a form body built from the stored id and device id to the same server page, and show
 * a progress dialog while each page loads. The country-rate list comes from ChargeManager, starts
 * with a block of highlighted countries, and is filtered live by a search box that also matches
 * Hangul initial consonants.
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
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.gartatro.android.DrawableUtils;
import com.gartatro.android.HttpUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.SoftKeyboardDectectorView;
import com.gartatro.android.SystemUtils;
import com.gartatro.android.ViewUtils;
import com.priralio.smart002v.biz.BizDbManager;
import com.priralio.smart002v.charge.ChargeManager;
import com.priralio.smart002v.charge.data.ChargeInfoData;
import com.priralio.smart002v.memberservice.MemberService;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyMenu extends Activity {
	public static final String ACTION_BIZ_SETTING = "com.priralio.smart002v.biz";
	/**
	 * Only ever reset to 0 in this file, by the end listener of each incoming slide animation.
	 */
	byte globalLock = 0;

	ImageButton service, setting, charge, countryCharge, notice, faq,
			language;
	LinearLayout membershipMain,languageSetting;
	private WebView receiptView;
	private WebView faqView;
	private WebView noticeView;

	ImageButton btnMemberCard, btnMemberCharge,
			btnMemberContryCharge, btnMemberNotice, btnMemberFaq;

	LinearLayout memberService, membershipCharge,
			membershipCountryCharge, membershipNotice, membershipFaq;

	/**
	 * Step codes held in currentStep: each sub-screen has its own code, and MEMBER_MAIN means the
	 * main panel is showing.
	 */
	private static final byte MEMBER_SERVICE = 0;
	private static final byte MEMBER_CHARGE = 2;
	private static final byte MEMBER_COUPON = 3;
	private static final byte MEMBER_CONTRY_CHARGE = 4;
	private static final byte MEMBER_MAIN = 5;
	private static final byte MEMBER_NOTICE = 6;
	private static final byte MEMBER_FAQ = 7;
	private static final byte MEMBER_LANGUAGE = 8;

	/**
	 * Every main-button click sets this to true and any web view's onReceivedError sets it to
	 * false; onPageFinished blanks the page while it is false.
	 */
	boolean error;

	EditText searchText;
	SQLiteDatabase countryChargeDB;
	DataBaseHelper2 countryChargeSQLAdapter;
	IndexAdapter mAdapter;
	ListView countryChargeList;
	/**
	 * countryChargeItemList is the list the adapter shows and is changed in place by search;
	 * countryChargeItemListOriginal holds the unfiltered rows; importantChargeList is the
	 * highlighted block placed before them.
	 */
	List<ChargeInfoData> countryChargeItemList;
	List<ChargeInfoData> countryChargeItemListOriginal;
	List<ChargeInfoData> importantChargeList;

	XmlPullParserFactory factory;
	XmlPullParser xpp;
	/**
	 * Static, so all instances share the values last read in onCreate; both are sent as id and did
	 * in every web view post.
	 */
	private static String phonenumber;
	private static String userDID;

	boolean isBizMode;
	boolean isBizMember;

	Dialog progressDialog;
	SharedPreferences pref;

	public final String ACTION_KILL = "Pack.Smart002.ACTION.KILL002";

	@Override
	public void onResume() {
		super.onResume();
		// Applies the stored language to this activity again each time it returns to the
		// foreground, so a language chosen while it was paused takes effect.
		LocalizeUtil.getInstance(this).setLanguage(this, LocalizeUtil.getInstance(this).getCurLanguage(this));
	}
	@Override
	protected void onDestroy() {

		// The adapter exists only after the country-rate screen has been opened at least once.
		if (mAdapter != null) {
			mAdapter.recycle();
		}

		// From M on, views are unbound through the layout id; on earlier releases the whole decor
		// view tree is recycled recursively.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewUnbindHelper.unbindReferences(this, R.layout.mymenu_hd);
		} else {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}

		if (receiptView != null)
		{
			// Each WebView is destroyed only after the zoom-controls timeout, on the main thread,
			// instead of immediately.
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					receiptView.destroy();
					receiptView = null;
				}
			}, timeout);
		}
		
		if (faqView != null)
		{
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					faqView.destroy();
					faqView = null;
				}
			}, timeout);
		}
		
		if (noticeView != null){
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					noticeView.destroy();
					noticeView = null;
				}
			}, timeout);
		}
		
		// Only a hint to the runtime; the web views above are still alive until their delayed
		// runnables run.
		System.gc();
		super.onDestroy();
	}

	/**
	 * Installs the back handler on the given title-bar view; each sub-screen calls it when it
	 * opens, so the listener is set again on every visit.
	 */
	private void setBackBtn(int _viewId) {
		ImageView btnBack;
		btnBack = (ImageView) findViewById(_viewId);
		btnBack.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.title_icon_back, 0, R.drawable.title_icon_back_press, 0));
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors onKeyDown: a sub-screen slides back to the main panel and resets
				// currentStep, while the main panel asks before quitting.
				switch (currentStep) {
				case MEMBER_SERVICE:
					moveBack(membershipMain, memberService);
					currentStep = MEMBER_MAIN;
					break;
				case MEMBER_CHARGE:
					moveBack(membershipMain, membershipCharge);
					currentStep = MEMBER_MAIN;
					break;
				case MEMBER_CONTRY_CHARGE:
					// Only the country-rate screen has a search field, so only this path hides the
					// soft keyboard first.
					SystemUtils.hideSoftKeyboard(MyMenu.this);
					moveBack(membershipMain, membershipCountryCharge);
					currentStep = MEMBER_MAIN;				
					break;

				case MEMBER_MAIN:
					AlertDialog.Builder mDialog = new AlertDialog.Builder(MyMenu.this);
					mDialog.setTitle(getString(R.string.app_name));
					mDialog.setMessage(getString(R.string.QUIT_MSG));
					mDialog.setPositiveButton(getString(R.string.EXIT_TITLE_MSG), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// finish() closes the activity; below M the whole process is also
							// ended right after.
							finish();
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
					});
					mDialog.setNegativeButton(getString(R.string.EXIT_TITLE_NO_MSG), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					mDialog.show();
					break;

				case MEMBER_NOTICE:
					moveBack(membershipMain, membershipNotice);
					currentStep = MEMBER_MAIN;
					break;

				case MEMBER_FAQ:
					moveBack(membershipMain, membershipFaq);
					currentStep = MEMBER_MAIN;					
					break;

				case MEMBER_LANGUAGE:
					moveBack(membershipMain, languageSetting);
					currentStep = MEMBER_MAIN;			
					break;
				}
			}
		});
	}

	/**
	 * Restores the full list after the search box is emptied: the original rows followed by the
	 * highlighted block re-inserted at the front, then the adapter is told to redraw.
	 */
	public void initList() {
		if (countryChargeItemList.size() != 0) {
			countryChargeItemList.clear();
		}
		countryChargeItemList.addAll(countryChargeItemListOriginal);
		countryChargeItemList.addAll(0, importantChargeList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the shown list from the original rows whose name contains the query; the
	 * highlighted block is not added back, so it appears only while the query is empty.
	 */
	public void searchCountry(String _countryName) {

		if (countryChargeItemList.size() != 0) {
			countryChargeItemList.clear();
		}

		int size = countryChargeItemListOriginal.size();
		String curLan = LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext());
		for (int i = 0; i < size; i++) {
			String targetName;
			// Korean names are compared as stored; English names are lowercased to match the
			// query, which afterTextChanged has already lowercased.
			if(StringUtils.equals(curLan, "ko")){
				targetName = countryChargeItemListOriginal.get(i).getCountryName();
			}else{
				targetName = StringUtils.lowerCase(
						countryChargeItemListOriginal.get(i).getCountryEname());
			}
			if (searchName(_countryName, targetName)) {
				// Each match is added as a new ChargeInfoData built from the same six fields, not
				// as the original instance.
				ChargeInfoData chargeData = new ChargeInfoData(
						countryChargeItemListOriginal.get(i).getCountryCode(), 
						countryChargeItemListOriginal.get(i).getCountryName(),
						countryChargeItemListOriginal.get(i).getCountryEname(),
						countryChargeItemListOriginal.get(i).getCallBand(), 
						countryChargeItemListOriginal.get(i).getCallUnit(), 
						countryChargeItemListOriginal.get(i).getChargeRate());

				countryChargeItemList.add(chargeData);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	// A Hangul initial consonant in the query matches any syllable starting with that consonant.
	public boolean searchName(String _Name, String _Target) {
		boolean _result = false;
		// Number of start offsets to try minus one; a query longer than the target gives a
		// negative value and no match.
		int _size = _Target.length() - _Name.length();

		if (_size < 0)
			return false;

		int _length = _Name.length();

		// Every start offset is tried and the loop does not stop at the first hit; _result only
		// records that some offset matched all characters. Example: query "ab" in "cab": offset 0
		// fails on 'a' against 'c', offset 1 matches both, so the result is true. An empty query
		// matches any target, since 0 equals the length 0.
		for (int i = 0; i <= _size; i++) {
			int _matchCount = 0;
			while (_matchCount < _length) {
				// Only when the query character is a bare initial and the target character is a
				// full syllable is the syllable reduced to its initial; every other pair must be
				// equal character for character.
				if (isInitial(_Name.charAt(_matchCount))
						&& isHangul(_Target.charAt(i + _matchCount))) {
					if (_Name.charAt(_matchCount) != getInitial2(_Target
							.charAt(i + _matchCount))) {
						break;
					}
				} else {
					if (_Name.charAt(_matchCount) != _Target.charAt(i
							+ _matchCount)) {
						break;
					}
				}
				_matchCount++;
			}

			if (_matchCount == _length) {
				_result = true;
			}
		}
		return _result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_PROGRESS has to be requested before setContentView; requesting window features
		// after content is set throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.mymenu_hd); 

		try {
			// If parser creation fails, factory and xpp stay null; checkBizMemberUi builds its own
			// parser and does not read these fields.
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// The id stored under "regist" is the phone number sent with each post; it is empty until
		// something has stored it.
		pref = getSharedPreferences("regist", Activity.MODE_PRIVATE);
		userDID = SystemUtils.getDID(MyMenu.this);
		phonenumber = pref.getString("id", "");

		isBizMode = StringUtils.equals("biz",BizDbManager.getCurrentBizClassType(this));

		// init() looks up every panel, button and web view, so it must run before any listener
		// below touches them.
		init();

		if (isBizMode)	{
			isBizMember = true;
		}

		searchText = (EditText) findViewById(R.id.etcountrysearch);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String target;
				target = searchText.getText().toString();
				target = StringUtils.lowerCase(target);
				if (target.length() == 0) {
					initList();
				} else {
					searchCountry(target);
				}
			}
		});
		ImageButton korButton = (ImageButton) findViewById(R.id.iblanguageKorean);
		korButton.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_korean, 0, R.drawable.membership_korean_press, 0));
		ImageButton engButton = (ImageButton) findViewById(R.id.iblanguageEnglish);
		engButton.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_english_normal, 0, R.drawable.membership_english_press, 0));
		final ImageButton korButtonCheck = (ImageButton) findViewById(R.id.iblanguageKoreanCheck);
		final ImageButton engButtoncheck = (ImageButton) findViewById(R.id.iblanguageEnglishCheck);
		korButtonCheck.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.terms_uncheck, R.drawable.terms_check, R.drawable.terms_check, 0));
		engButtoncheck.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.terms_uncheck, R.drawable.terms_check, R.drawable.terms_check, 0));
		String curLan = LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext());
		// Only "ko" and "en" set the check marks; any other stored value leaves both as the layout
		// defines them.
		if(StringUtils.equals(curLan, "ko")){
			korButtonCheck.setSelected(true);
			engButtoncheck.setSelected(false);
		}else if(StringUtils.equals(curLan, "en")){
			korButtonCheck.setSelected(false);
			engButtoncheck.setSelected(true);
		}
		
		OnClickListener mLanguageClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The text button and the check button of each language share one case, so either
				// one switches the language.
				switch (v.getId()) {
				case R.id.iblanguageKorean: 
				case R.id.iblanguageKoreanCheck: {
					String oldLan = LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext());
					LocalizeUtil.getInstance(getApplicationContext()).setLanguage(getApplicationContext(),"ko");
					// The redraw broadcast is sent only when the language really changes from
					// English to Korean; tapping the current language sends nothing.
					if(StringUtils.equals(oldLan, "en")){
						Intent intent = new Intent("com.priralio.smart002v.redraw");
						intent.putExtra("redraw", 0);
						sendBroadcast(intent);
					}
					break;
				}
				case R.id.iblanguageEnglish: 
				case R.id.iblanguageEnglishCheck: {
					String oldLan = LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext());
					LocalizeUtil.getInstance(getApplicationContext()).setLanguage(getApplicationContext(),"en");
					if(StringUtils.equals(oldLan, "ko")){
						Intent intent = new Intent("com.priralio.smart002v.redraw");
						intent.putExtra("redraw", 0);
						sendBroadcast(intent);						
					}
					break;
				}
				}
			}
		};
		korButton.setOnClickListener(mLanguageClickListener);
		engButton.setOnClickListener(mLanguageClickListener);
		korButtonCheck.setOnClickListener(mLanguageClickListener);
		engButtoncheck.setOnClickListener(mLanguageClickListener);
		
		OnClickListener mClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset before every click so a new page load starts with a true flag.
				error = true;
				switch (v.getId()) {

				case R.id.ibmembershipservice:
					currentStep = MEMBER_SERVICE;

					// Opens MemberService with state 1 and broadcasts MainMenu 1; no panel slides
					// here, but currentStep becomes MEMBER_SERVICE, so the next back press runs
					// moveBack on memberService.
					Intent intent = new Intent(getApplicationContext(), MemberService.class);
					intent.putExtra("state", 1);
					startActivity(intent);

					String ACTION_MYMENU = "Pack.Smart002.ACTION.MyMenu";
					Intent tabIntent = new Intent(ACTION_MYMENU);
					tabIntent.putExtra("MainMenu", 1);
					sendBroadcast(tabIntent);


					break;

				case R.id.ibmembershipsettingbiz:
					// Shows a three-button dialog: one starts a phone call, one cancels, and one
					// opens a web page in the browser.
					String message = getString(R.string.PROMOTION_002_TITLE);

					AlertDialog.Builder alertShow = new AlertDialog.Builder(MyMenu.this);

					alertShow.setMessage(message)
					.setNeutralButton(getString(R.string.INFORMATION_REGISTRATION_MSG),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int index) {
							startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:15440002")));

						}
					}).setNegativeButton(getString(R.string.CANCLE_MSG),
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					}).setPositiveButton(getString(R.string.SIGNUP_JUST),
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							Uri u = Uri.parse("http://www.uplus.co.kr/biz/bzsb/inca/mgmt/RetrieveIntcallRqst.hpi?mid=1085");
							i.setData(u);
							startActivity(i);
						}
					}).show();
					break;

				case R.id.iblanguageSetting:
					// The language screen also reloads the charge lists through getChargeList
					// before it slides in.
					setBackBtn(R.id.language_back_btn);
					getChargeList();
					moveForward(languageSetting, membershipMain);
					currentStep = MEMBER_LANGUAGE;
					break;						
				case R.id.ibmembercharge:
					// Usage charges are refused in biz mode and when there is no network; break
					// leaves the screen and currentStep unchanged.
					if (isBizMode)	{
						ViewUtils.showAlertMessage(MyMenu.this, R.string.BIZ_MODE_INFO1_MSG);
						break;
					}

					if (!SystemUtils.checkNetworkState(getApplicationContext())) {
						ViewUtils.showAlertMessage(MyMenu.this, R.string.network,  R.string.CHECK_NETWORK_MSG);
						break;
					}

					moveForward(membershipCharge, membershipMain);
					currentStep = MEMBER_CHARGE;
					setBackBtn(R.id.charge_back_btn);
					// The web view client is replaced on every visit, so the handlers below always
					// belong to the latest click.
					receiptView.getSettings().setJavaScriptEnabled(true);
					receiptView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE); 
					receiptView.setWebViewClient(new WebViewClient(){

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							// showDialog(0) builds the progress dialog through onCreateDialog;
							// removeDialog(0) in onPageFinished discards it, so a new one is built
							// at the next page start.
							showDialog(0);
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							if (!error)
								view.clearView();
							removeDialog(0);
							super.onPageFinished(view, url);
						}
						
						// Any SSL certificate error cancels the request instead of proceeding with
						// the page.
						public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					        handler.cancel();
					    }
						
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							// Marks the load as failed so that onPageFinished blanks the view; the
							// alert tells the user the lookup failed.
							error = false;
							super.onReceivedError(view, errorCode, description, failingUrl);
							view.clearView();
							view.setFocusable(false);
							AlertDialog.Builder mDialog = new AlertDialog.Builder(MyMenu.this);
							mDialog.setTitle(getString(R.string.app_name));
							mDialog.setMessage(getString(R.string.FAIL_SEARCH_INFO_MSG));
							mDialog.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {} });
							mDialog.show();
						}
					});
					
					// The body is a form string of cmd, id and did; a Korean UI requests billweb
					// and any other language billweben.
					String postUrl = "cmd=billweb&id="+phonenumber+"&did="+userDID;
					String postUrlen = "cmd=billweben&id="+phonenumber+"&did="+userDID;
					
					if(StringUtils.equals(LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext()), "ko")){
						receiptView.postUrl("https://smart.002v.com:31043/mweb/smartweb.jsp",
							EncodingUtils.getBytes(postUrl,"BASE64"));
					}else{
						receiptView.postUrl("https://smart.002v.com:31043/mweb/smartweb.jsp",
								EncodingUtils.getBytes(postUrlen,"BASE64"));
					}
					break;

				case R.id.ibmembercountrycharge:
					setBackBtn(R.id.country_back_btn);
					getChargeList();
					// Built fresh on each visit from the rows that getChargeList just reloaded.
					importantChargeList = new ArrayList<ChargeInfoData>();
					String[] importantCountryList = new String[] {
								getString(R.string.USA_MSG),
								getString(R.string.JAPAN_MSG),
								getString(R.string.CHINA_MSG),
								getString(R.string.PHILIPPINE_MSG),
								getString(R.string.AUSTRALIA_MSG),
								getString(R.string.THAI_MSG),
								getString(R.string.VIETNAM_MSG)};
					String curLan = LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext());
					String name;
					// Highlighted names are taken in array order and each one scans all rows, so
					// the block keeps that order, and a name that matches several rows adds each
					// of them.
					for( int i = 0; i<importantCountryList.length; i++){
						name = importantCountryList[i];
						for (ChargeInfoData item : countryChargeItemListOriginal) {
							// Korean UI compares exact Korean names; any other language compares
							// the localized name with the English name, ignoring case.
							if(StringUtils.equals(curLan, "ko")){
								if(StringUtils.equals(name, item.getCountryName())){
									importantChargeList.add(item);
								}
							}else{
								if(StringUtils.equals(StringUtils.lowerCase(name), StringUtils.lowerCase(item.getCountryEname()))){
									// When the English name is "USA", only the row whose Korean
									// name equals the given literal is added, so other rows with
									// that English name are left out.
									if(StringUtils.equals(name, "USA")){
										if(StringUtils.equals(item.getCountryName(), "미국")){
											importantChargeList.add(item);
										}
									}else{
										importantChargeList.add(item);
									}
								}
							}
						}
					}
					// Maps each lowercased first letter or Hangul initial to the list position
					// where that section starts; " " points at 0, the highlighted block.
					HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
					
					alphaIndexer.put(" ", 0);
					int size = countryChargeItemList.size();
					int importantSize = importantChargeList.size();
					// Walks backwards so that the last put for a letter is its smallest index.
					// Example: rows Brazil(0), Canada(1), Chile(2) with 2 highlighted rows: i=2
					// puts "c"→4, i=1 overwrites "c"→3, i=0 puts "b"→2.
					for (int i = size-1; i >= 0; i-- ) {
						
						char firstLetter;
						if(StringUtils.equals(curLan, "ko")){
							firstLetter = countryChargeItemList.get(i).getCountryName().charAt(0);
						}else{
							firstLetter = countryChargeItemList.get(i).getCountryEname().charAt(0);
						}
						
						// Indexes are shifted by importantSize because the highlighted block is
						// inserted in front only after this loop.
						alphaIndexer.put(getInitial(firstLetter), i+importantSize);
					}
					countryChargeItemList.addAll(0, importantChargeList);
					
					// A new adapter is built on each visit; onDestroy recycles only the last one.
					mAdapter = new IndexAdapter(getApplicationContext(), R.layout.countrychargerow_hd, countryChargeItemList, alphaIndexer);
					countryChargeList.setAdapter(mAdapter);
					countryChargeList.setFocusable(false);
					moveForward(membershipCountryCharge, membershipMain);
					currentStep = MEMBER_CONTRY_CHARGE;
					break;

				case R.id.ibmembernotice:
					// Notices need the network; without it the alert is shown and nothing slides.
					if (!SystemUtils.checkNetworkState(getApplicationContext())) {
						ViewUtils.showAlertMessage(MyMenu.this, R.string.network, R.string.CHECK_NETWORK_MSG);
						break;
					}

					setBackBtn(R.id.notice_back_btn);
					moveForward(membershipNotice, membershipMain);
					currentStep = MEMBER_NOTICE;
					noticeView.getSettings().setJavaScriptEnabled(true);
					noticeView.setWebViewClient(new WebViewClient(){

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							showDialog(0);
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							if (!error)
								view.clearView();
							removeDialog(0);
							super.onPageFinished(view, url);
						}
						
						public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					        handler.cancel();
					    }
						
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							error = false;
							super.onReceivedError(view, errorCode, description, failingUrl);
							view.clearView();
							view.setFocusable(false);
							AlertDialog.Builder mDialog = new AlertDialog.Builder(MyMenu.this);
							mDialog.setTitle(getString(R.string.app_name));
							mDialog.setMessage(getString(R.string.FAIL_SEARCH_INFO_MSG));
							mDialog.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {} });
							mDialog.show();
						}
					});
					
					noticeView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
					
					String language;

					String curLan2 = LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext());
					// A Korean UI sends an empty language value, any other language sends en.
					if(StringUtils.equals(curLan2, "ko")){
						language = "&language=";
					}
					else{
						language = "&language=en";
					}
					
					String postUrl2 = "cmd=noticeweb"+"&id="+phonenumber+"&did="+userDID+language;
					noticeView.postUrl("https://smart.002v.com:31043/mweb/smartweb.jsp",
						EncodingUtils.getBytes(postUrl2,"BASE64"));
					break;

				case R.id.ibmemberfaq:
					if (!SystemUtils.checkNetworkState(getApplicationContext())) {
						ViewUtils.showAlertMessage(MyMenu.this, R.string.network, R.string.CHECK_NETWORK_MSG);
						break;
					}

					setBackBtn(R.id.faq_back_btn);
					moveForward(membershipFaq, membershipMain);
					currentStep = MEMBER_FAQ;
					faqView.getSettings().setJavaScriptEnabled(true);
					faqView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
					// Only the FAQ view asks for focus when it opens.
					faqView.requestFocus();
					faqView.setWebViewClient(new WebViewClient(){

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							showDialog(0);
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							if (!error)
								view.clearView();
							removeDialog(0);
							super.onPageFinished(view, url);
						}
						
						public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					        handler.cancel();
					    }
						
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							error = false;
							super.onReceivedError(view, errorCode, description, failingUrl);
							view.clearView();
							view.setFocusable(false);
							AlertDialog.Builder mDialog = new AlertDialog.Builder(MyMenu.this);
							mDialog.setTitle(getString(R.string.app_name));
							mDialog.setMessage(getString(R.string.FAIL_SEARCH_INFO_MSG));
							mDialog.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {} });
							mDialog.show();
						}
					});
					
					String language2; 

					String curLan3 = LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext());
					if(StringUtils.equals(curLan3, "ko")){
						language2 = "&language=";
					}
					else{
						language2 = "&language=en";
					}
					
					String postUrl3 = "cmd=faqweb&id="+phonenumber+"&did="+userDID+language2;
					faqView.postUrl("https://smart.002v.com:31043/mweb/smartweb.jsp",
						EncodingUtils.getBytes(postUrl3,"BASE64"));
					break;
				}
			}
		};

		// Adds a full-screen overlay view to the content to be told when the soft keyboard opens
		// or closes.
		SoftKeyboardDectectorView softKeyboardDetector = new SoftKeyboardDectectorView(this);
		addContentView(softKeyboardDetector, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		softKeyboardDetector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
			@Override
			public void onShowSoftKeyboard() {
				RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.rlchargesearchlayout);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				// With the keyboard open, the search layout drops its bottom margin and a
				// broadcast asks for the menu to be hidden.
				param.bottomMargin = 0;
				searchLayout.setLayoutParams(param);
				Intent intent = new Intent("com.priralio.smart002v.shown");
				intent.putExtra("menuVisible", View.GONE);
				sendBroadcast(intent);
			}
		});
		softKeyboardDetector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				// The menu is asked to come back only in portrait; in landscape it is left as it
				// was.
				if (MyMenu.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					Intent intent = new Intent("com.priralio.smart002v.shown");
					intent.putExtra("menuVisible", View.VISIBLE);
					sendBroadcast(intent);
				}
				RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.rlchargesearchlayout);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				// Restores the 63 dp margin, the same height init leaves free at the bottom of the
				// main scroll view.
				param.bottomMargin = (int) convertDpToPixel(63);
				searchLayout.setLayoutParams(param);
			}
		});

		// All seven menu buttons share one listener, which tells them apart by view id.
		setting.setOnClickListener(mClickListener);
		faq.setOnClickListener(mClickListener);
		charge.setOnClickListener(mClickListener);
		countryCharge.setOnClickListener(mClickListener);
		notice.setOnClickListener(mClickListener);
		service.setOnClickListener(mClickListener);
		language.setOnClickListener(mClickListener);

	}
	
	/**
	 * Scales by densityDpi over the 160 dpi baseline: 63 dp at 320 dpi gives 126 px.
	 */
	public float convertDpToPixel(float dp){
		Resources resources = this.getApplicationContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Looks up every view and panel once, sets pressed-state backgrounds, sizes the main scroll
	 * view and opens the rate database; onCreate depends on all of these fields being set here.
	 */
	public void init() {
		service = (ImageButton) findViewById(R.id.ibmembershipservice);
		setting = (ImageButton) findViewById(R.id.ibmembershipsettingbiz);

		charge = (ImageButton) findViewById(R.id.ibmembercharge);
		countryCharge = (ImageButton) findViewById(R.id.ibmembercountrycharge);
		notice = (ImageButton) findViewById(R.id.ibmembernotice);
		faq = (ImageButton) findViewById(R.id.ibmemberfaq);
		language = (ImageButton) findViewById(R.id.iblanguageSetting);

		service.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_service_normal, 0, R.drawable.membership_service_press, 0));
		countryCharge.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_charge_normal, 0, R.drawable.membership_charge_press, 0));
		charge.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_my002_normal, 0, R.drawable.membership_my002_press, 0));
		notice.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_notice_normal, 0, R.drawable.membership_notice_press, 0));
		faq.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_faq_normal, 0, R.drawable.membership_faq_press, 0));
		language.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_language_normal, 0, R.drawable.membership_language_press, 0));

		isBizMode = false;

		setting.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.membership_setting_biz_normal, 0, R.drawable.membership_setting_biz_press, 0));

		membershipMain = (LinearLayout) findViewById(R.id.llmembershipmain);
		ScrollView sv = (ScrollView)findViewById(R.id.svmembershipmain);

		DisplayMetrics dm = new DisplayMetrics();		
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screen height minus 35, 50 and 63 dp; at 320 dpi on a 1920 px tall screen that is 1920 −
		// (70 + 100 + 126) = 1624 px.
		int h = (int)(dm.heightPixels - (convertDpToPixel(35)+convertDpToPixel(50)+convertDpToPixel(63)));
		sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, h));

		membershipCharge = (LinearLayout) findViewById(R.id.llmembershipcharge);
		membershipCountryCharge = (LinearLayout) findViewById(R.id.llmembershipcountrycharge);
		membershipNotice = (LinearLayout) findViewById(R.id.llmembershipnotice);
		membershipFaq = (LinearLayout) findViewById(R.id.llmembershipfaq);
		memberService = (LinearLayout) findViewById(R.id.llmembershipservice);
		languageSetting = (LinearLayout)findViewById(R.id.lllanguageSetting);

		// The helper is fetched through getInstance with the file name smartBiz.sqlite, and its
		// database handle is kept in countryChargeDB.
		countryChargeSQLAdapter = DataBaseHelper2.getInstance(getApplicationContext(), "smartBiz.sqlite");

		countryChargeDB = null;
		countryChargeDB = countryChargeSQLAdapter.getDatabase();

		receiptView = (WebView) findViewById(R.id.webview1);
		faqView = (WebView) findViewById(R.id.webfaq);
		noticeView = (WebView) findViewById(R.id.webnotice);

		countryChargeList = (ListView) findViewById(R.id.lvcountrycharge);
		// Fast scroll uses the section indexes the IndexAdapter receives from alphaIndexer.
		countryChargeList.setFastScrollEnabled(true);

	}

	/**
	 * countryChargeItemList takes the list ChargeManager returns, and the original is a separate
	 * ArrayList holding the same items, so later clear or add calls on the shown list leave the
	 * original unchanged.
	 */
	public void getChargeList() {
		countryChargeItemList = ChargeManager.getCurrentChargeInfo(this);

		countryChargeItemListOriginal = new ArrayList<ChargeInfoData>();
		countryChargeItemListOriginal.addAll(countryChargeItemList);
	}

	/**
	 * Returns the MD5 of the string's bytes in the platform default charset, as 32 lowercase hex
	 * digits.
	 */
	public static String getMd5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(s.getBytes());

			// Signum 1 reads the digest as a positive number, so digests whose first byte has the
			// high bit set do not turn negative.
			BigInteger number = new BigInteger(1, messageDigest);

			String hashText = number.toString(16);
			// toString(16) drops leading zeros; padding restores the fixed width, so a digest
			// starting with byte 0x0f becomes "0f…" rather than "f…".
			while (hashText.length() < 32)	{
				hashText = "0" + hashText;
			}

			return hashText;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is not available, so callers can receive null.
		return null;
	}

	/**
	 * Starts at MEMBER_MAIN; every forward move sets the code of the opened screen and every back
	 * move sets MEMBER_MAIN again.
	 */
	private int currentStep = MEMBER_MAIN;	

	/**
	 * Consumes the back key in every known step by returning true; other keys, and any unknown
	 * step, go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (currentStep) {
			case MEMBER_SERVICE:
				moveBack(membershipMain, memberService);
				currentStep = MEMBER_MAIN;
				return true;
			case MEMBER_CHARGE:
				moveBack(membershipMain, membershipCharge);
				currentStep = MEMBER_MAIN;
				return true;
			// Unlike the on-screen back button, this path does not call hideSoftKeyboard before
			// leaving the country-rate screen.
			case MEMBER_CONTRY_CHARGE:
				moveBack(membershipMain, membershipCountryCharge);
				currentStep = MEMBER_MAIN;
				return true;
			case MEMBER_MAIN:
				AlertDialog.Builder mDialog = new AlertDialog.Builder(MyMenu.this);
				mDialog.setTitle(getString(R.string.app_name));
				mDialog.setMessage(getString(R.string.QUIT_MSG));
				mDialog.setPositiveButton(getString(R.string.EXIT_TITLE_MSG), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
				mDialog.setNegativeButton(getString(R.string.EXIT_TITLE_NO_MSG), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				mDialog.show();
				return true;
			case MEMBER_NOTICE:
				moveBack(membershipMain, membershipNotice);
				currentStep = MEMBER_MAIN;
				return true;
			case MEMBER_FAQ:
				moveBack(membershipMain, membershipFaq);
				currentStep = MEMBER_MAIN;
				return true;
			case MEMBER_LANGUAGE:
				moveBack(membershipMain, languageSetting);
				currentStep = MEMBER_MAIN;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Slides _moveIn in from the right and _moveOut off to the left; visibility is switched right
	 * away and the animations play on the views already switched.
	 */
	private void moveForward(View _moveIn, View _moveOut) {
		Animation leftIn = AnimationUtils.loadAnimation(_moveIn.getContext(), R.anim.slide_left_in);
		Animation leftOut = AnimationUtils.loadAnimation(_moveOut.getContext(), R.anim.slide_left_out);

		_moveIn.setAnimation(leftIn);
		_moveOut.setAnimation(leftOut);

		AnimationListener mAnimationListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				globalLock = 0;
			}
		};

		// Only the incoming animation has the listener, so globalLock is reset once per move.
		leftIn.setAnimationListener(mAnimationListener);

		_moveIn.setVisibility(View.VISIBLE);
		_moveOut.setVisibility(View.GONE);
	}

	/**
	 * Same as moveForward with the mirrored right-slide animations, used when returning to the
	 * main panel.
	 */
	private void moveBack(View _moveIn, View _moveOut) {
		Animation rightIn = AnimationUtils.loadAnimation(_moveIn.getContext(), R.anim.slide_right_in);
		Animation rightOut = AnimationUtils.loadAnimation(_moveOut.getContext(), R.anim.slide_right_out);

		_moveIn.setAnimation(rightIn);
		_moveOut.setAnimation(rightOut);

		AnimationListener mAnimationListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				globalLock = 0;
			}
		};

		rightIn.setAnimationListener(mAnimationListener);

		_moveIn.setVisibility(View.VISIBLE);
		_moveOut.setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog rDialog = null;
		switch (id) {
		case 0:
			progressDialog = new Dialog(this);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			// Not cancelable, so the back key cannot close it while a page is loading; it goes
			// away only through removeDialog or dismiss.
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.progressimagemain);
			rDialog = progressDialog;
			break;
		}
		return rDialog;
	}

	private Runnable bizChangeUiThread = new Runnable() {
		@Override
		public void run() {
		}
	};

	private void bizChangeUi() {
		runOnUiThread(bizChangeUiThread);
	}
	
	private Runnable checkBizMember = new Runnable() {
		@Override
		public void run() {
			checkBizMemberFunction();
		}
	};

	/**
	 * Hands the membership check to the main thread through runOnUiThread.
	 */
	private void checkBizMemberFunction()	{
		runOnUiThread(checkBizMemberUi);
	}

	private Runnable checkBizMemberUi = new Runnable() {
		@Override
		public void run() {
			Context context = MyMenu.this.getApplicationContext();
			String phoneNum = SystemUtils.getPhoneNumber(context);
			String did = SystemUtils.getDID(context);
			// Turns the international form into the domestic one: "+8210…" becomes "010…".
			if(phoneNum.startsWith("+82"))	{
				phoneNum = "0" + phoneNum.substring(3);
			}

			String serverUrl =  "https://smart.002v.com:31043/smartAPP.jsp";
			try {
				Map<String, String> params = new ConcurrentHashMap<String, String>();
				params.put("cmd", "charge");
				params.put("id", phoneNum);
				params.put("did", did);
				String doc;
				try {
					// The response is trimmed before parsing, so whitespace around the XML does
					// not reach the parser.
					doc = HttpUtils.requestHttpsPost(serverUrl, params ).trim();
				}	catch (ConnectTimeoutException e) {
					// A connection timeout dismisses progressDialog and shows a toast, then
					// returns without calling bizChangeUi.
					progressDialog.dismiss();
					Toast.makeText(context, getString(R.string.NET_ERROR_MSG), Toast.LENGTH_LONG).show();
					return;
				}

				XmlPullParserFactory factory;
				XmlPullParser xpp;

				factory = XmlPullParserFactory.newInstance();
				xpp = factory.newPullParser();

				xpp.setInput(new StringReader(doc));

				int eventType = xpp.getEventType();
				// Scans the whole document; any code element whose text is exactly "success" sets
				// isBizMember, and nothing here sets it back to false.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (xpp.getName().equals("code")) {
							// nextText moves the parser to the element's end tag, and xpp.next()
							// below then continues after it.
							String text = xpp.nextText();
							if(StringUtils.equals(text, "success"))	{
								isBizMember = true;
							}
						}
						break;
					}
					eventType = xpp.next();
				}

			} catch (Exception e) {
				// Every failure path and the success path dismiss progressDialog, so it must have
				// been built through onCreateDialog before this runs.
				progressDialog.dismiss();
				Toast.makeText(context, getString(R.string.NET_ERROR_MSG), Toast.LENGTH_LONG).show();
				return;
			}

			progressDialog.dismiss();
			bizChangeUi();
		}
	};

	/**
	 * Returns the section key as a one-character String: a Hangul syllable's initial consonant, or
	 * any other character lowercased.
	 */
	public String getInitial(char _name) {
		char initial = _name;
		if (isHangul(initial)) {
			// Each initial consonant owns a block of 588 syllables in order, so integer division
			// gives its index: 0xAC00 gives 0, and 0xAC00 + 588 gives 1.
			int _index = (initial - HANGUL_BEGIN_UNICODE) / 588;
			initial = INITIAL[_index];
		} else {
			initial = Character.toLowerCase(initial);
		}
		return "" + initial;
	}

	/**
	 * Same mapping as getInitial but returns the char, for comparison inside searchName.
	 */
	public char getInitial2(char _name) {
		char initial = _name;
		if (isHangul(initial)) {
			int _index = (initial - HANGUL_BEGIN_UNICODE) / 588;
			initial = INITIAL[_index];
		} else {
			initial = Character.toLowerCase(initial);
		}
		return initial;
	}

	/**
	 * Nineteen consonants in the same order as the syllable blocks; the largest index reached is
	 * (0xD7A3 − 0xAC00) / 588 = 11171 / 588 = 18.
	 */
	private static final char[] INITIAL = { 0x3131, 0x3132, 0x3134, 0x3137,
		0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147,
		0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };

	private static final char HANGUL_BEGIN_UNICODE = 0xAC00;
	private static final char HANGUL_LAST_UNICODE = 0xD7A3;

	/**
	 * True only for precomposed syllables between the two bounds, inclusive; bare consonants and
	 * other scripts fall outside.
	 */
	public static boolean isHangul(char c) {
		return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
	}

	/**
	 * Linear scan of the 19 entries; true only when c is one of the bare consonants, which is how
	 * searchName tells a typed initial from a full syllable.
	 */
	public static boolean isInitial(char c) {
		boolean flag = false;

		for (char _c : INITIAL) {
			if (_c == c) {
				flag = true;
				break;
			}
		}

		return flag;
	}

}
