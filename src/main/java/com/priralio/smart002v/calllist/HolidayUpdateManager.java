/*
 * Downloads holiday data from the server and stores it locally. The public update methods pick a
 * year range and call loadHolidays. loadHolidays posts a request and parses the XML reply with a
 * pull parser. It returns the holiday list, or null on any failure or when the server reports the
 * same data version as the local database. A non-null list is then written with
 * HolidayDbManager.updateHolidayDatas. A differing server version drops the local holiday table
 * while parsing is still under way. isSaved lets callers skip the download for a year whose rows
 * are already present.
 */
package com.priralio.smart002v.calllist;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.gartatro.android.HttpUtils;
import com.gartatro.android.SystemUtils;
import com.priralio.smart002v.R;
import com.priralio.smart002v.calllist.data.HolidayDataInfo;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HolidayUpdateManager {
	
	/**
	 * 해당 연도 공휴일 정보가 로컬 DB에 저장되어 있는지 확인
	 * @param context
	 * @param year
	 * @return
	 */
	public static boolean isSaved(Context context, int year){
		
		// The count is queried once for this log line and again for the result.
		int item =  HolidayDbManager.getCountHolidays(context, year);
		
		Log.i(" DB COUNT CHECK ::", " ######  " + year +"DB ITEM COUNT :: " + Integer.toString(item));
			// Needs at least two rows for the year, so a year holding a single row counts as not
			// saved.
			return HolidayDbManager.getCountHolidays(context, year) > 1;
	} 

	/**
	 * Requests the previous, given and next year in one call. It returns true whenever
	 * loadHolidays yields a list, even an empty one.
	 */
	public static boolean updateHolidayInfosInitial(Context context, int year){
		
		boolean ret = false;
		
		//전년도부터 다음 연도까지 3년치 데이터 저장
		ArrayList<HolidayDataInfo> datas = loadHolidays(context, year - 1 , year + 1);

		if(datas != null){
			HolidayDbManager.updateHolidayDatas(context, datas);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 서버에서 해당 연도 공휴일 정보 수신 후 저장
	 * @param context
	 * @param year
	 */
	public static boolean updateHolidayInfos(Context context, int year){
		
		boolean ret = false;
		// Single-year range; the result follows the same rule as the initial load: true for any
		// non-null list.
		ArrayList<HolidayDataInfo> datas = loadHolidays(context, year, year);
		//해당 연도 데이터 저장
		if(datas != null){
			HolidayDbManager.updateHolidayDatas(context, datas);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 서버에서 공휴일 데이터 수신 및 파싱
	 * @return
	 */
	private static ArrayList<HolidayDataInfo> loadHolidays(Context _context,int startyear,int endyear){
		boolean isSuccess = false;
		
		WeakReference<Context> context = new WeakReference<Context>(_context);
		
		String id = SystemUtils.getPhoneNumber(context.get()); //전화번호 조회
		// A number with the +82 prefix is turned into domestic form by replacing those three
		// characters with a leading 0, so "+8210…" becomes "010…".
		if(id.startsWith("+82"))
			id = "0" + id.substring(3);
		
		String did = SystemUtils.getDID(context.get());
		// Always sent as 0; the version comparison is done here against the reply instead.
		int version = 0;
		
		HolidayDataInfo xmlData = null;
		
		ArrayList<HolidayDataInfo> datas = new ArrayList<HolidayDataInfo>();

		try{
			
			Map<String,String> params = new ConcurrentHashMap<String, String>();
			
			params.put("cmd", "holiday");
			params.put("id", id);
			params.put("did", did);
			params.put("startyear", Integer.toString(startyear));
			params.put("endyear", Integer.toString(endyear));
			params.put("version", Integer.toString(version));
			
			Log.i(" noti", new StringBuilder(" HOLiDAY :: https://server.example:31043/service.jsp?id=").append(id).append("&did=").append(did).append("&cmd=holiday")
					                    .append("&startyear=").append(Integer.toString(startyear)).append("&endyear=")
					                    .append(Integer.toString(endyear)).append("&version=").append(Integer.toString(version)).toString());
			
			// Read before the request so it can be compared with the version tag in the reply.
			String localVersion = HolidayDbManager.getHolidayDataVersion(context.get());

			XmlPullParser xpp = null;
			try{
				String xml = HttpUtils.requestHttpsPost("https://server.example:31043/service.jsp",params).trim();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
				xpp = factory.newPullParser();
				xpp.setInput(new StringReader(xml));
			}catch(ConnectTimeoutException e){
					Toast.makeText(context.get(), context.get().getString(R.string.NET_ERROR_MSG), Toast.LENGTH_LONG).show();
					return null;
			}
			
			String sTag = "";
			int eventType = xpp.getEventType(); 
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
					case XmlPullParser.START_DOCUMENT: 
						break;
					case XmlPullParser.START_TAG:
						try{
							sTag = xpp.getName();
							
							// A "failure" result code stops parsing and returns null, so nothing
							// is inserted.
							if(sTag.equals("code")){
								String sCode = xpp.nextText(); //결과코드파싱 정상인지 오류인지
								
								if(StringUtils.equals(sCode, "failure"))									//실패 시 중단
									return null;
							}
							
							if(sTag.equals("detailCode") ){//서버로부터 받은 세부 에러 코드 보여주지 않음.
								xpp.nextText(); 
							}
							
							// Equal versions mean the local data is current: null is returned and
							// nothing is written. Otherwise the holiday table is dropped and
							// recreated at once, ahead of any holiday element.
							if(sTag.equals("version")){
								String newVersion = xpp.nextText();
								
								Log.i(" version ", new StringBuilder("Localvserion : ").append(localVersion).append(" s version :").append(newVersion).toString());
								
								if(StringUtils.equals(localVersion, newVersion)){ //db의 버전과 서버버전과 비교
									return null;
								}else{
							    		//기존 공휴일 테이블 제거-->DROP 후 CREATE
							    		HolidayDbManager.holidayTableUpgrade(context.get());
									}
							}
							// A holiday start tag opens a new record, and the field tags below
							// fill it. A field tag seen outside a holiday element finds xmlData
							// null and throws, and the catch returns null.
							if(sTag.equals("holiday")){
								if(xmlData == null)
									xmlData = new HolidayDataInfo();
							}
							if(sTag.equals("id")){
								String sVal = xpp.nextText();
								xmlData.setId(sVal);
							}
							if(sTag.equals("country")){
								String sVal = xpp.nextText();
								xmlData.setCountry(sVal);
							}
							if(sTag.equals("year")){
								String sVal = xpp.nextText();
								xmlData.setYear(sVal);
								
							}
							if(sTag.equals("mon")){
								String sVal = xpp.nextText();
								xmlData.setMon(sVal);
							}
							if(sTag.equals("day")){
								String sVal = xpp.nextText();
								xmlData.setDay(sVal);
							}
							if(sTag.equals("name")){
								String sVal = xpp.nextText();
								xmlData.setName(sVal);
							}
							if(sTag.equals("type")){
								String sVal = xpp.nextText();
								xmlData.setType(sVal);
							}
							if(sTag.equals("desc")){
								String sVal = xpp.nextText();
								xmlData.setDesc(sVal);
							}
							
							
							break;
						}catch(Exception e){
							return null;
						}
	
					// Closing a holiday tag appends the finished record and clears it for the next
					// one; other end tags are ignored.
					case XmlPullParser.END_TAG:
						try{
							sTag = xpp.getName();
							if(sTag.equals("holiday")){
								datas.add(xmlData);
								xmlData =null;
							}else{
								break;
							}
							break;
						}catch(Exception e){
							return null;
						}
				}
				
				eventType = xpp.next();	
			}
			
			// Reached only at END_DOCUMENT with no early return. The list may be empty if the
			// reply had no holiday elements.
			isSuccess = true;
		}catch(Exception e){}
		
		return isSuccess ? datas : null;
	}
}
