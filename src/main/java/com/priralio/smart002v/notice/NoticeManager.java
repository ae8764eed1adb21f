/*
 * Fetches the current notice from a server and turns its XML reply into at most one
 * NoticeDataInfo. loadNoticeInfo posts the phone number and device id over HTTPS, then walks the
 * reply with a pull parser, filling one record from the code, title, date, message, imageurl and
 * Os tags. A date equal to the one kept in the noticeNever preferences makes it return null; any
 * other date sets the state preference to ever. The record is returned in a one-element list and
 * also kept in the static data field only when its Os is empty, all or android.
 */
package com.priralio.smart002v.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.gartatro.android.HttpUtils;
import com.gartatro.android.SystemUtils;
import com.priralio.smart002v.R;
import com.priralio.smart002v.notice.data.NoticeDataInfo;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NoticeManager {

    /**
     * Last notice accepted by loadNoticeInfo; set only when the Os check passes and never cleared
     * here.
     */
    public static NoticeDataInfo data;

    public void saveNoticeDB(){

    }

    public static ArrayList<NoticeDataInfo> loadNoticeInfo(Context _context) {
        WeakReference<Context> context = new WeakReference<Context>(_context);
        ArrayList<NoticeDataInfo> notice = null;
        NoticeDataInfo noti = null;
        String sTag = "";
        String sVal = "";


        String id = SystemUtils.getPhoneNumber( context.get() );

        // A number in +82 form is rewritten with a leading 0 in place of the prefix, so +8210...
        // becomes 010...
        if(id.startsWith("+82")){
            id = "0"+ id.substring(3);
        }
        String did = SystemUtils.getDID(context.get());

        try {

            // Post fields: the command, the normalized phone number and the device id.
            Map<String, String> nameValuePairs = new ConcurrentHashMap<String, String>();
            nameValuePairs.put("cmd",  "popupnew");
            nameValuePairs.put("id" , id);

            nameValuePairs.put("did", did);

            Log.i(" noti"," NOTICE :: https://smart.app.example:31043/smartAPP.jsp?id="+id+"&did="+did+"&cmd="+"popup" );

            String xml = null;
            try {
                // A connect timeout is handled on its own with the network error string; every
                // other failure falls to the outer catch.
                xml = HttpUtils.requestHttpsPostAllowSpace("https://smart.app.example:31043/smartAPP.jsp", nameValuePairs);
            }catch (ConnectTimeoutException e){
                Toast.makeText(context.get(), context.get().getString(R.string.NET_ERROR_MSG), Toast.LENGTH_LONG).show();
                return (null);
            }

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = parserCreator.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();

            String code = "";

            // process tag
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        sTag = xpp.getName();

                        // The code tag must come first: success creates the record, any other
                        // value ends with null, and a title seen before it also returns null.
                        if (StringUtils.equals(sTag, "code")) {
                            code = xpp.nextText();
                            if (StringUtils.equals("success", code)) {
                                noti = new NoticeDataInfo();
                            } else {
                                return (null);
                            }
                            break;
                        }

                        if (StringUtils.equals(sTag, "title")) {
                            if (noti == null) {
                                return (null);
                            } else {
                                sVal = xpp.nextText();
                                noti.setTitle(sVal);
                            }
                        } else if (StringUtils.equals(sTag, "date")) {
                            sVal = xpp.nextText();
                            noti.setDate(sVal);

                            SharedPreferences pref = context.get().getSharedPreferences("noticeNever", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();


                            // The stored date marks a notice already handled; a match suppresses
                            // this one by returning null, while a new date leaves the stored date
                            // untouched and only sets state.
                            String dateVal = pref.getString("date", "");

                            if (StringUtils.equals(dateVal, sVal)){
                                editor.putString("date", sVal);
                                editor.commit();
                                return (null);
                            }else{
                                editor = pref.edit();
                                editor.putString("state", "ever");
                                editor.commit();
                            }

                        } else if (StringUtils.equals(sTag, "message")) {
                            sVal = xpp.nextText();
                            noti.setMessage(sVal);
                        } else if (StringUtils.equals(sTag, "imageurl")) {
                            sVal = xpp.nextText();
                            noti.setImageUrl(sVal);
                        } else if (StringUtils.equals(sTag, "Os")) {
                            sVal = xpp.nextText();
                            noti.setOs(sVal);
                        }
                        break;

                }
                eventType = xpp.next();
            }

            if (eventType == XmlPullParser.END_DOCUMENT) {
                // Os is compared ignoring case against all and android, or accepted when empty;
                // for example Os "Android" passes, while "iOS" leaves notice null.
                if ((StringUtils.equals(noti.getOs().toLowerCase(), "ALL".toLowerCase()) || StringUtils.equals(noti.getOs().toLowerCase(), "ANDROID".toLowerCase())) || StringUtils.isEmpty(noti.getOs())) {
                    notice = new ArrayList<NoticeDataInfo>();
                    notice.add(noti);

                    data = noti;
                    Log.i("dddd", "END_COCUMENT");
                }
            }

        } catch (Exception e) {
            // Any parsing or network failure other than a connect timeout lands here, shows a
            // message, and the method returns null.
            Toast.makeText(context.get(), "Connect failed", Toast.LENGTH_SHORT).show();
        }


        // Null unless the reply parsed fully and the record passed the Os check.
        return notice;
    }

}
