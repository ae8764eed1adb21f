/*
 * Asks a remote service once per process whether a newer app version exists, and shows an update
 * dialog. versionCheck posts the phone number, hashed device ID and version name over HTTPS. It
 * parses the XML reply into a VersionInfoData. The static isChecked flag then makes every later
 * call return null. showAppUpdateMessage takes the update type and uses it to choose the message
 * and what the cancel button does.
 */
package com.gartatro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.priralio.smart002v.R;
import com.priralio.smart002v.version.data.VersionInfoData;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionCheckUtils {
	/**
	 * Set only when parsing ends without a general exception, so an early null return leaves it
	 * false and a later call tries again.
	 */
	static boolean isChecked = false;
	/**
	 * Returns null when already checked, when the phone number, device ID or version name is
	 * missing, on a connect timeout, or on any exception other than NullPointerException.
	 */
	public static VersionInfoData versionCheck(Context _context){
		WeakReference<Context> context = new WeakReference<Context>(_context);
		if(isChecked) return null;
		String id = SystemUtils.getPhoneNumber(context.get());
		if(id == null) return null;
		// Rewrites the international form to the local one, e.g. "+821012345678" becomes
		// "01012345678".
		if(id.startsWith("+82")) id = "0"+id.substring(3);
		String did = SystemUtils.getDID(context.get());
		if(did == null) return null;
		// 통신을 위한 파라미터 생성
		Map<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("cmd", "appinfo");
		params.put("id", id);
		params.put("did", did);

		VersionInfoData ret = new VersionInfoData();

		PackageManager pm = context.get().getPackageManager();
		PackageInfo pi = null;
		// If the package is not found, the request is sent without a version parameter.
		try {
			pi = pm.getPackageInfo(context.get().getPackageName(), 0);
			String version = pi.versionName;
			if(version == null) return null;
			params.put("version", version);			
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			String xml = null;
			XmlPullParser xpp = null;
			int eventType = -1;
			String sKey = null, sVal = null;
			try {
				xml = HttpUtils.requestHttpsPost("https://version.service.example:31043/smartAPP.jsp", params).trim();

				xpp = XmlPullParserFactory.newInstance().newPullParser();
				xpp.setInput(new StringReader(xml));
			} catch (ConnectTimeoutException e) {
				Toast.makeText(context.get(), context.get().getString(R.string.NET_ERROR_MSG), Toast.LENGTH_LONG).show();
				return null;
			}
			eventType = xpp.getEventType();
			// Each start tag is matched by name. A code of "success" sets status "N" and leaves
			// the loop, so later elements are not read. Any other code sets "Y" and keeps reading.
			// Example: code "fail", version "2.0", update "R" gives status Y, newVersion 2.0 and
			// type R.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT){
					eventType = xpp.next();
					continue;
				} else if(eventType == XmlPullParser.START_TAG){
					String sTag = xpp.getName();
					Log.d("START_TAG", xpp.getName());
					if(StringUtils.equals(sTag, "code")){
						// nextText moves the parser to the element's end tag, and the next() at
						// the loop bottom moves past it.
						sKey = xpp.nextText();
						if(StringUtils.equals(sKey, "success")){
							ret.setStatus("N"); break;
						} else {
							ret.setStatus("Y");
						}
					}
					if(sTag.equals("version")){
						sVal = xpp.nextText();
						ret.setNewVersion(sVal);
					}
					if(sTag.equals("update")){
						sVal = xpp.nextText();
						ret.setType(sVal);
					}
					if ( sTag.equals("url")) {
						sVal = xpp.nextText();
						ret.setUrl(sVal);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					xpp.getName();
				}

				eventType = xpp.next();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			ret.setStatus("N");
		} catch (Exception e) {
			e.printStackTrace();
			ret.setStatus("N");
			return null;
		}

		isChecked = true;

		return ret;
	}


    // 알림메시지 출력
    public static void showAppUpdateMessage(final Activity activity, String message,
            final String updateType, final String url, DialogInterface.OnCancelListener l) {

        // The dialog is built here instead of by the Builder so the cancel listener and window
        // flags can be set before it is shown.
        AlertDialog updateConfiemDialog = new AlertDialog.Builder(activity).create();
        updateConfiemDialog.setOnCancelListener(l);

        /* 업데이트 알림 메시지 */
        if (StringUtils.equals(updateType.toLowerCase(), "s")) {
            updateConfiemDialog.setMessage(activity.getString(R.string.OPTIONAL_UPDATE_ANNOUNCE_MSG));
        }
        else {
            updateConfiemDialog.setMessage(activity.getString(R.string.MUST_UPDATE_ANNOUNCE_MSG));
        }

        // Yes 버튼 클릭 시
        updateConfiemDialog.setButton(activity.getString(R.string.OK_MSG),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        // 업데이트 URL 을 호출한다.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // OK opens the given URL through ACTION_VIEW.
                        Uri u = Uri.parse(url);
                        i.setData(u);
                        activity.startActivity(i);
                    }
                });

        // No 버튼 클릭시
        updateConfiemDialog.setButton2(activity.getString(R.string.CANCLE_MSG),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel finishes the activity for type "r". For type "s" it cancels the dialog,
                // which also runs the cancel listener passed in.
                if ( StringUtils.equals(updateType.toLowerCase(),"R".toLowerCase()) ) {
                    activity.finish();
                } else if ( StringUtils.equals(updateType.toLowerCase(),"S".toLowerCase()) ) {
                    dialog.cancel();
                }
            }
        });

        // No dimming, plus FLAG_NOT_TOUCH_MODAL, lets touches outside the dialog reach the windows
        // behind it.
        updateConfiemDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        updateConfiemDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        updateConfiemDialog.show();
    }
}
