/*
 * Fetches the current call-rate list from a server over HTTPS POST, parses the XML reply with a
 * pull parser into ChargeInfoData objects, and stores them through ChargeDBManager.
 * updateChargeInfo drives a refresh: getChargeInfo sends the request, compares the server's
 * version with the stored one, and on a complete new list empties the rate table and saves the new
 * version before returning the rows for insertion. A null result covers every case where nothing
 * is written: a timeout, a parse or network error, a "failure" code, or an unchanged version.
 * getCurrentChargeInfo only reads what the database already holds.
 */
package com.priralio.smart002v.charge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.gartatro.android.HttpUtils;
import com.gartatro.android.SystemUtils;
import com.priralio.smart002v.R;
import com.priralio.smart002v.charge.data.ChargeInfoData;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChargeManager {
    /**
     * Reads only the local table and makes no request.
     */
    static public ArrayList<ChargeInfoData> getCurrentChargeInfo(final Context context) {
        return ChargeDBManager.getCountryCharge(context);
    }

    /**
     * Returns true whenever a list came back, even an empty one, and false when getChargeInfo gave
     * null, which also covers an unchanged server version, not only errors.
     */
    static public boolean updateChargeInfo(final Context _context) {
        boolean result = true;
        ArrayList<ChargeInfoData> charge = getChargeInfo(_context);
        if (charge != null)
            ChargeDBManager.updateChargeDatas(_context, charge);
        else
            result = false;
        return result;
    }

    static public void setChargeInfoToDB(final ArrayList<ChargeInfoData> charge) {
    }

    private static ArrayList<ChargeInfoData> getChargeInfo(final Context _context) {
        WeakReference<Context> context = new WeakReference<Context>(_context);
        String id = SystemUtils.getPhoneNumber(context.get());
        String did = "";
        // A number such as "+8212" is sent as "012".
        if (id.startsWith("+82")) {
            id = "0" + id.substring(3);
        }

        did = SystemUtils.getDID(context.get());
        // "-1" is sent as the request version. It is replaced by the server's version once that
        // tag is read, and that value is stored at the end when the list is complete.
        String version = "-1";
        // This URL string is only logged; the request below posts the same four values through the
        // parameters map.
        String countryCharge = String.format("%s?id=%s&did=%s&version=%s&cmd=bandinfo",
                "https://smart.service.example:31043/smartAPP.jsp", id, did, version);
        Log.i("URL", "countryCharge:" + countryCharge);

        ChargeInfoData chargeInfoData = null;
        ArrayList<ChargeInfoData> chargeInfoList = new ArrayList<ChargeInfoData>();

        // Read before the request so it can be compared with the version tag in the reply.
        String localVersion = ChargeDBManager.getChargeDataVersion(context.get());
        String responseHttpData;

        try {
            final Map<String, String> parameters = new ConcurrentHashMap<String, String>();

            parameters.put("cmd", "bandinfo");
            parameters.put("id", id);
            parameters.put("did", did);
            parameters.put("version", version);

            try{
                // Only a connect timeout is handled here, returning null before parsing; any other
                // exception reaches the outer catch.
                responseHttpData = HttpUtils.requestHttpsPost("https://smart.service.example:31043/smartAPP.jsp", parameters);
                responseHttpData = responseHttpData.trim();
            }
            catch(ConnectTimeoutException connectTimeoutException) {
                Toast.makeText(context.get(), context.get().getString(R.string.NET_ERROR_MSG), Toast.LENGTH_LONG).show();
                return null;
            }

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp  = factory.newPullParser();

            xpp.setInput(new StringReader(responseHttpData));

            int parserEvent = xpp.getEventType();

            // Leaving the loop early with no list stores no version and keeps the rate table
            parseLoop:
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String sTag = xpp.getName();
                        String sVal = "";

                        // A "failure" code stops parsing at once and nothing is inserted or
                        // stored.
                        if(sTag.equals("code")){
                            // nextText leaves the parser on this element's end tag, so the END_TAG
                            // case never sees field elements, only nation.
                            sVal = xpp.nextText();
                            if(StringUtils.equals(sVal, "failure")) {
                                chargeInfoList = null;
                                break parseLoop;
                            }
                        }
                        // Unlike "code", a "failure" here nulls the list without leaving the loop;
                        // no new nation object is created afterwards, and the loop stops at the
                        // next nation end tag.
                        if(sTag.equals("codeDetail")) {
                            sVal = xpp.nextText();
                            if(StringUtils.equals(sVal, "failure")) {
                                chargeInfoList = null;
                            }
                        }
                        // An equal local version means there is nothing new. Otherwise the rate
                        // table is wiped only once all rows are parsed, so an error keeps it.
                        if(sTag.equals("version")) {
                            sVal = xpp.nextText();
                            version = sVal;
                            // NumberUtils.toInt logs 0 for a non-numeric version; the comparison
                            // below still uses the raw strings, so "3" and "03" count as
                            // different.
                            Log.i(" version ", "Localvserion : " + localVersion + " s version :" + NumberUtils.toInt(version));
                            if (StringUtils.equals(localVersion, version)) {
                                chargeInfoList = null;
                                break parseLoop;
                            }
                        }
                        if(sTag.equals("nation")) {
                            // A new object is made only when none is open and the list has not
                            // been discarded.
                            if(chargeInfoData == null){
                                if(chargeInfoList != null)
                                    chargeInfoData = new ChargeInfoData();
                            }
                        }
                        // These tags fill the open nation object; if none is open the setter
                        // throws, and the outer catch ends the fetch with null.
                        if(sTag.equals("countryCode")){
                            sVal = xpp.nextText();
                            chargeInfoData.setCountryCode(sVal);
                        }
                        else if(sTag.equals("countryHname")){
                            sVal = xpp.nextText();
                            chargeInfoData.setCountryName(sVal);
                        }
                        else if(sTag.equals("countryEname")){
                        	sVal = xpp.nextText();
                            chargeInfoData.setCountryEname(sVal);
                        }
                        else if(sTag.equals("callBand")){
                            sVal = xpp.nextText();
                            chargeInfoData.setCallBand(sVal);
                        }
                        else if(sTag.equals("callUnit")){
                            sVal = xpp.nextText();
                            chargeInfoData.setCallUnit(sVal);
                        }
                        else if(sTag.equals("chargeRate")){
                            sVal = xpp.nextText();
                            chargeInfoData.setChargeRate(sVal);
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:{
                        String sTag = xpp.getName();
                        // A finished nation is added and the slot cleared, so the next nation
                        // start tag builds a fresh object.
                        if(sTag.equals("nation")) {
                            if(chargeInfoList != null){
                                chargeInfoList.add(chargeInfoData);
                                chargeInfoData = null;
                            }
                            else {
                                // The list can only be null here after a codeDetail "failure", so
                                // parsing stops.
                                break parseLoop;
                            }
                        }
                        break;
                     }
                }
                // Advances to the next event; the loop ends at END_DOCUMENT.
                parserEvent = xpp.next();
            }
        } catch (Exception e) {
            // This runs on a worker thread, so the toast is shown from the main thread. Returning
            // here skips storing the version.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_context, "Connect failed", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
        // The version is stored here, before the caller inserts the returned rows through
        // updateChargeDatas.
        if (chargeInfoList != null) {
            ChargeDBManager.chargeTableUpgrade(context.get());
            ChargeDBManager.updateChargeDataVersion(context.get(), version);
        }
        return chargeInfoList;
    }
}
