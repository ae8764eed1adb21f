/*
 * Shows one contact's international numbers (those stored with a leading "00"), photo and name,
 * plus a clock for the country of the first number that resolves to a country. init loads the
 * photo and numbers first, because setPhoneNumberList fills contryHname and tempCityName, which
 * setCityTime and setButtonText then read. setCityTime loads the contact's stored city choice,
 * builds the city list and starts a 500 ms timer that redraws the time on the UI thread. Tapping a
 * row returns the contact id, number and name to the caller and closes. The call and message
 * buttons act at once on a single number or ask in a dialog when there are several. onPause stops
 * the timer and onResume reloads the data and starts a new one.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatro.android.BitmapUtils;
import com.gartatro.android.DrawableUtils;
import com.gartatro.android.RecycleUtils;
import com.priralio.smart002v.biz.BizDbManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class MessageAddressViewerActivity extends Activity {
	/**
	 * Contact id read from the "rowID" extra, 0 when absent; it keys the photo, the phone query,
	 * the display name and the per-contact preferences file.
	 */
	int rowID;
	TextView nameView;
	TextView timeView;
	ImageView photoView;
	ImageButton contactEdit;
	ImageButton makeCall;
	ImageButton sendMessage;
	Bitmap mBitmap;
	PhoneNumberManager mManager;
	AdrressViewAdapter mAdapter;
	AddressViewItem mItem;
	String displayName;
	ArrayList<AddressViewItem> addressViewItems;
	Button timePicker;
	ContryTimePicker timePickerList;
	String cityName;
	/**
	 * Display name of the detected country, Korean when the LOCALE string is "ko" and English
	 * otherwise; stays empty when no number resolves to a country. It is compared against fixed
	 * names to decide whether a city is shown and can be picked.
	 */
	String contryName = "";
	String noon;
	/**
	 * City index stored under "time", or -1 when the user has never chosen one.
	 */
	int position;
	/**
	 * Index last tapped in the city dialog; it is copied into position only when OK is pressed.
	 */
	int checkedPosition;
	/**
	 * Hour and minute offsets parsed from the city list and passed with timetrue to the clock
	 * text; both are 0 whenever timetrue is false.
	 */
	int difHour;
	int difMin;
	Timer mTimer;
	TimerTask updater;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	ImageView flagView;
	boolean timetrue = false;
	/**
	 * Always the Korean country name, whatever the locale, because it is the key handed to
	 * ContryTimePicker.init.
	 */
	String contryHname = "";
	/**
	 * The sentinel "0" means no city was detected from the numbers.
	 */
	String tempCityName;
	/**
	 * Set in onPause, so onResume reloads only after a real pause and not on the first resume
	 * after onCreate.
	 */
	boolean pause = false;
	public String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
	public String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
	
	private boolean isBizClass;

	private void setPhoto() {
		// With no contact photo, resource 0 clears the view so a previous photo is not left
		// showing.
		mBitmap = BitmapUtils.loadContactPhoto(getApplicationContext(), rowID);
		if (mBitmap != null) {
			photoView.setImageBitmap(mBitmap);
		} else {
			photoView.setImageResource(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_address_viewer_hd);
		// True only when the stored class type equals "biz"; a null type gives false, so the call
		// button keeps its default look.
		isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(this), "biz");
		init();
	}

	private void init() {
		Intent intent = getIntent();
		rowID = intent.getIntExtra("rowID", 0);
		nameView = (TextView) findViewById(R.id.tvfriendnameviewer);
		timeView = (TextView) findViewById(R.id.tvtimeviewer);
		flagView = (ImageView) findViewById(R.id.ivflagviewer);
		timePicker = (Button) findViewById(R.id.ibtimepicker);
		photoView = (ImageView) findViewById(R.id.ivphotoviewer);
		makeCall = (ImageButton) findViewById(R.id.ibmakecall);
		sendMessage = (ImageButton) findViewById(R.id.ibmakemessage);
		addressViewItems = new ArrayList<AddressViewItem>();
		mManager = new PhoneNumberManager(getApplicationContext());
		setPhoto();
		setPhoneNumberList();
		ListView mListView = (ListView) findViewById(R.id.lvadviewphonelist);
		if(isBizClass) {
			makeCall.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.contact_btn_biz_call, R.drawable.contact_btn_biz_call_press, R.drawable.contact_btn_biz_call_press, 0));
		}
		mAdapter = new AdrressViewAdapter(getApplicationContext(),
				R.layout.addressviewerrow_hd, addressViewItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks at positions not below the adapter's list size are ignored.
				if (mAdapter.getListSize() > position) {
					String phoneNumber = addressViewItems.get(position).phoneNumber;
					Intent i = new Intent();
					i.putExtra("contactId", rowID);
					i.putExtra("contactNumber", phoneNumber);
					i.putExtra("name", nameView.getText());
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
		// Must come before setButtonText, which reads pref and timePickerList; both are null until
		// setCityTime creates them.
		setCityTime();
		setButtonText();
		timePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city picker opens only for the USA or Australia with more than one city;
				// China gets a detected city but no picker.
				if (timePickerList.getSize() > 1) {
					if (contryName.equals("미국") || contryName.equals("호주")
							|| contryName.equals("USA")
							|| contryName.equals("AUSTRALIA")) {
						setCityList();
					}
				}
			}
		});

		makeCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeCallDialog();
			}
		});

		sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeMessageDialog();
			}
		});
	}

	private void makeCallDialog() {
		// With several numbers the user chooses from a dialog. Otherwise the only number is used
		// at once; with none the button does nothing.
		if (addressViewItems.size() > 1) {
			final Dialog mDialog = new Dialog(this);
			mDialog.setTitle(getString(R.string.CALL_TITLE_MSG));
			mDialog.setContentView(R.layout.dialogrow);
			ListView mListView = (ListView) mDialog
					.findViewById(R.id.lvselectphonenumber);
			CallDialogAdapter adapter = new CallDialogAdapter(
					getApplicationContext(), R.layout.dialogphonenumberrow,
					addressViewItems);
			mListView.setAdapter(adapter);
			mDialog.show();
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final TextView numberView = (TextView) view
							.findViewById(R.id.tvdialogphonenumberrow);
					String number = numberView.getText().toString();
					// Only the text before the first comma of the row's shown text is dialled.
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + getPhoneNumber(number)));
					startActivity(callIntent);
					mDialog.dismiss();
				}
			});
		} else if (addressViewItems.size() == 1) {
			// The single stored number is dialled as it is, without the comma split.
			String phoneNumber = addressViewItems.get(0).phoneNumber;
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phoneNumber));
			startActivity(callIntent);
		}
	}

	/**
	 * Same choice as for calls, but the chosen number is broadcast with ACTION_MSG under
	 * "phonenumber" and the activity finishes.
	 */
	private void makeMessageDialog() {
		if (addressViewItems.size() > 1) {
			final Dialog mDialog = new Dialog(this);
			mDialog.setTitle(getString(R.string.MESSAGE_MSG));
			mDialog.setContentView(R.layout.dialogrow);
			ListView mListView = (ListView) mDialog
					.findViewById(R.id.lvselectphonenumber);
			CallDialogAdapter adapter = new CallDialogAdapter(
					getApplicationContext(), R.layout.dialogphonenumberrow,
					addressViewItems);
			mListView.setAdapter(adapter);
			mDialog.show();
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final TextView numberView = (TextView) view
							.findViewById(R.id.tvdialogphonenumberrow);
					String number = numberView.getText().toString();
					number = getPhoneNumber(number);
					Intent smsIntent = new Intent(ACTION_MSG);
					smsIntent.putExtra("phonenumber", number);
					sendBroadcast(smsIntent);
					mDialog.dismiss();
					finish();
				}
			});
		} else if (addressViewItems.size() == 1) {
			String phoneNumber = addressViewItems.get(0).phoneNumber;
			String number = getPhoneNumber(phoneNumber);
			Intent smsIntent = new Intent(ACTION_MSG);
			smsIntent.putExtra("phonenumber", number);
			sendBroadcast(smsIntent);
			finish();
		}
	}

	/**
	 * Returns the first comma-separated field, or the whole string when it has no comma.
	 */
	private String getPhoneNumber(String entry) {
		String[] fields = entry.split(",");
		return fields[0];
	}

	/**
	 * Third comma-separated field; fewer than three fields throws ArrayIndexOutOfBoundsException.
	 */
	private String getCityName(String entry) {
		String[] fields = entry.split(",");
		return fields[2];
	}

	/**
	 * Lists every city with none preselected (-1); OK saves checkedPosition under "time" in this
	 * contact's preferences, then relabels the button and recomputes the offsets, while Cancel
	 * changes nothing.
	 */
	private void setCityList() {
		editor = pref.edit();
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(getString(R.string.CHOOSE_CITY_NAME_MSG));
		final String[] menuItem = new String[timePickerList.getSize()];
		for (int i = 0; i < timePickerList.getSize(); i++) {
			menuItem[i] = timePickerList.getCityName(i);
		}
		mBuilder.setPositiveButton(getString(R.string.OK_MSG),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// checkedPosition keeps its previous value if the user presses OK without
						// choosing, so the last stored choice is saved again.
						position = checkedPosition;

						editor.putInt("time", checkedPosition);
						editor.commit();
						// A new editor is taken from pref each time the dialog opens.
						editor = null;
						setButtonText();
						getDifTime(position);
					}
				});
		mBuilder.setNegativeButton(getString(R.string.CANCLE_MSG),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mBuilder.setSingleChoiceItems(menuItem, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkedPosition = which;
					}
				});
		mBuilder.show();
	}

	private void setPhoneNumberList() {
		if (addressViewItems.size() != 0) {
			addressViewItems.clear();
		}
		String[] PROJECTION_NUMBER = { Phone.NUMBER, Phone.TYPE };
		// Keeps only this contact's numbers starting with "00", ordered by contact id.
		Cursor phoneC = getContentResolver().query(Phone.CONTENT_URI,
				PROJECTION_NUMBER, Phone.NUMBER + " like '00%' AND "
						+ Phone.CONTACT_ID + " = " + rowID, null,
				Phone.CONTACT_ID);
		// Reset before each scan so that a reload does not keep a city from an earlier pass.
		tempCityName = "0";
		boolean countryFound = false;
		while (phoneC.moveToNext()) {
			String tempPhoneNumber = phoneC.getString(phoneC
					.getColumnIndex(Phone.NUMBER));
			tempPhoneNumber = mManager.clearPhoneNumber(tempPhoneNumber);
			String tempPhoneType = phoneC.getString(phoneC
					.getColumnIndex(Phone.TYPE));
			tempPhoneType = getPhoneType(tempPhoneType);

			// A number is listed only if checkNumber accepts it and checkCountry resolves it to a
			// code other than -1.
			if (mManager.checkNumber(tempPhoneNumber)) {
				tempPhoneNumber = mManager.modifyNumber(tempPhoneNumber);
				int tempContryCode = mManager.checkCountry(0, tempPhoneNumber);
				if (tempContryCode != -1) {
					// Only the first resolved number sets the country, flag and city; later
					// numbers are still listed, even from other countries.
					if (!countryFound) {
						countryFound = true;
						if(StringUtils.equals(getString(R.string.LOCALE), "ko")) {
							contryName = mManager.getContryName(tempContryCode);
						} else {
							contryName = mManager.getContryEname(tempContryCode);
						}
						contryHname = mManager.getContryName(tempContryCode);
						flagView.setBackgroundResource(mManager
								.getflag(tempContryCode));

						if (contryName.equals("미국") || contryName.equals("호주")
								|| contryName.equals("중국")
								|| contryName.equals("USA")
								|| contryName.equals("AUSTRALIA")
								|| contryName.equals("CHINA")) {
							// Cities are detected only for the USA, Australia and China.
							tempCityName = mManager.checkCity(tempPhoneNumber,
									contryName);
						}
					}

					mItem = new AddressViewItem(tempPhoneNumber, tempPhoneType);
					addressViewItems.add(mItem);
				}
			}
		}
		nameView.setText(mManager.getDisplayName(rowID + ""));
	}

	/**
	 * Maps the contact type codes "1", "2" and "3" to home, mobile and company labels; null or any
	 * other code gives the other label.
	 */
	private String getPhoneType(String type) {
		String returnValue = null;
		if (type == null) {
			returnValue = getString(R.string.ETC_MSG);
		} else {
			if (type.equals("1")) {
				returnValue = getString(R.string.HOME_MSG);
			} else if (type.equals("2")) {
				returnValue = getString(R.string.MOBILE_PHONE_MSG);
			} else if (type.equals("3")) {
				returnValue = getString(R.string.COMPANY_MSG);
			} else {
				returnValue = getString(R.string.ETC_MSG);
			}
		}
		return returnValue;
	}

	private void onPhoneNumberClick(final String phoneNumber) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(phoneNumber);
		mBuilder.setPositiveButton(getString(R.string.CALL_MSG),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phoneNumber));
						startActivity(callIntent);
					}
				});
		mBuilder.setNegativeButton(getString(R.string.SMS_MSG),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent smsIntent = new Intent(ACTION_MSG);
						smsIntent.putExtra("phonenumber", phoneNumber);
						// This path alone adds the extra "type" = "1" to the message broadcast.
						smsIntent.putExtra("type", "1");
						sendBroadcast(smsIntent);
						finish();
					}
				});
		mBuilder.setNeutralButton(getString(R.string.CANCLE_MSG),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mBuilder.show();
	}

	/**
	 * Labels the picker button with the country and, for the USA or Australia, a city. With
	 * contryName "USA", no stored index and tempCityName "0", the label becomes "USA " plus the
	 * name of city 0. A stored index out of range throws, and the label falls back to city 0.
	 * Every other country shows its name alone.
	 */
	private void setButtonText() {
		int index = 0;
		String temp = null;
		String _name = contryName;

		if (_name.equals("미국") || _name.equals("호주") || _name.equals("USA")
				|| _name.equals("AUSTRALIA")) {
			// The stored index is read only for these four names; for any other country index
			// stays 0 and the city branch below appends nothing.
			index = pref.getInt("time", -1);
		}
		// With an empty city list the label is just the country name, or empty when none was
		// found.
		if (timePickerList.getSize() != 0) {
			if (index == -1) {
				if (!tempCityName.equals("0")) {
					if (_name.equals("미국") || _name.equals("호주")
							|| _name.equals("USA") || _name.equals("AUSTRALIA")) {
						_name = _name + " " + tempCityName;
					}
				} else {
					try {
						temp = timePickerList.getCityName(0);
					} catch (Exception e) {
					}
					if (temp != null) {
						if (_name.equals("미국") || _name.equals("호주")
								|| _name.equals("USA")
								|| _name.equals("AUSTRALIA")) {
							_name = _name + " " + temp;
						}
					}
				}
			} else {
				try {
					temp = timePickerList.getCityName(index);
					if (_name.equals("미국") || _name.equals("호주")
							|| _name.equals("USA") || _name.equals("AUSTRALIA")) {
						_name = _name + " " + temp;
					}
				} catch (Exception e) {
					try {
						temp = timePickerList.getCityName(0);
						if (_name.equals("미국") || _name.equals("호주")
								|| _name.equals("USA")
								|| _name.equals("AUSTRALIA")) {
							_name = _name + " " + temp;
						}
					} catch (Exception e1) {

					}
				}
			}
		}
		timePicker.setText(_name);
	}

	private void setCityTime() {
		// Preferences file "citytime" plus the contact id, opened in private mode 0, so each
		// contact keeps its own city.
		pref = getSharedPreferences("citytime" + rowID, 0);
		position = pref.getInt("time", -1);
		timePickerList = new ContryTimePicker(getApplicationContext());
		// contryHname stays empty if no number resolved to a country, which gives no cities.
		timePickerList.init(contryHname);
		getDifTime(position);
		updater = new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		};
		mTimer = new Timer();
		// First run at once, then every 500 ms; the task runs on the timer's thread, so
		// TimerMethod posts the view update to the UI thread.
		mTimer.schedule(updater, 0, 500);
	}

	private void TimerMethod() {
		runOnUiThread(settime);
	}

	protected Runnable settime = new Runnable() {
		@Override
		public void run() {
			setTimeView();
		}
	};

	/**
	 * Chooses the offsets: a stored position if it parses, otherwise city 0; with no stored
	 * position, the city whose name equals tempCityName, otherwise city 0. Any parse or index
	 * failure sets timetrue false and zeroes both offsets. If tempCityName matches no city, the
	 * loop ends and the previous offsets stay as they were.
	 */
	private void getDifTime(int position) {
		if (timePickerList.getSize() != 0) {
			if (position == -1) {
				if (!tempCityName.equals("0")) {
					for (int i = 0; i < timePickerList.getSize(); i++) {
						if (tempCityName.equals(timePickerList.getCityName(i))) {
							try {
								difHour = Integer.parseInt(timePickerList
										.getDifHour(i));
								difMin = Integer.parseInt(timePickerList
										.getDifMin(i));
								timetrue = true;
								return;
							} catch (Exception e) {
								timetrue = false;
								difHour = 0;
								difMin = 0;
								return;
							}
						}
					}

				} else {
					try {
						difHour = Integer.parseInt(timePickerList.getDifHour(0));
						difMin = Integer.parseInt(timePickerList.getDifMin(0));
						timetrue = true;
					} catch (Exception e) {
						timetrue = false;
						difHour = 0;
						difMin = 0;
					}
				}
			} else {
				try {
					difHour = Integer.parseInt(timePickerList
							.getDifHour(position));
					difMin = Integer.parseInt(timePickerList.getDifMin(position));
					timetrue = true;
				} catch (Exception e) {
					try {
						difHour = Integer
								.parseInt(timePickerList.getDifHour(0));
						difMin = Integer.parseInt(timePickerList.getDifMin(0));
						timetrue = true;
					} catch (Exception e1) {
						timetrue = false;
						difHour = 0;
						difMin = 0;
					}

				}
			}
		} else {
			// With no cities there is no local time to show.
			timetrue = false;
			difHour = 0;
			difMin = 0;
		}
	}

	protected void setTimeView() {
		String time = TimeUtils.getTimeText(getApplicationContext(), timetrue,
				difHour, difMin);
		timeView.setText(time);

	}

	@Override
	protected void onResume() {
		if (pause) {
			pause = false;
			setPhoneNumberList();
			// The list was refilled in place, so the adapter is told to redraw.
			mAdapter.notifyDataSetChanged();
			setPhoto();
			try {
				// A TimerTask can be scheduled only once, so the clock gets a new one after a pause.
				mTimer = new Timer();
				updater = new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				};
				mTimer.schedule(updater, 0, 500);
			} catch (Exception e) {

			}

		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		pause = true;
		try {
			// Stops the clock while the screen is hidden; onResume starts a new one.
			mTimer.cancel();
		} catch (Exception e) {

		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			mTimer.cancel();
		} catch (Exception e) {

		}
		// From Android M on, view references are released through ViewUnbindHelper; on older
		// versions the view tree is recycled recursively.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewUnbindHelper.unbindReferences(this, R.layout.message_address_viewer_hd);
		} else {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}
		System.gc();
		super.onDestroy();
	}
}
