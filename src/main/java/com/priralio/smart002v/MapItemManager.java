/*
 * Builds map markers for contacts from PhoneNumberManager data and the callHistory table. For each
 * contact, setItems picks the number whose latest call is newest and places it at its country's
 * position or a known city's position, scaled to the screen. It inserts the result into
 * mapFullDataItems in descending order of that call time, then calls setMapItems, which merges the
 * entries into MapItem groups holding indexes into that list. Both lists are rebuilt on every
 * setItems call, and the indexes in mapItems are only meaningful for the mapFullDataItems built
 * alongside them.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.apache.commons.lang.math.NumberUtils;

class MapItemManager{
	Context context;
	PhoneNumberManager mManager;
	ArrayList<MapFullDataItem> mapFullDataItems;
	ArrayList<MapItem> mapItems;
	MapFullDataItem mFullDataItem;
	MapItem mapItem;
	SQLiteDatabase smartDB;
	SQLiteDatabase smartDBNew;
	DataBaseHelper2 dataBaseHelper2;

	public MapItemManager(Context _Context,SQLiteDatabase smartDBCallHistory,SQLiteDatabase smartDBNation){
		context = _Context;
		mManager = new PhoneNumberManager(context);
		smartDBNew = smartDBNation;
		smartDB = smartDBCallHistory;
		
		
	}
	
	public void setItems(){
		mManager.init();
		mapFullDataItems = new ArrayList<MapFullDataItem>();

		// This is declared outside the loop and reset to zero after each contact; the j == 0 case
		// below overwrites it for every contact's first number.
		long tempStartTime = 0l;   
		int phoneNumSize = mManager.getSize();
		String tempCityName = "";
		for(int i = 0; i < phoneNumSize; i++){
			String tempRowID = "";
			String[] tempPhoneNumbers = mManager.getPhoneNumber(i);
			String tempPosX = "";
			String tempPosY = "";
			String tempName = "";
			String cityPosition = "";
			// Each number entry is a comma-separated set, with the number first and the city name
			// third (see getPhoneNumber and getCityName).
			String tempPhoneNumber = getPhoneNumber(tempPhoneNumbers[0]);
			String tempContryName;
			if(context.getString(R.string.LOCALE).equals("ko")){
				tempContryName = mManager.getContryNameKor(i);
			}else{
				tempContryName = mManager.getContryNameEng(i);
			}
			String tempContryHname = mManager.getContryNameKor(i);
			tempPosX = mManager.getContryXPosition(i);
			// Newlines are stripped because NumberUtils.toLong returns 0 for text it cannot parse,
			// which would put the marker at 0.
			tempPosX = tempPosX.replace("\n", "");
			tempPosY = mManager.getContryYPosition(i);
			tempPosY = tempPosY.replace("\n", "");
			tempRowID = mManager.getID(i);
			// One country gets fixed coordinates here, and they are scaled below like all the
			// others.
			if("스위스".equals(mManager.getContryNameKor(i))){
				tempPosX = "965";
				tempPosY = "324";
			}

			tempPosX = getFlexibleX(tempPosX);
			tempPosY = getFlexibleY(tempPosY);
			// The country position is saved after scaling, so the else branch below can restore it
			// without scaling again.
			String contryPosX = tempPosX, contryPosY = tempPosY, contryName = tempContryName;

			// 여러 번호 중 가장 최근에 통화한 번호만 표시
			for(int j = 0; j < tempPhoneNumbers.length; j++){
				String _tempPhoneNumber = getPhoneNumber(tempPhoneNumbers[j]);
				String _tempCityName = getCityName(tempPhoneNumbers[j]);
				long _tempStartTime = getResentCallTime(_tempPhoneNumber);
				// The j == 0 case takes the first number even when it has no call history (time
				// 0), and later numbers win only when strictly newer; for times 0, 500 and 500,
				// the second number is kept.
				if(j == 0 || tempStartTime < _tempStartTime){
					tempStartTime = _tempStartTime;
					tempPhoneNumber = _tempPhoneNumber;
					tempCityName = _tempCityName;
					// A known city moves the marker and replaces the country label with the city
					// text, so setMapItems groups by city; the city is looked up under the Korean
					// country name in any locale. A number with no known city puts the country back.
					cityPosition = getCitySet(tempContryHname, tempCityName);
					if(cityPosition != null){
						tempPosX = getFirst(cityPosition);
						tempPosY = getSecond(cityPosition);
						tempContryName = _tempCityName;
						tempPosX = getFlexibleX(tempPosX);
						tempPosY = getFlexibleY(tempPosY);
					}else{
						tempPosX = contryPosX;
						tempPosY = contryPosY;
						tempContryName = contryName;
					}
				}
			}
			
			// An exception while reading the name or flag prints a stack trace and leaves this
			// contact off the map.
			try{
				tempName = mManager.getName(i);
				int tempFlagID = mManager.getFlagID(mManager.getContryFlagFileNameKor(i), 48);
				int mapFullDataItemSize = mapFullDataItems.size();
				// Insertion keeps mapFullDataItems in descending call-time order. With 900 and 300
				// already listed, 500 goes in at index 1, and a time equal to or below every
				// listed time is appended.
				if(mapFullDataItemSize != 0){
					boolean add = false;
					Loop:
						for(int j = 0; j < mapFullDataItemSize; j++){
							if(mapFullDataItems.get(j).starttime < tempStartTime){
								add = true;
								try{
									mFullDataItem = new MapFullDataItem(tempRowID, tempName, tempContryHname, tempPhoneNumber, tempStartTime, tempFlagID, tempContryName, tempPosX, tempPosY);
									mapFullDataItems.add(j,mFullDataItem);
								}catch(Exception e){
									e.printStackTrace();
								}
								break Loop;
							}
						}
						if(add == false){
							mFullDataItem = new MapFullDataItem(tempRowID, tempName, tempContryHname, tempPhoneNumber, tempStartTime, tempFlagID, tempContryName, tempPosX, tempPosY);
							mapFullDataItems.add(mFullDataItem);
						}
				}else{
					mFullDataItem = new MapFullDataItem(tempRowID, tempName, tempContryHname, tempPhoneNumber, tempStartTime, tempFlagID, tempContryName, tempPosX, tempPosY);
					mapFullDataItems.add(mFullDataItem);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			tempStartTime = 0;
		}
		
		setMapItems();
	}
	
	/**
	 * Returns "x,y" in the unscaled units that getFlexibleX and getFlexibleY convert, or null. The
	 * city text must match exactly, including its parenthesized part. Some cities share
	 * coordinates, such as Newyork and Philadelphia, so setMapItems puts them under one marker.
	 */
	public String getCitySet(String contryName, String cityname){
		if(contryName.equals("미국")){
			if(cityname.equals("시애틀(Seattle)")){
				return "240,318";
			}else if(cityname.equals("뉴욕(Newyork)")){
				return "497,313";
			}else if(cityname.equals("로스앤젤레스(Los Angeles)")){
				return "246,428";
			}else if(cityname.equals("필라델피아(Philadelphia)")){
				return "497,313";
			}else if(cityname.equals("시카고(Chicago)")){
				return "380,315";
			}else if(cityname.equals("애틀란타(Atlanta)")){
				return "443,404";
			}else if(cityname.equals("워싱턴디씨(Washington DC)")){
				return "477,357";
			}else if(cityname.equals("샌프란시스코(San Francisco)")){
				return "237,373";
			}
		}else if(contryName.equals("중국")){
			if(cityname.equals("베이징(Beijing (Peking))")){
				return "1404,360";
			}else if(cityname.equals("Guangzhou")){
				return "1410,438";
			}else if(cityname.equals("Shanghai")){
				return "1440,400";
			}else if(cityname.equals("Tianjin")){
				return "1404,360";
			}else if(cityname.equals("Chongqing")){
				return "1325,400";
			}else if(cityname.equals("Qingdao")){
				return "1440,400";
			}
		}else if(contryName.equals("호주")){
			if(cityname.equals("Sydney")){
				return "1638,748";
			}else if(cityname.equals("브리즈번(Brisbane)")){
				return "1634,710";
			}else if(cityname.equals("퍼스(Perth)")){
				return "1443,760";
			}else if(cityname.equals("골드코스트(Gold Coast)")){
				return "1634,710";
			}else if(cityname.equals("캔버라(Canberra)")){
				return "1638,748";
			}else if(cityname.equals("멜버른(Melbourne)")){
				return "1590,806";
			}
		}
		return null;
	}
	
	/**
	 * Walks the entries in list order. Each entry joins the first existing marker, in creation
	 * order, whose scaled position or label matches; otherwise it starts a new marker. Since the
	 * list is newest-first, each marker keeps the position and label of its most recent entry, and
	 * a label match can group an entry that was placed elsewhere.
	 */
	public void setMapItems(){
		mapItems = new ArrayList<MapItem>();
		boolean add = false;
		String tempContryName;
		String tempPosX = "";
		String tempPosY = "";
		for(int i = 0; i < mapFullDataItems.size(); i++){
			tempContryName = mapFullDataItems.get(i).countryName;
			tempPosX = mapFullDataItems.get(i).posX;
			tempPosY = mapFullDataItems.get(i).posY;
			if(i != 0){
				add = false;
				for(int j = 0; j < mapItems.size(); j++){
					// 같은 위치의 항목은 하나로 묶음
					if(tempPosX.equals(mapItems.get(j).posX) && tempPosY.equals(mapItems.get(j).posY)){
						mapItems.get(j).rowIndex.add(i);
						add = true;
						break;
					}else{
						// 위치가 달라도 같은 국가명이면 하나로 묶음
						if(tempContryName.equals(mapItems.get(j).countryName)){
							mapItems.get(j).rowIndex.add(i);
							add = true;
							break;
						}
					}
				}
				if(!add){
					ArrayList<Integer> index = new ArrayList<Integer>();
					index.add(i);
					mapItem = new MapItem(tempContryName, index, tempPosX,tempPosY);
					mapItems.add(mapItem);
				}
			}else{
				ArrayList<Integer> index = new ArrayList<Integer>();
				index.add(i);
				mapItem = new MapItem(tempContryName, index, tempPosX,tempPosY);
				mapItems.add(mapItem);
			}
		}
	}

	/**
	 * Returns the latest starttime logged for this exact number, read as a string and parsed as a
	 * long, or 0 when none exists; 0 places the contact after every called one.
	 */
	public long getResentCallTime(String _phoneNumber){
		String query = "select starttime from callHistory where phonenumber = ? order by starttime desc limit 1";
		Cursor mCursor = smartDB.rawQuery(query, new String[]{_phoneNumber});
		if(mCursor.getCount() == 0){
			mCursor.close();
			return 0;
		}else{
			mCursor.moveToFirst();
			long startTime = Long.parseLong(mCursor.getString(0));
			mCursor.close();
			return startTime;
		}
	}
	
	private String getPhoneNumber(String _set){
		String[] set = _set.split(",");
		return set[0];
	}
	
	private String getFirst(String _set){
		String[] set = _set.split(",");
		return set[0];
	}
	
	/**
	 * For "240,318" this returns "318", and getFirst returns "240".
	 */
	private String getSecond(String _set){
		String[] set = _set.split(",");
		return set[1];
	}	
	
	private String getCityName(String _set){
		String[] set = _set.split(",");
		return set[2];
	}
	
	/**
	 * Scales an unscaled x to the screen, multiplying before dividing to keep precision: with an
	 * LCD_WIDTH of 720, 965 becomes 965*720/480 = 1447 after truncation. Input that cannot be
	 * parsed becomes 0.
	 */
	private String getFlexibleX(String input){
		long output = NumberUtils.toLong(input);
		output = output * Constant.LCD_WIDTH/480;
		return String.valueOf((int)output);
	}
	
	/**
	 * Works the same way as getFlexibleX, but uses LCD_HEIGHT over 800.
	 */
	private String getFlexibleY(String input){
		long output = NumberUtils.toLong(input);
		output = output * Constant.LCD_HEIGHT/800;
		return String.valueOf((int)output);
	}

}
