/*
 * Loads the device's phone numbers that begin with "00" into a static list with one PhoneItem per
 * contact, and answers lookups against that list. initList first queries the contacts provider and
 * strips dashes and spaces from each number. It keeps the numbers checkNumber accepts, rewrites
 * their prefix to "002" with modifyNumber, and finds a country index by matching the digits after
 * that prefix against the shared CountryListManager. For three countries it also adds a city
 * label. Each number is stored as a "number,type,city" string, and numbers that did not already
 * begin with "002" are written back to the contact in converted form. The list and the country
 * manager are static, so all instances share them; initList must run before the country getters,
 * and searchName matches Hangul text by initial consonant.
 */
package com.priralio.smart002v;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class PhoneNumberManager extends ContextWrapper {
	/**
	 * Bounds of the Unicode Hangul syllable block; getInitial maps only characters inside this
	 * range.
	 */
	private static final char HANGUL_BEGIN_UNICODE = 0xAC00;
	private static final char HANGUL_LAST_UNICODE = 0xD7A3;
	/**
	 * Nineteen initial consonant characters in syllable-composition order, indexed by (syllable -
	 * HANGUL_BEGIN_UNICODE) / 588.
	 */
	private static final char[] INITIAL = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141,
			0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };
	/**
	 * Shared by every instance; null until initList runs and again after clearList, which init and
	 * findName treat as the signal to reload.
	 */
	private static ArrayList<PhoneItem> phoneNumberList;

	/**
	 * Set only by initCountryList; the country indexes stored in each PhoneItem are positions in
	 * this manager's list.
	 */
	private static CountryListManager mCountryListManager;
	Context context;	

	public PhoneNumberManager(Context base) {
		super(base);
		context = base;
	}
	
	
	/**
	 * Loads only when no list is held, so repeated calls reuse the shared list.
	 */
	public void init() {
		if(phoneNumberList == null) {
			initList();
		}
	}
	
	/**
	 * Drops the shared list so the next init or findName reloads the contacts.
	 */
	public void clearList() {
		if(phoneNumberList != null) {
			phoneNumberList = null;
		}
	}

	/**
	 * Rebuilds the list from scratch on each call and discards any previous one; the country list
	 * is reloaded first because checkNumber and checkCountry read it.
	 */
	public void initList() {

		Log.v("DEBUG", "load phoneNumberList");
		
		initCountryList(context);

		phoneNumberList = new ArrayList<PhoneItem>();

		String[] PROJECTION_NUMBER = { ContactsContract.CommonDataKinds.Phone.NUMBER
				, ContactsContract.CommonDataKinds.Phone.TYPE
				, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				, ContactsContract.CommonDataKinds.Phone._ID };

		String _pNumber;
		ArrayList<String> tempUserPhoneNumber;
		String tempCityName;
		Cursor phoneC;
		ContentResolver mContentResolver;
		PhoneItem mItem;
		String _name;
		int tempContryCode = 0;
		
		mContentResolver = getContentResolver();
		// Only rows whose stored NUMBER begins with "00" are returned, ordered by display name
		// with the locale's collation.
		phoneC = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION_NUMBER, 
				ContactsContract.CommonDataKinds.Phone.NUMBER + " like '00%'", null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		while (phoneC.moveToNext()) {
			String tempUserName;			
			String tempUserID = phoneC.getString(phoneC
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			_pNumber = phoneC.getString(phoneC.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String tempPhoneType = phoneC.getString(phoneC.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			
			// The raw value is kept because the write-back below decides by its original first
			// three characters.
			String oldNumber = _pNumber;
			
			_pNumber = clearPhoneNumber(_pNumber);
			
			// checkNumber rejects numbers under 5 characters, prefixes modifyNumber does not
			// handle, and numbers with no listed dialing code or with 82.
			if (checkNumber(_pNumber)) {
				_pNumber = modifyNumber(_pNumber);
				
				// Example: "0024420712345" tries "4420712", then "442071" and so on down to "4",
				// so the longest prefix found in the country list wins.
				tempContryCode = checkCountry(0, _pNumber);
				if(tempContryCode == -1) {
					continue;
				}
				
					_name = mCountryListManager.getCountryName(tempContryCode);

					// City labels are looked up only for these three names, which checkCity also
					// accepts in English; every other country stores "0" as its city.
					if (_name.equals("미국") || _name.equals("호주")
							|| _name.equals("중국")) {
						tempCityName = checkCity(_pNumber, _name);
					} else {
						tempCityName = "0";
					}

					// A contact with several qualifying numbers gets a single PhoneItem;
					// checkUserID finds the existing item by contact ID and the number is appended
					// to it.
					if (phoneNumberList != null
							&& phoneNumberList.size() != 0) {
						int position = checkUserID(tempUserID);
						if (position != -1) {
							// Entries are "number,type,city" strings; findName later splits them
							// on commas and reads the first field.
							phoneNumberList.get(position).userPhoneNumber
									.add(_pNumber + "," + phoneC.getString(phoneC.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) + "," + tempCityName);
						} else {
							tempUserName = phoneC.getString(phoneC.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
							tempUserPhoneNumber = new ArrayList<String>();
							tempUserPhoneNumber.add(_pNumber + "," + phoneC.getString(phoneC.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) + "," + tempCityName);
							mItem = new PhoneItem(tempUserID, tempUserName, tempUserPhoneNumber, tempContryCode);
							addPhoneItem(mItem);
						}
					} else {
						tempUserName = phoneC.getString(phoneC.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						tempUserPhoneNumber = new ArrayList<String>();
						tempUserPhoneNumber.add(_pNumber + "," + phoneC.getString(phoneC.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) + "," + tempCityName);
						mItem = new PhoneItem(tempUserID, tempUserName, tempUserPhoneNumber, tempContryCode);
						addPhoneItem(mItem);
					}
					
					// 002로 시작하지 않는 번호는 주소록에 변환된 번호로 저장한다.
					String oldTarget = oldNumber.substring(0, 3);
					
					// The number is rewritten in place with the converted number unless it
					// already began with "002". The update matches the number's own data row, so
					// other numbers of the contact keep theirs. On failure the stack trace is
					// logged and loading continues.
					if(!StringUtils.equals("002", oldTarget)){
						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						String selectPhone = ContactsContract.Data._ID + "=?"; // query 조건 
						String[] phoneArgs = new String[]{phoneC.getString(phoneC.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))};
						ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					    .withSelection(selectPhone, phoneArgs).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, _pNumber).build());
						
						//검색한 data를 업데이트한다. 

						try {
							getContentResolver().applyBatch
							(ContactsContract.AUTHORITY, ops);
							} catch (RemoteException e) {
							e.printStackTrace();
							} catch (OperationApplicationException e) {
							e.printStackTrace();
						}
					}
				
			}
		}
		phoneC.close();
		
	}

	private void addPhoneItem(PhoneItem _item) {
		if (phoneNumberList != null) {
			phoneNumberList.add(_item);
		}
	}

	/**
	 * Linear search by contact ID that returns the first matching position, or -1.
	 */
	private int checkUserID(String _userID) {
		for (int i = 0; i < phoneNumberList.size(); i++) {
			if (_userID.equals(phoneNumberList.get(i).userID)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Reads one contact's display name from the Contacts table by its _id.
	 */
	public String getDisplayName(String _ID){
		Cursor nameC;
		String tempUserName;
		String[] PROJECTION_NUMBER_NAME = { ContactsContract.Contacts.DISPLAY_NAME };
		
		nameC = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                PROJECTION_NUMBER_NAME,
                "_id = ?", new String[]{ _ID }, null);
		
		nameC.moveToFirst();
		tempUserName = nameC.getString(nameC
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		
		nameC.close();
		
		return tempUserName;
		
	}
	

	/**
	 * Removes only dashes and spaces; parentheses, plus signs and other characters stay in the
	 * number.
	 */
	public String clearPhoneNumber(String number) {
		String result;

		result = number.replace("-", "");
		result = result.replace(" ", "");

		return result;
	}

	/**
	 * Accepts a number only if it has at least 5 characters, starts with "00", has a prefix
	 * modifyNumber converts, and checkForeignCountry finds a listed non-82 dialing code after the
	 * converted "002".
	 */
	public boolean checkNumber(String _PhoneNumber) {
		String checkNumber;
		boolean _result = false;

		checkNumber = _PhoneNumber.substring(0, 2);

		if (_PhoneNumber.length() >= 5) {
			if (checkNumber.equals("00")) {
				_result = true;
			}
			if (_result == true) {
				String number = modifyNumber(_PhoneNumber);
				if (number == null) {
					_result = false;
				} else {
					_result = checkForeignCountry(number);
				}
			}
			return _result;
		} else {
			return false;
		}

	}

	/**
	 * Normalises an international prefix to "002". "001", "005", "006" and "008" replace their
	 * three characters, "007" and "003" drop five characters, "002" stays, and any other prefix
	 * gives null. For example, "00512345" becomes "00212345" and "0031234567" becomes "00234567".
	 */
	public String modifyNumber(String _PhoneNumber) {
		String modifiedNumber = null;
		String number;
		number = _PhoneNumber.replace("-", "");
		String target;
		target = number.substring(0, 3);
		
		if (target.equals("001") || target.equals("005")
				|| target.equals("006") || target.equals("008")) {
			modifiedNumber = "002" + number.substring(3);
		} else if (target.equals("007") || target.equals("003")) {
			modifiedNumber = "002" + number.substring(5);
		} else if (target.equals("002")) {
			modifiedNumber = number;
		}
		return modifiedNumber;
	}
	
	/**
	 * Returns the country list index whose dialing code matches, or -1. Pattern 0 expects a "002"
	 * number and tries characters from 3 up to i, with i running from min(length, 10) down to 4,
	 * so the longest code wins. For "0021212555" it tries "1212555", then "121255", down to "1".
	 * Pattern 1 compares the first six characters, or the whole string when it has 7 or fewer, and
	 * needs an exact match; any other pattern returns -1.
	 */
	public int checkCountry(int _pattern, String _PhoneNumber){
		int _countryIndex = -1;
		if(_pattern == 0){
			String target;
			
			int max = 10;
			
			if(_PhoneNumber.length() < 10) {
				max = _PhoneNumber.length();
			}
			
			for (int i = max; i >= 4; i--) {
				target = _PhoneNumber.substring(3, i);
				for (int counter = 0; counter < mCountryListManager.getSize(); counter++) {
					if (target.equals(mCountryListManager.getCountryNum(counter))) {
						_countryIndex = counter;
						return _countryIndex;
					}
				}
			}
		}else if(_pattern == 1){
			String target;
			if (_PhoneNumber.length() > 7) {
					target = _PhoneNumber.substring(0, 6);
			} else {
				target = _PhoneNumber;
			}
			for (int counter = 0; counter < mCountryListManager.getSize(); counter++) {
				if (target.equals(mCountryListManager.getCountryNum(counter))) {
					_countryIndex = counter;
					return _countryIndex;
				}
			}
		}
		return _countryIndex;
	}
	
	/**
	 * Maps an area code read at fixed positions of a "002" number to a city label. It returns "0"
	 * when no code matches or when the number is too short, because the substring exception is
	 * caught. Example: "00212125551234" gives characters 4 to 6, "212", which selects the USA_NY
	 * string.
	 */
	public String checkCity(String _phoneNumber, String countryName){
		String city = "0";
		
		if (countryName.equals("미국") || countryName.equals("USA")) {
			String usaCode;
			try {
				usaCode = _phoneNumber.substring(4, 7);
			} catch (Exception e) {
				return city;
			}
			if (usaCode.equals("206")) {
				city = context.getString(R.string.USA_SEATTLE);
			} else if (usaCode.equals("212")) {
				city = context.getString(R.string.USA_NY);
			} else if (usaCode.equals("213")) {
				city = context.getString(R.string.USA_LA);
			} else if (usaCode.equals("215")) {
				city = context.getString(R.string.USA_PHILADELPHIA);
			} else if (usaCode.equals("312")) {
				city = context.getString(R.string.USA_CHICAGO);
			} else if (usaCode.equals("404")) {
				city = context.getString(R.string.USA_ATLANTA);
			} else if (usaCode.equals("202")) {
				city = context.getString(R.string.USA_WASHINGTON_DC);
			} else if (usaCode.equals("415")) {
				city = context.getString(R.string.USA_SAN_FRANCISCO);
			}
		} else if (countryName.equals("중국") || countryName.equals("CHINA")) {
			String chinaCode;
			try {
				chinaCode = _phoneNumber.substring(5, 7);
			} catch (Exception e) {
				return city;
			}

			// The two-digit codes are tried first; three digits are read only when none of them
			// matches.
			if (chinaCode.equals("10")) {
				city = "베이징(Beijing (Peking))"; 
			} else if (chinaCode.equals("20")) {
				city = "Guangzhou"; 
			} else if (chinaCode.equals("21")) { 
				city = "Shanghai"; 
			} else if (chinaCode.equals("22")) {  
				city = "Tianjin"; 
			} else {
				try {
					chinaCode = _phoneNumber.substring(5, 8);
				} catch (Exception e) {
					return city;
				}
				if (chinaCode.equals("811")) { 
					city = "Chongqing"; 
				} else if (chinaCode.equals("532")) { 
					city = "Qingdao"; 
				} 
			}
		} else if (countryName.equals("호주") || countryName.equals("AUSTRALIA")) {
			String australiaCode;
			try {
				australiaCode = _phoneNumber.substring(5, 6);
			} catch (Exception e) {
				return city;
			}

			// A single digit is tried first, then two digits; a number that is too short for the
			// second read still returns "0".
			if (australiaCode.equals("2")) {
				city = context.getString(R.string.AUSTRALIA_SYDNEY);
			} else if (australiaCode.equals("7")) {
				city = context.getString(R.string.AUSTRALIA_BRISBANE);
			} else {
				try {
					australiaCode = _phoneNumber.substring(5, 7);
				} catch (Exception e) {
					return city;
				}
				if (australiaCode.equals("89")) {
					city = context.getString(R.string.AUSTRALIA_PERTH);
				} else if (australiaCode.equals("75")) {
					city = context.getString(R.string.AUSTRALIA_GOLD_COAST);
				} else if (australiaCode.equals("62")) {
					city = context.getString(R.string.AUSTRALIA_CANBERRA);
				} else if (australiaCode.equals("39")) {
					city = context.getString(R.string.AUSTRALIA_MELBOURNE);
				}
			}
		}
		
		return city;
	}

	/**
	 * Tries the same longest-first prefixes as checkCountry pattern 0 and returns true on the
	 * first listed code. When the scan reaches the candidate "82", it returns false, so a number
	 * that begins "00282" counts as foreign only if a longer prefix matched first. An empty
	 * country list gives false.
	 */
	public boolean checkForeignCountry(String _PhoneNumber) {
		boolean findCountry = false;
		
		String target;

		int max = 10;

		if (_PhoneNumber.length() < 10) {
			max = _PhoneNumber.length();
		}
		
		for (int i = max; i >= 4; i--) {
			if (findCountry) {
				break;
			} else {
				target = _PhoneNumber.substring(3, i);

				for (int counter = 0; counter < mCountryListManager.getSize(); counter++) {

					if (target.equals("82")) {
						findCountry = false;
						return findCountry;
					} else if (target.equals(mCountryListManager.getCountryNum(counter))) {
						findCountry = true;
						break;
					}
				}
			}
		}
		return findCountry;
	}

	/**
	 * Each initial covers 588 consecutive syllables (21 vowels × 28 finals), so 0xAC00 gives index
	 * 0 and 0xAE4C gives index 1; any non-syllable character is returned unchanged.
	 */
	public char getInitial(char _name) {
		char initial = _name;
		int _index = 0;

		if (isHangul(initial)) {
			_index = (initial - HANGUL_BEGIN_UNICODE) / 588;
			initial = INITIAL[_index];
		}
		return initial;
	}

	public static boolean isHangul(char c) {
		return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
	}

	/**
	 * True only for characters in INITIAL, found by a linear scan.
	 */
	public static boolean isInitial(char c) {
		boolean found = false;

		for (char _c : INITIAL) {
			if (_c == c) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Reports whether _Name occurs anywhere in _Target. A character of _Name that is in INITIAL
	 * matches any Hangul syllable in _Target that starts with that consonant; every other
	 * character must be equal. An empty _Name always matches, and a _Name longer than _Target
	 * never does.
	 */
	public boolean searchName(String _Name, String _Target) {
		boolean _result = false;
		int _size = _Target.length() - _Name.length();
		if (_size >= 0) {
			int _length = _Name.length();
			for (int i = 0; i <= _size; i++) {
				int _matchCount = 0;
				while (_matchCount < _length) {
					if (isInitial(_Name.charAt(_matchCount)) && isHangul(_Target
							.charAt(i + _matchCount))) {
						if (_Name.charAt(_matchCount) != getInitial(_Target
								.charAt(i + _matchCount))) {
							break;
						}
					} else if (_Name.charAt(_matchCount) != _Target.charAt(i
							+ _matchCount)) {
						break;
					}

					_matchCount++;
				}
				if (_matchCount == _length) {
					_result = true;
				}
			}
			return _result;
		} else {
			return false;
		}
	}

	/**
	 * Creates and loads a new shared CountryListManager, which replaces the earlier one for every
	 * instance.
	 */
	public void initCountryList(Context _Context) {
		mCountryListManager = new CountryListManager(_Context);
		mCountryListManager.init();
	}

	public static String removeBlank(String _Name){
		return _Name.replace(" ", "");
	}
	
	/**
	 * The index is a position in the shared list; returns "" when no list is loaded.
	 */
	public String getName(int index) {
		if (phoneNumberList == null) {
			return "";
		}
		return phoneNumberList.get(index).userName;
	}
	
	public String getID(int index) {
		return phoneNumberList.get(index).userID;
	}

	/**
	 * Returns the contact's "number,type,city" entries as a new array, or null when no list is
	 * loaded.
	 */
	public String[] getPhoneNumber(int index) {
		if (phoneNumberList == null) {
			return null;
		}

		return phoneNumberList.get(index).userPhoneNumber
				.toArray(new String[phoneNumberList.get(index).userPhoneNumber
						.size()]);
	}
	
	/**
	 * Returns the name of the first contact with a stored number exactly equal to _phoneNumber, or
	 * the number itself when none matches. Stored numbers are in converted "002" form, so the
	 * argument must be too. Loads the list first if it is missing.
	 */
	public String findName(String _phoneNumber) {
		
		String name = _phoneNumber;

		if (phoneNumberList == null) {
			init();
		}
		for (int i = 0; i < phoneNumberList.size(); i++) {
			String[] tempPhoneNumber = phoneNumberList.get(i).userPhoneNumber
					.toArray(new String[phoneNumberList.get(i).userPhoneNumber
							.size()]);

			for (int numberIndex = 0; numberIndex < tempPhoneNumber.length; numberIndex++) {
				String number = tempPhoneNumber[numberIndex].split(",")[0];
				
				if (_phoneNumber.equals(number)) {
					name = phoneNumberList.get(i).userName;
					return name;
				}
			}
		}

		return name;
	}
	
	/**
	 * Returns 0 when no country matches or when no drawable exists for the flag name with "_48"
	 * appended.
	 */
	public int findFlagIdByPhonenumber(String phoneNumber) {
		int _flagId = 0;
		
		int idx = checkCountry(0, phoneNumber);
		if (idx != -1) {
			String flagName = mCountryListManager.getCountryFlagFileName(idx); // 국가 플래그 이미지
			_flagId = getFlagID(flagName, 48);
		} 
		
		return _flagId;
	}
	
	public String getContryName(int index) {
		
		return mCountryListManager.getCountryName(index);
	}
	
	public String getContryEname(int index) {
		
		return mCountryListManager.getCountryEname(index);
	}
	
	/**
	 * Returns the country index stored for the contact at this list position; the getters below
	 * use it to index the country list.
	 */
	public int getContryIndex(int index) {
		
		return phoneNumberList.get(index).userContryCode;
	}
	
	public String getContryFlagFileNameKor(int index) {
		return mCountryListManager.getCountryFlagFileName(getContryIndex(index));
	}
	
	public String getContryNameKor(int index) {
		
		return mCountryListManager.getCountryName(getContryIndex(index));
	}
	
	public String getContryNameEng(int index) {
		
		return mCountryListManager.getCountryEname(getContryIndex(index));
	}
		
	public String getContryXPosition(int index) {
		
		return mCountryListManager.getCountryFlagXPosition(getContryIndex(index));
	}

	public String getContryYPosition(int index) {
	
		return mCountryListManager.getCountryFlagYPosition(getContryIndex(index));
	}
	
	/**
	 * The catch turns a missing list into a size of 0.
	 */
	public int getSize() {
		int temp = 0;
		try{
			temp = phoneNumberList.size();
		}catch (Exception e) {
			
		}
		return temp;
	}

	/**
	 * The drawable name is the file name, an underscore and the size, looked up in this package;
	 * getIdentifier gives 0 when no such drawable exists.
	 */
	public int getFlagID(String _FileName, int size) {
		String fileName = _FileName + "_" + size;
		int flagID;
		String packageName = context.getPackageName();
		
		flagID = getResources().getIdentifier(fileName, "drawable", packageName);
		
		return flagID;
	}
	
	public String getcontry(int index) {
		return mCountryListManager.getCountryName(index);
	}
	
	/**
	 * Same lookup as getFlagID with size 48, but it takes a country list index directly.
	 */
	public int getflag(int index) {
		String fileName = mCountryListManager.getCountryFlagFileName(index) + "_48"; // 국가 플래그 이미지
		int flagID;
		String packageName = context.getPackageName();
		
		flagID = getResources().getIdentifier(fileName, "drawable", packageName);
		
		return flagID;
	}
	
}
