/*
 * Drives sign-up end to end under Robolectric through a shared Phone helper: each test starts at
 * the launcher, follows the splash into Registration, and steps through the terms checkboxes, the
 * code request, the SMS carrying the code and the verify button. Results are checked on screen
 * (visible step layouts, the latest toast, the latest alert) and against the server's own record
 * of a number, read as XML through server(). The helpers need an order: acceptTerms before
 * requestCode, each ending in slide() so the slide animation is over before the next tap.
 * TelephonyShadow and Constant.EntpriseCode are static, so reset() clears them after every test.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.smart002v.biz.BizDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import device.Phone;
import device.TelephonyShadow;

/** Sign-up (Registration and the splash logo) against the backend, MMS and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own Phone.
	 */
	private final Phone phone = new Phone();

	@After
	public void reset() {
		// Static fields outlive the test instance; without this a line number or enterprise code
		// set by one test would reach the next.
		TelephonyShadow.reset();
		Constant.EntpriseCode = null;
	}

	@Test
	public void registeredNumberPassesStraightToMainMenuAndAnotherSimSignsUpAgain() {
		// The stored id equals the line number the device reports when no test sets one (the terms
		// test sees the same number prefilled), so Registration treats the device as signed up,
		// starts MainMenu and finishes at once.
		phone.application.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").commit();
		Registration registration = fromLauncher();
		assertTrue(registration.isFinishing());
		assertEquals(MainMenu.class.getName(), phone.nextIntent().getComponent().getClassName());

		// A stored id that differs from the device's number is read as a changed SIM: Registration
		// stays open, shows the USIM change alert and starts again at the terms step.
		phone.application.getSharedPreferences("regist", 0).edit().putString("id", "01099998888").commit();
		// Drops the MainMenu start queued by the first launch so it cannot be taken for the result
		// of the second launch.
		shadowOf(phone.application).clearNextStartedActivities();
		registration = fromLauncher();
		assertFalse(registration.isFinishing());
		assertEquals(string(R.string.USIM_CHANGE_TITLE_MSG), alertMessage());
		assertEquals(View.VISIBLE, registration.findViewById(R.id.llStep1).getVisibility());
	}

	@Test
	public void termsStepNeedsAllThreeBoxes() {
		Registration registration = fromLauncher();
		int[] boxes = { R.id.cbagreeterms1, R.id.cbagreeterms2, R.id.cbagreeterms3 };
		int[] toasts = { R.string.PLEASE_CHECK_AGREE_MSG, R.string.CHECK_PRIVACY_POLICY,
				R.string.PRIVACY_POLICY_COMMISSION_MSG };
		// Each pass leaves exactly one box unchecked and expects the toast at the same index; for
		// example missing = 1 checks boxes 1 and 3, leaves box 2 empty and expects
		// CHECK_PRIVACY_POLICY, with step 1 still showing.
		for (int missing = 0; missing < 3; missing++) {
			for (int box = 0; box < 3; box++) {
				((CheckBox) registration.findViewById(boxes[box])).setChecked(box != missing);
			}
			tap(registration, R.id.btnConfirmTerms);
			assertEquals(string(toasts[missing]), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, registration.findViewById(R.id.llStep1).getVisibility());
		}

		// The information link opens the carrier's page in a viewer; only the action and the host
		// are checked.
		withText(registration, string(R.string.INFORMATION_MSG)).performClick();
		Intent page = shadowOf(phone.application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("www.carrier.example", page.getData().getHost());

		acceptTerms(registration);
		assertEquals(View.VISIBLE, registration.findViewById(R.id.llStep2).getVisibility());
		// Once the terms are accepted, the number field is prefilled with the device's line
		// number.
		assertEquals("01055501234", text(registration, R.id.etinputphonenumber));

		// A second, separate launch checks that cancelling on the terms step finishes
		// Registration.
		Registration other = fromLauncher();
		tap(other, R.id.btnCancelTerms);
		assertTrue(other.isFinishing());
	}

	@Test
	public void requestingTheCodeMovesToCodeEntryOrRejectsTheNumber() {
		// The device reports the number in international form; the app turns "+821055507002" into
		// "01055507002", as the code-entry screen shows further down.
		TelephonyShadow.lineNumber = "+821055507002";
		Registration registration = fromLauncher();
		acceptTerms(registration);
		((EditText) registration.findViewById(R.id.etinputphonenumber)).setText("0105550");
		tap(registration, R.id.btnSendPhoneNumber);
		phone.waitFor(() -> string(R.string.INCORRECT_NUM_MSG).equals(ShadowToast.getTextOfLatestToast()), 15);
		assertEquals(View.VISIBLE, registration.findViewById(R.id.llStep2Content1).getVisibility());

		((EditText) registration.findViewById(R.id.etinputphonenumber)).setText("01055507002");
		requestCode(registration);
		assertEquals("01055507002", text(registration, R.id.tvresiphonenumber));
		// The server has issued a six-character code for this number, but nothing is signed up
		// yet.
		assertEquals(6, server("/signup?id=01055507002", "code").length());

		// Quit before the code is entered: the number is not signed up, so the next start asks again.
		phone.quit();
		registration = fromLauncher();
		assertFalse(registration.isFinishing());
		assertEquals(View.VISIBLE, registration.findViewById(R.id.llStep1).getVisibility());
	}

	@Test
	public void aCodeRequestTheServerHoldsTooLongShowsTheNetworkError() {
		Registration registration = fromLauncher();
		acceptTerms(registration);
		((EditText) registration.findViewById(R.id.etinputphonenumber)).setText("01055509999");
		// The server holds this number's request; the longer limit of 25 leaves room for the app's
		// request to time out and raise the network alert, after which the number entry stays
		// visible.
		tap(registration, R.id.btnSendPhoneNumber);
		phone.waitFor(() -> string(R.string.NET_ERROR_MSG).equals(alertMessage()), 25);
		assertEquals(View.VISIBLE, registration.findViewById(R.id.llStep2Content1).getVisibility());
	}

	@Test
	public void signUpFromLauncherWithTheCodeFromSmsReachesMainMenu() {
		TelephonyShadow.lineNumber = "+821055507001";
		Registration registration = fromLauncher();
		acceptTerms(registration);
		requestCode(registration);

		// Exactly one SMS arrives, tagged "[002]"; the app reads the code out of it into the code
		// field by itself and announces it with a toast.
		List<String> sms = phone.receiveSms();
		assertEquals(1, sms.size());
		assertTrue(sms.get(0).contains("[002]"));
		String code = server("/signup?id=01055507001", "code");
		assertEquals(code, text(registration, R.id.etinputcode));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string(R.string.ARRIVED_AUTH_NUMBER)));

		tap(registration, R.id.ibtermsnumok);
		phone.waitFor(() -> phone.nextIntent() != null, 15);
		assertEquals(MainMenu.class.getName(), phone.nextIntent().getComponent().getClassName());
		assertTrue(registration.isFinishing());
		// After verification the server marks the number a member and stores the device model and
		// OS release; the app records 0 under "mms" and, with no enterprise involved, the class
		// type "private".
		assertEquals("true", server("/signup?id=01055507001", "member"));
		assertEquals(Build.MODEL, server("/signup?id=01055507001", "device"));
		assertEquals(Build.VERSION.RELEASE, server("/signup?id=01055507001", "version"));
		assertEquals(0, phone.application.getSharedPreferences("regist", 0).getInt("mms", -1));
		assertEquals("private", BizDbManager.getCurrentEnterpriseClassType(phone.application));
	}

	@Test
	public void subscribeAnswersShowTheirAlerts() {
		TelephonyShadow.lineNumber = "+821055507003";
		Registration registration = fromLauncher();
		acceptTerms(registration);
		((EditText) registration.findViewById(R.id.etinputrecommendnumber)).setText("NOPE99");
		requestCode(registration);
		phone.receiveSms();
		assertEquals(string(R.string.FEFERRAL_CODE_ERROR_MSG), alertAfterTap(registration, R.id.ibtermsnumok));

		// an earlier member (data/members.txt) on the same phone
		TelephonyShadow.lineNumber = "+821055500001";
		registration = fromLauncher();
		acceptTerms(registration);
		requestCode(registration);
		phone.receiveSms();
		String code = text(registration, R.id.etinputcode);

		// A code shorter than six characters is stopped locally with a toast, not an alert.
		setText(registration, R.id.etinputcode, "123");
		tap(registration, R.id.ibtermsnumok);
		assertEquals(string(R.string.INPUT_6_DIGIT_AUTHENTICATION_NUMBER_MSG), ShadowToast.getTextOfLatestToast());

		// Picks whichever of two fixed codes differs from the real one, so the wrong code is
		// always wrong.
		String wrong = code.equals("000000") ? "111111" : "000000";
		setText(registration, R.id.etinputcode, wrong);
		assertEquals(string(R.string.AUTHENTICATION_MISSMATCH_MSG), alertAfterTap(registration, R.id.ibtermsnumok));
		assertEquals(string(R.string.AUTHENTICATION_MISSMATCH_MSG), alertAfterTap(registration, R.id.ibtermsnumok));
		// The third wrong code switches to the three-times alert, and from then on even the right
		// code gets that alert until a new code is requested.
		assertEquals(string(R.string.AUTHENTICATION_MISSMATCH_THREE_TIMES_MSG),
				alertAfterTap(registration, R.id.ibtermsnumok));
		setText(registration, R.id.etinputcode, code);
		assertEquals(string(R.string.AUTHENTICATION_MISSMATCH_THREE_TIMES_MSG),
				alertAfterTap(registration, R.id.ibtermsnumok));

		assertEquals(string(R.string.REQUEST_AUTHENTICATION_AGAIN_MSG),
				alertAfterTap(registration, R.id.ibtermsnumagain));
		// Requesting again resets the server's mismatch count to 0 and sends a new code by SMS,
		// after which one wrong code is again an ordinary mismatch.
		phone.waitFor(() -> server("/signup?id=01055500001", "mismatches").equals("0"), 15);
		phone.receiveSms();
		code = text(registration, R.id.etinputcode);
		assertEquals(server("/signup?id=01055500001", "code"), code);
		setText(registration, R.id.etinputcode, wrong);
		assertEquals(string(R.string.AUTHENTICATION_MISSMATCH_MSG), alertAfterTap(registration, R.id.ibtermsnumok));

		// Back during code entry asks the INQUIRY question; the positive answer keeps Registration
		// open, so the correct code can still be entered.
		registration.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.idle();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.INQUIRY_MSG), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertFalse(registration.isFinishing());

		setText(registration, R.id.etinputcode, code);
		// A number that was a member before gets the REJOINED alert; the wait lets the server
		// record membership and device before the alert is confirmed and MainMenu starts.
		assertEquals(string(R.string.REJOINED_MSG), alertAfterTap(registration, R.id.ibtermsnumok));
		phone.waitFor(() -> "true".equals(server("/signup?id=01055500001", "member"))
				&& !server("/signup?id=01055500001", "device").isEmpty(), 15);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.waitFor(() -> phone.nextIntent() != null, 15);
		assertEquals(MainMenu.class.getName(), phone.nextIntent().getComponent().getClassName());
	}

	@Test
	public void enterpriseMemberFromDeepLinkSeesTheEnterpriseLogoOnTheSplash() {
		TelephonyShadow.lineNumber = "+821055507004";
		// The deep link is delivered straight to SplashScreen; its target code ties the sign-up to
		// an enterprise, which the server records as "acme" and the app as class type
		// "enterprise".
		phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse("smart002://join?target=ACME01"))
				.setClass(phone.application, SplashScreen.class));
		signUp((Registration) phone.next(15));
		assertEquals("acme", server("/signup?id=01055507004", "enterprise"));
		assertEquals("enterprise", BizDbManager.getCurrentEnterpriseClassType(phone.application));

		Bitmap logo = splashLogo();
		// The splash then shows the enterprise's own logo, checked by its size of 160 by 80
		// pixels.
		assertEquals(160, logo.getWidth());
		assertEquals(80, logo.getHeight());
	}

	@Test
	public void enterpriseWithoutLogoShowsTheDefaultLogo() {
		TelephonyShadow.lineNumber = "+821055507005";
		Registration registration = fromLauncher();
		acceptTerms(registration);
		((EditText) registration.findViewById(R.id.etinputrecommendnumber)).setText("BETA02");
		signUp(registration);

		Bitmap logo = splashLogo();
		Bitmap bundled = BitmapFactory.decodeResource(phone.application.getResources(), R.drawable.android_400x400_default);
		assertTrue(logo.sameAs(bundled));
	}

	/** Opens the app from the launcher and follows the splash to Registration. */
	private Registration fromLauncher() {
		// The limit of 15 bounds how long phone.next waits for the splash to hand over to
		// Registration.
		phone.launch();
		return (Registration) phone.next(15);
	}

	/** Opens the app again; returns the logo the splash shows once it has it. */
	private Bitmap splashLogo() {
		// Clears starts left by the sign-up so the launch returns the new splash.
		shadowOf(phone.application).clearNextStartedActivities();
		Activity splash = phone.launch();
		ImageView logo = (ImageView) splash.findViewById(R.id.enterpriseimage);
		phone.waitFor(() -> logo.getVisibility() == View.VISIBLE, 15);
		// Assumes the logo is set as a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) logo.getDrawable()).getBitmap();
	}

	/** Terms, code request, the SMS, verify: up to the start of MainMenu. */
	private void signUp(Registration registration) {
		// A Registration that is already past the terms step, at currentStep other than 0, skips
		// acceptTerms.
		if (registration.currentStep == 0) {
			acceptTerms(registration);
		}
		requestCode(registration);
		phone.receiveSms();
		tap(registration, R.id.ibtermsnumok);
		// Waits until the app has queued its next start, then checks that it is MainMenu.
		phone.waitFor(() -> phone.nextIntent() != null, 15);
		assertEquals(MainMenu.class.getName(), phone.nextIntent().getComponent().getClassName());
	}

	private void acceptTerms(Registration registration) {
		((CheckBox) registration.findViewById(R.id.cbagreeterms1)).setChecked(true);
		((CheckBox) registration.findViewById(R.id.cbagreeterms2)).setChecked(true);
		((CheckBox) registration.findViewById(R.id.cbagreeterms3)).setChecked(true);
		tap(registration, R.id.btnConfirmTerms);
		slide();
	}

	private void requestCode(Registration registration) {
		tap(registration, R.id.btnSendPhoneNumber);
		// The code-entry panel turns visible only after the server answers the request, hence the
		// wait.
		phone.waitFor(() -> registration.findViewById(R.id.rlStep2Content2).getVisibility() == View.VISIBLE, 15);
		slide();
	}

	/** Taps the button and waits for the alert the app then shows; returns its message. */
	private String alertAfterTap(Activity activity, int id) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(activity, id);
		// Compares by identity with the alert seen before the tap, so a new alert with the same
		// message as the last one still counts.
		phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 15);
		return alertMessage();
	}

	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** Lets the slide animations end, which frees the screen for the next tap. */
	private void slide() {
		// Advances the main looper by one second of virtual time, which runs the animation and any
		// callbacks due in that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted before the caller checks the screen.
		phone.idle();
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return phone.application.getString(id);
	}

	private static View withText(Activity activity, String text) {
		return Phone.withText(activity.getWindow().getDecorView(), text);
	}

	/** The text of one element of a look at the server's state ("" when it is absent). */
	private static String server(String view, String element) {
		// Reads the server's XML view of a number, such as "/signup?id=01055507001".
		try (InputStream in = new URL("https://reg.service.example:31043" + view).openStream()) {
			// The "\A" delimiter makes next() return the whole body at once.
			String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			int start = xml.indexOf("<" + element + ">");
			// Takes the text between the first opening tag and the first closing tag: for element
			// "member", start points at '<' and start + 8 is the first character after "<member>".
			return start < 0 ? "" : xml.substring(start + element.length() + 2, xml.indexOf("</" + element + ">"));
		} catch (IOException e) {
			// An unreachable server fails the test instead of returning an empty value.
			throw new AssertionError(e);
		}
	}
}
