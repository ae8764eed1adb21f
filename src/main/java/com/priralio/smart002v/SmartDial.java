/*
 * Runs an international dialer screen. Keypad touches edit a number string. After each edit,
 * leading symbols and international prefixes are stripped, and the longest matching country code
 * sets the flag, the country name and a local clock. A second panel lists countries, with a fixed
 * group repeated at the top, and can filter them by name or by Hangul initials; picking one loads
 * its code into the number. The call and add-contact buttons rewrite the stripped number with a
 * domestic or international prefix before starting an intent. A one-second timer keeps the clock
 * current; onPause stops it and onResume restarts it.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatro.android.DrawableUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.SoftKeyboardDectectorView;
import com.gartatro.android.SystemUtils;
import com.priralio.smart002v.biz.BizDbManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class SmartDial extends Activity {

	/**
	 * Values for currentStep: the keypad panel or the country list panel. onKeyDown and the list
	 * click handler branch on them.
	 */
	final int DIAL_MAIN = 0;
	final int DIAL_SELECT_CONTRY = 1;
	/**
	 * Only the select-country button moves this to DIAL_SELECT_CONTRY. A list item click or the
	 * back key returns it to DIAL_MAIN.
	 */
	int currentStep = DIAL_MAIN;

	/**
	 * Empty or a Korean name makes getDifTime use a zero offset. countryHname is the key that
	 * getDifTime looks up in the time picker list.
	 */
	String countryName = "";
	String countryHname = "";
	
	// country Flag
	ImageView flagview;
	// time
	TextView tvCountryTime;
	TextView tvDialNumber;
	TextView tvContryName;

	// time count
	Timer mTimer;
	/**
	 * Created again by each setCityTime call, because a cancelled Timer cannot be reused.
	 */
	TimerTask updater;
	/**
	 * False when the current country has no entry in the time list; setTimeView then shows
	 * NOT_SUPPORT_MSG instead of a clock.
	 */
	boolean timetrue = true;
	/**
	 * Hour and minute offsets that setTimeView adds to the Asia/Seoul clock, filled in by
	 * getDifTime.
	 */
	int difHour;
	int difMin;
	DialContryTimePicker timePickerList;
	// layout
	LinearLayout mainView;
	LinearLayout selectContryView;
	ImageView dialBg;

	ListView countryListView;

	// buttons
	ImageButton btnAddContact, btnMakeCall, btnDelete;
	ImageButton btnSelectCountry;
	ImageButton btnNum0, btnNum1, btnNum2, btnNum3, btnNum4, btnNum5, btnNum6,
			btnNum7, btnNum8, btnNum9;
	ImageButton btnNumStar, btnNumSharp;
	// ContryList
	MakeContryList mListMaker;

	// contry info
	ContryInfoManager InfoManager;
	/**
	 * Raw keypad text, capped at forty characters by the touch handlers; every edit goes through
	 * findContry so that the display stays in step.
	 */
	String dialNumber = "";
	/**
	 * Cache of the prefix last searched by findContry; the country lookup runs again only when
	 * this changes.
	 */
	private String sampleNumber;
	// listItems
	ArrayList<CountryListItem> contryListItems;
	/**
	 * Unfiltered copy of the country list. initList and searchCountry rebuild contryListItems from
	 * it, which is the list the adapter shows.
	 */
	ArrayList<CountryListItem> contryListOriginalItems;
	CountryListAdapter countryListAdapter;
	// countries shown at the top of the list
	List<CountryListItem> importantChargeList;
	// search
	EditText searchText;

	/**
	 * True when the last findContry search matched a country code.
	 */
	boolean find = false;
	/**
	 * Set when a country is picked from the list, so that later findContry calls keep that
	 * country's flag and name. Every delete-key touch clears it.
	 */
	boolean selectCountry = false;
	
	/**
	 * Chooses the "0033" call prefix, label and call-button drawable instead of the default "002".
	 */
	boolean isBizClass;
	// constants
	private static final char[] INITIAL = { 0x3131, 0x3132, 0x3134, 0x3137,
			0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147,
			0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };

	/**
	 * Inclusive bounds for isHangul; getInitial maps a character in this range to an entry of
	 * INITIAL.
	 */
	private static final char HANGUL_BEGIN_UNICODE = 44032; // 가
	private static final char HANGUL_LAST_UNICODE = 55203; // 힣

	// Toast message
	Toast mToast = null;

	public String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
	public String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
	public final String ACTION_KILL = "Pack.Smart002.ACTION.KILL002";

	// onCreate----------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartdial_hd);
		
		// Must be set before init, because init reads it to relabel the prefix and restyle the
		// call button.
		isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(this), "biz");

		// Binds every view field; the listener setup below dereferences those buttons.
		init();

		// Shared by keys 1 to 9, star and sharp. It appends on ACTION_DOWN, and returning false
		// leaves the event to the view's own handling.
		View.OnTouchListener mClickListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: with 39 characters, tapping 5 makes 40, so the check below also passes
				// on the same touch and the toast appears at once.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& dialNumber.length() < 40) {
					setNumButtonAnimation(v);
					switch (v.getId()) {
					case R.id.ibdialnum1:
						dialNumber += 1;
						break;
					case R.id.ibdialnum2:
						dialNumber += 2;
						break;
					case R.id.ibdialnum3:
						dialNumber += 3;
						break;
					case R.id.ibdialnum4:
						dialNumber += 4;
						break;
					case R.id.ibdialnum5:
						dialNumber += 5;
						break;
					case R.id.ibdialnum6:
						dialNumber += 6;
						break;
					case R.id.ibdialnum7:
						dialNumber += 7;
						break;
					case R.id.ibdialnum8:
						dialNumber += 8;
						break;
					case R.id.ibdialnum9:
						dialNumber += 9;
						break;
					case R.id.ibdialnumstar:
						dialNumber += "*";
						break;
					case R.id.ibdialnum0:
						dialNumber += 0;
						break;
					case R.id.ibdialnumsharp:
						dialNumber += "#";
						break;
					case R.id.ibdialdelete:
						try {
							// On an empty string, substring(0, -1) throws, and the catch leaves
							// the number empty.
							dialNumber = dialNumber.substring(0,
									dialNumber.length() - 1);
						} catch (Exception e) {
							dialNumber = "";
						}
						break;
					}
					findContry();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& dialNumber.length() == 40) {
					setNumButtonAnimation(v);
					// One Toast is kept and its text reset, so repeated presses at the cap reuse
					// one toast instead of queuing new ones.
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(),
								getString(R.string.EXCEED_PHONE_NUMBER_MSG),
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText(getString(R.string.EXCEED_PHONE_NUMBER_MSG));
					}
					mToast.show();
				}
				return false;
			}
		};

		// The 0 key uses a gesture detector instead of mClickListener: a tap appends 0 and a long
		// press appends '+', below the same forty-character cap.
		final GestureDetector mZeroDetector = new GestureDetector(
				getApplicationContext(), new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// findContry still runs when the cap blocks the append, so the display is
						// refreshed either way.
						if (dialNumber.length() < 40)
							dialNumber += 0;
						findContry();

						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (dialNumber.length() < 40)
							dialNumber += "+";
						findContry();
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
		btnNum0.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					setNumButtonAnimation(v);

				}
				mZeroDetector.onTouchEvent(event);
				return false;
			}
		});

		// Tapping delete removes the last character; a long press clears the whole number.
		final GestureDetector mDeleteDetector = new GestureDetector(
				getApplicationContext(), new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						try {
							dialNumber = dialNumber.substring(0,
									dialNumber.length() - 1);
						} catch (Exception e1) {
							dialNumber = "";
						}
						findContry();

						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						dialNumber = "";
						findContry();
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
		btnDelete.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setNumButtonAnimation(v);
				}
				// Clearing this on any touch of delete lets the next findContry replace a country
				// picked from the list.
				selectCountry = false;
				mDeleteDetector.onTouchEvent(event);

				return false;
			}
		});

		btnNum1.setOnTouchListener(mClickListener);
		btnNum2.setOnTouchListener(mClickListener);
		btnNum3.setOnTouchListener(mClickListener);
		btnNum4.setOnTouchListener(mClickListener);
		btnNum5.setOnTouchListener(mClickListener);
		btnNum6.setOnTouchListener(mClickListener);
		btnNum7.setOnTouchListener(mClickListener);
		btnNum8.setOnTouchListener(mClickListener);
		btnNum9.setOnTouchListener(mClickListener);
		btnNumStar.setOnTouchListener(mClickListener);
		btnNumSharp.setOnTouchListener(mClickListener);

		btnSelectCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is built lazily on the first open only, detected by contryListItems
				// still being empty. Later opens reuse the adapter and listeners.
				if (currentStep == DIAL_MAIN) {
					// make list
					if (contryListItems.size() == 0) {
						mListMaker = new MakeContryList(
								getApplicationContext());
						mListMaker.init();
						// search field
						searchText = (EditText) findViewById(R.id.etdialcountrysearch);
						// Text change listener
						searchText
								.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(
											CharSequence s, int start,
											int before, int count) {

									}

									@Override
									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {

									}

									@Override
									public void afterTextChanged(Editable s) {
										String searchStr = searchText
												.getText().toString();
										searchStr = StringUtils
												.lowerCase(searchStr);
										// An empty query restores the full list with its top
										// group; otherwise searchCountry filters by substring or
										// Hangul initial.
										if (searchStr.length() == 0) {
											initList();
										} else {
											searchCountry(searchStr);
										}

									}
								});
						String curLan = LocalizeUtil.getInstance(
								getApplicationContext()).getCurLanguage(
								getApplicationContext());
						contryListOriginalItems = new ArrayList<CountryListItem>();
						contryListItems = mListMaker.getList();
						contryListOriginalItems.addAll(contryListItems);
						importantChargeList = new ArrayList<CountryListItem>();
						String[] importantCountryList = {
								getString(R.string.USA_MSG),
								getString(R.string.JAPAN_MSG),
								getString(R.string.CHINA_MSG),
								getString(R.string.PHILIPPINE_MSG),
								getString(R.string.AUSTRALIA_MSG),
								getString(R.string.THAI_MSG),
								getString(R.string.VIETNAM_MSG) };
						// Outer loop over the fixed names, so the top group keeps this order, not
						// list order. Korean compares exactly and other languages ignore case.
						for (String name : importantCountryList) {
							for (CountryListItem item : contryListOriginalItems) {
								if (StringUtils.equals(curLan, "ko")) {
									if (StringUtils.equals(name, item.contryName)) {
										importantChargeList.add(item);
									}
								} else {
									if (StringUtils.equals(
											StringUtils.lowerCase(name),
											StringUtils
													.lowerCase(item.contryName))) {
										importantChargeList.add(item);
									}
								}
							}
						}
						// Maps each initial to its first row for fast scroll; " " points at row 0,
						// the top group. Scanning from the end means the earliest row for an
						// initial overwrites later ones, and importantSize shifts the rows past
						// the group prepended below. Example: with 7 top items, a name at original
						// index 0 starting with 'a' gives "a" → 7.
						HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
						alphaIndexer.put(" ", 0);
						int importantSize = importantChargeList.size();
						int size = contryListItems.size();
						for (int i = size - 1; i >= 0; i--) {
							char firstLetter = contryListItems.get(i).contryName
									.charAt(0);
							alphaIndexer.put(getInitial(firstLetter), i
									+ importantSize);
						}
						// The top group now appears twice: once as the header rows and once in its
						// alphabetical place.
						contryListItems.addAll(0, importantChargeList);
						// Adapter
						countryListAdapter = new CountryListAdapter(
								getApplicationContext(),
								R.layout.countrylistrow, contryListItems,
								alphaIndexer);

						countryListView.setAdapter(countryListAdapter);
						countryListView.setFastScrollEnabled(true);
						// item click listener
						countryListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Clicks are ignored unless the list panel is the active
										// step.
										if (currentStep == DIAL_SELECT_CONTRY) {
											currentStep = DIAL_MAIN;
											selectCountry = true;
											// flag set
											String flagName = clearText(contryListItems
													.get(position).contryFlagName);
											int flagid = getFlagID(flagName);
											flagview.setImageResource(flagid);
											// dial number set
											dialNumber = contryListItems
													.get(position).contryNumber;
											// contry name set
											countryName = contryListItems
													.get(position).contryName;
											countryHname = contryListItems
													.get(position).contryHname;
											tvContryName.setText(countryName);

											SystemUtils
													.hideSoftKeyboard(SmartDial.this);
											getDifTime();
											setDialNumber();
											setDialMainAnimation(mainView,
													selectContryView);
										}
									}
								});
					}
					// change animation
					currentStep = DIAL_SELECT_CONTRY;
					setSelectContryAnimation(selectContryView, mainView);
				}
			}
		});

		// add contact
		btnAddContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stripped digits are rewritten: a leading "82" becomes "0", and anything else
				// gets "002". Example: "821012345678" → "01012345678"; "8131234" → "0028131234". A
				// lone "82" becomes "0", which the check below skips.
				String number = stripDialPrefix();
				if (number.length() >= 1) {
					if (number.length() > 1) {
						if (number.substring(0, 2).equals("82")) {
							number = "0" + number.substring(2);
						} else {
							number = "002" + number;
						}
					} else
						number = "002" + number;
				}
				if (!number.equals("0") && number.length() != 0) {
					Intent insert = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					insert.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					insert.putExtra(ContactsContract.Intents.Insert.PHONE,
							number);
					startActivity(insert);
				}
			}
		});

		// make call
		btnMakeCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rewrite as add contact, but the international prefix depends on isBizClass.
				// Example with isBizClass: "861012" → "0033861012". ACTION_CALL places the call
				// directly rather than opening the dialer.
				String number = stripDialPrefix();
				String prefixNumber;
				if (isBizClass) {
					prefixNumber = "0033";
				} else {
					prefixNumber = "002";
				}
						
				if (number.length() >= 1) {
					if (number.length() > 1) {
						if (number.substring(0, 2).equals("82")) {
							number = "0" + number.substring(2);
						} else {
							number = prefixNumber + number;
						}
					} else
						number = prefixNumber + number;
				}
				if (!number.equals("0") && number.length() != 0) {
					Intent call = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + number));
					startActivity(call);
				}
			}
		});

		// A full-screen overlay that reports keyboard show and hide; it is added over the content
		// view set in onCreate.
		SoftKeyboardDectectorView softKeyboardDetector = new SoftKeyboardDectectorView(
				this);
		addContentView(softKeyboardDetector, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		softKeyboardDetector
				.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {

					@Override
					public void onShowSoftKeyboard() {

						// While the keyboard is up, the search layout loses its bottom margin, and
						// a broadcast asks for the menu to be hidden.
						RelativeLayout rlsearchLayout = (RelativeLayout) findViewById(R.id.rlsearchlayout);

						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						param.bottomMargin = 0;
						rlsearchLayout.setLayoutParams(param);

						Intent intent = new Intent(
								"com.priralio.smart002v.shown");
						intent.putExtra(
								"menuVisible", View.GONE);
						sendBroadcast(intent);
					}
				});
		
		softKeyboardDetector
				.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
					@Override
					public void onHiddenSoftKeyboard() {
						// The menu is asked to reappear only in portrait; the 63dp margin is
						// restored in any orientation.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							Intent intent = new Intent(
									"com.priralio.smart002v.shown");
							intent.putExtra(
									"menuVisible" , View.VISIBLE);
							sendBroadcast(intent);
						}
						
						RelativeLayout rlsearchLayout = (RelativeLayout) findViewById(R.id.rlsearchlayout);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						param.bottomMargin = (int) convertDpToPixel(63);
						rlsearchLayout.setLayoutParams(param);
					}
				});
	}

	// method ------------------------------------
	public float convertDpToPixel(float dp) {
		Resources resources = getApplicationContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Example: 63dp at 320 dpi gives 63 × 2 = 126 px; at 480 dpi it gives 189 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	// remove pound, *, extencode, countrynumber
	private String stripDialPrefix() {
		String movingString = dialNumber;
		String sample = "";
		// remove first '+', '#', '*'
		while (movingString.length() >= 1) {
			sample = movingString.substring(0, 1);
			if (sample.equals("+") | sample.equals("#") | sample.equals("*")) {
				movingString = movingString.substring(1);
			} else
				break;
		}
		// remove ext number and country number
		if (movingString.length() > 3 & movingString.length() < 5) {
			sample = movingString.substring(0, 3);
			if (sample.equals("001") | sample.equals("005")
					| sample.equals("006") | sample.equals("008")
					| sample.equals("002")) {
				movingString = movingString.substring(3);
			}
		} else if (movingString.length() >= 5) {

			sample = movingString.substring(0, 3);
			if (sample.equals("001") | sample.equals("005")
					| sample.equals("006") | sample.equals("008")
					| sample.equals("002")) {
				movingString = movingString.substring(3);
			} else if (sample.equals("007") | sample.equals("003")) {
				movingString = movingString.substring(5);
			}
		}
		return movingString;
	}

	// find contry
	public void findContry() {
		String baseNum = stripDialPrefix();
		String _sampleNumber;

		if (baseNum.length() == 0) {
			find = false;
		}
		// set most short Number
		if (baseNum.length() > 7) {
			_sampleNumber = baseNum.substring(0, 6);
		} else {
			_sampleNumber = baseNum;
		}
		// if not same sampleNumber find contry
		// and if not finded contry reset contry info
		if (!_sampleNumber.equals(sampleNumber)) {
			sampleNumber = _sampleNumber;
			find = false;
			// sampleNumber is at most seven characters here, so max is always its length.
			int max = 7;
			if (sampleNumber.length() < 10) {
				max = sampleNumber.length();
			}
			boolean findContry = false;
			// find
			for (int i = max; i >= 0; i--) {
				if (findContry)
					break;
				String target = sampleNumber.substring(0, i);
				for (int j = 0; j < InfoManager.getSize(); j++) {
					// find out
					if (target.equals(InfoManager.getContryNumber(j))) {
						findContry = true;
						find = true;
						// set info
						if (!selectCountry) {
							countryName = InfoManager.getContryName(j);
							countryHname = InfoManager.getContryHname(j);
							int flagID = InfoManager.getFlagID(j);
							flagview.setImageResource(flagID);
							tvContryName.setText(countryName);
							getDifTime();
						}
						break;
					}
				}
			}
			// With no match and no country picked from the list, the display falls back to the
			// South Korea default.
			if (find == false && !selectCountry) {
				flagview.setImageResource(R.drawable.south_korea_48);
				countryName = getString(R.string.SOUTH_KOREA_MSG);
				getDifTime();
				tvContryName.setText(countryName);
			}
		}
		setDialNumber();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (currentStep) {
			// Back on the keypad asks before quitting. Returning true consumes the key, so the
			// dialog is the only effect.
			case DIAL_MAIN:
				AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
				mDialog.setTitle(getString(R.string.app_name));
				mDialog.setMessage(getString(R.string.QUIT_MSG));
				mDialog.setPositiveButton(getString(R.string.EXIT_TITLE_MSG),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

								// Below API level M, the process is also killed after finish.
								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							}
						});
				mDialog.setNegativeButton(getString(R.string.EXIT_TITLE_NO_MSG),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				mDialog.show();
				return true;
			// Back on the list returns to the keypad instead of leaving the activity.
			case DIAL_SELECT_CONTRY:
				currentStep = DIAL_MAIN;
				setDialMainAnimation(mainView, selectContryView);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setDialNumber() {
		int numLenth = dialNumber.length();
		// Font size steps down with length: 0–12 → 25sp, 13–15 → 20sp, 16–20 → 15sp, 21–25 → 12sp,
		// 26–31 → 9sp, and 32 or more → 7sp. The forty-character cap keeps all lengths in these
		// bands.
		if (numLenth >= 0 && numLenth < 13) {
			tvDialNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
		} else if (numLenth >= 13 && numLenth < 16) {
			tvDialNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		} else if (numLenth >= 16 && numLenth < 21) {
			tvDialNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		} else if (numLenth >= 21 && numLenth < 26) {
			tvDialNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		} else if (numLenth >= 26 && numLenth < 32) {
			tvDialNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
		} else {
			tvDialNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.0f);
		}
		tvDialNumber.setText(dialNumber);

	}

	// init
	public void init() {
		btnAddContact = (ImageButton) findViewById(R.id.ibdialaddcontact);
		btnMakeCall = (ImageButton) findViewById(R.id.ibdialmakecall);
		btnDelete = (ImageButton) findViewById(R.id.ibdialdelete);
		btnSelectCountry = (ImageButton) findViewById(R.id.ibdialselectcon);

		btnNum0 = (ImageButton) findViewById(R.id.ibdialnum0);
		btnNum1 = (ImageButton) findViewById(R.id.ibdialnum1);
		btnNum2 = (ImageButton) findViewById(R.id.ibdialnum2);
		btnNum3 = (ImageButton) findViewById(R.id.ibdialnum3);
		btnNum4 = (ImageButton) findViewById(R.id.ibdialnum4);
		btnNum5 = (ImageButton) findViewById(R.id.ibdialnum5);
		btnNum6 = (ImageButton) findViewById(R.id.ibdialnum6);
		btnNum7 = (ImageButton) findViewById(R.id.ibdialnum7);
		btnNum8 = (ImageButton) findViewById(R.id.ibdialnum8);
		btnNum9 = (ImageButton) findViewById(R.id.ibdialnum9);
		btnNumStar = (ImageButton) findViewById(R.id.ibdialnumstar);
		btnNumSharp = (ImageButton) findViewById(R.id.ibdialnumsharp);

		mainView = (LinearLayout) findViewById(R.id.lldialmain);
		selectContryView = (LinearLayout) findViewById(R.id.llselectcontry);
		dialBg = (ImageView) findViewById(R.id.lldialbg);
		countryListView = (ListView) findViewById(R.id.lvdialcontrylist);
		flagview = (ImageView) findViewById(R.id.ivdialflag);
		tvDialNumber = (TextView) findViewById(R.id.tvdialnumber);
		tvContryName = (TextView) findViewById(R.id.tvdialconname);
		tvCountryTime = (TextView) findViewById(R.id.tvdialtime);
		
		TextView tvPrefixDialNumber = (TextView) findViewById(R.id.tvprefixdialnumber);
		if (isBizClass) {
			tvPrefixDialNumber.setText("0033");
			btnMakeCall.setBackgroundDrawable(
					DrawableUtils.buildSelectorDrawables(
							getApplicationContext(),
							R.drawable.dial_keypad_btn_biz_call,
		                    R.drawable.dial_keypad_btn_biz_call_press,
		                    R.drawable.dial_keypad_btn_biz_call_press,
		                    0));
		}
		
		setDialBgAnimation(dialBg);
		// load contry info
		InfoManager = new ContryInfoManager(getApplicationContext());
		InfoManager.init();
		// list
		contryListItems = new ArrayList<CountryListItem>();
		// time and flag init
		setCityTime();
		flagview.setImageResource(R.drawable.south_korea_48);
		countryName = getString(R.string.SOUTH_KOREA_MSG);
		tvContryName.setText(countryName);
	}

	// clear text
	public String clearText(String target) {
		// Example: "Hong Kong (China)" → "Hong Kong China" → "hong_kong_china".
		target = target.replace("(", "").replace(")", "").replace("&", "")
				.replace(" ", "_").replace("-", "_");
		target = target.toLowerCase();
		return target;
	}

	/*
	 * TIME
	 */
	private void setCityTime() {
		timePickerList = new DialContryTimePicker(
				getApplicationContext());
		
		timePickerList.init();
		getDifTime();
		// The timer runs on its own thread, so each tick hands setTimeView to the UI thread
		// through settime.
		updater = new TimerTask() {

			@Override
			public void run() {
				TimerMethod();
			}
		};
		mTimer = new Timer();
		// First run is immediate, then every 1000 ms.
		mTimer.schedule(updater, 0, 1000);

	}

	@Override
	protected void onResume() {
		// On the first resume after onCreate, mTimer already exists, so no second timer is
		// started.
		try {
			// The clock stopped in onPause starts again.
			if (mTimer == null)
				setCityTime();
		} catch (Exception e) {
		}
		LocalizeUtil.getInstance(this).setLanguage(this,
				LocalizeUtil.getInstance(this).getCurLanguage(this));
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Setting the timer to null is what tells onResume to start a fresh one.
		try {
			mTimer.cancel();
			mTimer = null;
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {

		// 타이머 실행여기서 끄고
		try {
			mTimer.cancel();
		} catch (Exception e) {
		}

		// The adapter exists only if the country list was opened.
		if (countryListAdapter != null) {
			countryListAdapter.recycle();
		}

		// M and above unbind the layout's references through ViewUnbindHelper; older versions
		// recycle the whole view tree from the decor view.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			ViewUnbindHelper.unbindReferences(this,
					R.layout.smartdial_hd);
		} else
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		System.gc();
		super.onDestroy();
	}

	private void TimerMethod() {
		runOnUiThread(settime);
	}

	private void getDifTime() {
		timetrue = true;

		// Empty and Korean names use a zero offset without a lookup. Otherwise the time list is
		// searched by countryHname, and the loop does not break, so the last matching entry wins.
		if (countryName.length() == 0| "대한민국".equals(countryName) | "한국".equals(countryName) | "South Korea".equals(countryName)) {
			difHour = 0;
			difMin = 0;
		} else {
			timetrue = false;
			for (int i = 0; i < timePickerList.getSize(); i++) {
				if (countryHname.equals(timePickerList.getCityName(i))) {
					timetrue = true;
					try {
						difHour = Integer.parseInt(timePickerList.getDifHour(i));
						difMin = Integer.parseInt(timePickerList.getDifMin(i));
					} catch (Exception e) {
						difHour = 0;
						difMin = 0;
					}
				}
			}
		}

	}

	protected Runnable settime = new Runnable() {
		public void run() {
			setTimeView();
		}
	};

	protected void setTimeView() {
		if (timetrue) {
			// The local clock is Seoul time plus the stored offsets. Example: 09:30 with difHour
			// -1 and difMin 0 shows 8:30 AM.
			Calendar calendar = Calendar.getInstance(
					TimeZone.getTimeZone("Asia/Seoul"));
			calendar.add(Calendar.HOUR, difHour);
			calendar.add(Calendar.MINUTE, difMin);
			
			String capAmPm;
	        if (calendar.get(Calendar.AM_PM) == 0)
	            capAmPm = " AM"; 
	        else
	            capAmPm = " PM";
	        
			String time;
			// Korean shows the month and day with Korean suffixes, other languages as M/d. Both
			// place the AM or PM marker between two spaces.
			if (StringUtils.equals(LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext()), "ko")) {
				time = DateFormat.format("h:mm ", calendar) + capAmPm + DateFormat.format(" M월 d일", calendar);
			} else {
				time = DateFormat.format("h:mm ", calendar) + capAmPm + DateFormat.format(" M/d", calendar);
			}
			tvCountryTime.setText(time);
		} else {
			tvCountryTime.setText(getString(R.string.NOT_SUPPORT_MSG));
		}

	}

	// get resource id
	public int getFlagID(String _FileName) {
		_FileName = _FileName + "_48";
		String packageName = getPackageName();
		Resources idFinder = getResources();
		// getIdentifier returns 0 when no drawable of that name exists.
		int resID = idFinder.getIdentifier(_FileName, "drawable", packageName);
		return resID;
	}

	// animation effect
	// numpad
	private void setNumButtonAnimation(View _v) {
		Animation animation = AnimationUtils.loadAnimation(_v.getContext(),
				R.anim.numfade);
		_v.startAnimation(animation);
	}

	// bg
	private void setDialBgAnimation(View _v) {
		Animation animation = AnimationUtils.loadAnimation(_v.getContext(),
				R.anim.numfadein);
		_v.startAnimation(animation);
	}

	// keypad to list
	private void setSelectContryAnimation(final View _movein, final View _moveout) {
		// The list slides in at once, and the keypad is hidden only when the slide ends, so both
		// are visible while it runs.
		Animation animation = AnimationUtils.loadAnimation(_movein.getContext(),
				R.anim.slide_left_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				_moveout.setVisibility(View.GONE);
			}
		});
		_movein.setAnimation(animation);
		_movein.setVisibility(View.VISIBLE);
	}

	// list to keypad
	private void setDialMainAnimation(View _movein, View _moveout) {
		Animation animation = AnimationUtils.loadAnimation(
				_moveout.getContext(), R.anim.slide_right_out);
		// The keypad is shown at once, and the list is given the slide-out animation as it is set
		// GONE.
		_movein.setVisibility(View.VISIBLE);
		_moveout.setAnimation(animation);
		_moveout.setVisibility(View.GONE);
	}

	// begin list
	public void initList() {
		if (contryListItems.size() != 0) {
			contryListItems.clear();
		}
		// Rebuilds the same layout as the first build: the full list with the top group prepended.
		// The alphabetical indexer stays valid.
		contryListItems.addAll(contryListOriginalItems);
		contryListItems.addAll(0, importantChargeList);
		countryListAdapter.notifyDataSetChanged();
	}

	// search list
	public void searchCountry(String _CountryName) {

		if (contryListItems.size() != 0) {
			contryListItems.clear();
		}
		// Matches are copied into new items in original order, without the top group.
		int size = contryListOriginalItems.size();
		for (int i = 0; i < size; i++) {
			if (searchName(_CountryName,
					StringUtils.lowerCase(contryListOriginalItems.get(i).contryName))) {
				CountryListItem countryData = new CountryListItem(
						contryListOriginalItems.get(i).contryName,
						contryListOriginalItems.get(i).contryHname,
						contryListOriginalItems.get(i).contryNumber,
						contryListOriginalItems.get(i).contryFlagName);
				contryListItems.add(countryData);
			}
		}
		countryListAdapter.notifyDataSetChanged();
	}

	public String getInitial(char _name) {
		char initial = _name;

		if (isHangul(initial)) {
			// The syllable's offset from HANGUL_BEGIN_UNICODE, divided by 588, indexes INITIAL.
			// Example: offset 0 gives INITIAL[0] and offset 600 gives INITIAL[1]. Other characters
			// are only lowercased.
			int _index = (initial - HANGUL_BEGIN_UNICODE) / 588;
			initial = INITIAL[_index];
		} else { // if not Hangul
			initial = Character.toLowerCase(initial);
		}
		return "" + initial;
	}
	/**
	 * Same mapping as getInitial but returns a char, for searchName's per-character comparisons.
	 */
	public char getInitial2(char _name) {
		char initial = _name;
		if (isHangul(initial)) {
			int _index = (initial - HANGUL_BEGIN_UNICODE) / 588;
			initial = INITIAL[_index];
		} else { // if not Hangul
			initial = Character.toLowerCase(initial);
		}
		return initial;
	}
	// check hangle
	public static boolean isHangul(char c) {
		if (HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE) {
			return true;
		}
		return false;
	}
	// check hangul initial
	public static boolean isInitial(char c) {
		// Linear scan over INITIAL, true when c is one of its entries.
		boolean found = false;
		for (char _c : INITIAL) {
			if (_c == c) {
				found = true;
				break;
			}
		}
		return found;
	}

	// search
	public boolean searchName(String _Name, String _Target) {
		boolean _result = false;
		int _size = _Target.length() - _Name.length();

		if (_size < 0) {
			return false;
		}
		int _length = _Name.length();
		int _matchCount;

		for (int i = 0; i <= _size; ++i) {
			for (_matchCount = 0; _matchCount < _length; _matchCount++) {
				if (isInitial(_Name.charAt(_matchCount))
						&& isHangul(_Target.charAt(i + _matchCount))) {
					if (_Name.charAt(_matchCount) == getInitial2(_Target
							.charAt(i + _matchCount))) {
						continue;
					}
				} else if (_Name.charAt(_matchCount) == _Target.charAt(i
						+ _matchCount)) {
					continue;
				}
				break;
			}
			if (_matchCount == _length) {
				_result = true;
			}
		}
		return _result;
	}
}
