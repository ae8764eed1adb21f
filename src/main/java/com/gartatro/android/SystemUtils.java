/*
 * Wraps system services: the line number, an MD5-hashed device ID, showing or hiding the soft
 * keyboard, and a connectivity check. When a telephony lookup fails, a non-cancelable dialog
 * closes the activity, so callers on that path must pass an Activity.
 */
package com.gartatro.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import com.priralio.smart002v.R;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemUtils {
	/**
	 * Returns null after showing the exit dialog when there is no telephony service; otherwise
	 * returns whatever getLine1Number gives.
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager phonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNumberAfterFilter = null;

		if ( phonyManager == null )
		{
			ViewUtils.alertExitMessage((Activity)context, context.getString(R.string.DONT_USE_UNREGISTERD));
		}
		else
		{
			strPhoneNumberAfterFilter = phonyManager.getLine1Number();
		}

		return strPhoneNumberAfterFilter;
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The decor view's token closes the keyboard whichever view has focus.
		inputMethodManager.hideSoftInputFromWindow(
				activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void showSoftKeyboard(Activity activity){
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard for the currently focused view.
		inputMethodManager.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Returns the MD5 digest of the device ID as lowercase hex, or null when MD5 is unavailable or
	 * the device ID is null.
	 */
	public static String getDID(Context context) {
		String DID = null;
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		String strDeviceIDPrevSigned = telManager.getDeviceId();
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(strDeviceIDPrevSigned.getBytes(), 0, strDeviceIDPrevSigned.length());
			// Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a digest
			// whose first byte is 0x0a gives 31 digits, not 32.
			DID = new BigInteger(1, messageDigest.digest()).toString(16);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			// A null device ID reaches here through the NullPointerException from getBytes, and
			// the exit dialog is shown.
			ViewUtils.alertExitMessage((Activity)context, context.getString(R.string.DONT_USE_UNREGISTERD));
		}

		return DID;
	}
	
	/**
	 * True when any of the mobile, Wi-Fi or WiMAX networks reports connected.
	 */
	public static boolean checkNetworkState(Context _context)
	{
		WeakReference<Context> context = new WeakReference<Context>(_context);
		ConnectivityManager cm = (ConnectivityManager) context.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		boolean wimaxConnected = ((wimax != null) ? wimax.isConnected():false);
		// devices without a mobile or wifi radio report no NetworkInfo for it
		return ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()) || wimaxConnected);
	}
}
