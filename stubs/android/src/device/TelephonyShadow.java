/*
 * Part of the device stand-in: the phone's identity. Robolectric answers null for the line
 * number and the device id and keeps them per TelephonyManager instance; this phone has one SIM
 * and one device id for every instance.
 */
package device;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class TelephonyShadow extends ShadowTelephonyManager {
	/** The SIM's number, in the form the network gives it. */
	public static final String LINE_NUMBER = "+821055501234";
	public static final String DEVICE_ID = "356938035643809";
	public static String lineNumber = LINE_NUMBER;
	public static String deviceId = DEVICE_ID;

	@Resetter
	public static void reset() {
		lineNumber = LINE_NUMBER;
		deviceId = DEVICE_ID;
	}

	@Implementation
	@Override
	protected String getLine1Number() {
		return lineNumber;
	}

	@Implementation
	@Override
	protected String getDeviceId() {
		return deviceId;
	}
}
