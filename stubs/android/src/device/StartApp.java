/*
 * The start command of the device stand-in: runs the app under Robolectric from the launcher,
 * as a user who opens it and waits, and prints each screen it reaches, with a picture of each
 * under target/screens: sign-up with the code the SMS brings, then the map's first download. The
 * phone has a few contacts abroad and calls to them in its log, so the map shows them. Run with: mvn test -Dtest=StartApp (see README).
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.priralio.smart002v.MainMenu;
import com.priralio.smart002v.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void start() {
		Phone phone = new Phone();
		long now = System.currentTimeMillis();
		phone.contacts.add("Yuki Sato", "001-81-3-1234-5678");
		phone.contacts.add("Amy Lee", "002-1-206-555-0100");
		phone.contacts.add("Jack Brown", "001-61-2-9876-5432");
		phone.calls.add("002-81-3-1234-5678", CallLog.Calls.OUTGOING_TYPE, now - DAY, 95);
		phone.calls.add("002-1-206-555-0100", CallLog.Calls.INCOMING_TYPE, now - 2 * DAY, 300);

		Activity splash = phone.launch();
		phone.show(splash);
		// sign-up: the terms, the code by SMS, then the main menu
		Activity registration = phone.next(15);
		phone.show(registration);
		for (int box : new int[] { R.id.cbagreeterms1, R.id.cbagreeterms2, R.id.cbagreeterms3 }) {
			((CheckBox) registration.findViewById(box)).setChecked(true);
		}
		tap(phone, registration, R.id.btnConfirmTerms);
		phone.show(registration);
		tap(phone, registration, R.id.btnSendPhoneNumber);
		phone.waitFor(() -> registration.findViewById(R.id.rlStep2Content2).getVisibility() == View.VISIBLE, 15);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		phone.receiveSms();
		phone.show(registration);
		tap(phone, registration, R.id.ibtermsnumok);
		MainMenu menu = (MainMenu) phone.next(15);
		// the map's greeting, then the consent: allow
		press(phone, menu, DialogInterface.BUTTON_POSITIVE);
		press(phone, menu, DialogInterface.BUTTON_NEGATIVE);
		// after the first download: the offered update, declined, then the notice, closed
		phone.waitFor(() -> offer() || phone.nextIntent() != null, 30);
		if (offer()) {
			press(phone, menu, DialogInterface.BUTTON_NEGATIVE);
		}
		Activity notice = phone.next(15);
		phone.show(notice);
		notice.findViewById(R.id.diallogcancel).performClick();
		phone.idle();

		// the map with an icon for each place, then the panel of the first
		Activity map = menu.getLocalActivityManager().getCurrentActivity();
		ViewGroup icons = map.findViewById(R.id.flmapicons);
		phone.waitFor(() -> icons.getChildCount() == 3, 30);
		phone.show(menu);
		View first = ((ViewGroup) icons.getChildAt(0)).getChildAt(0);
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		phone.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		phone.show(menu);
	}

	/** Taps a button and lets its slide animation end. */
	private static void tap(Phone phone, Activity screen, int button) {
		screen.findViewById(button).performClick();
		phone.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Whether a question is open (not the download's progress). */
	private static boolean offer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.isShowing() && !(dialog instanceof ProgressDialog);
	}

	/** Shows the screen with its dialog, then presses one of the dialog's buttons. */
	private static void press(Phone phone, Activity screen, int button) {
		phone.show(screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		phone.idle();
	}
}
