/*
 * Part of the device stand-in: the phone as a user holds it. It installs the app with its
 * permissions granted, starts it from the launcher, follows the screens it opens, lets the app's
 * threads and timers run, and shows what is on the screen (the texts, and a picture of it).
 * The start command and the tests drive the app through it.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Phone {
	public final Application application = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private int shots;

	public Phone() {
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			shadowOf(application).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the app's icon: starts the launcher activity of the manifest. */
	public Activity launch() {
		return open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
	}

	/** Opens the activity an explicit intent names, as the system would, and makes it the top screen. */
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			screens.add(controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Waits until the app starts another screen of its own, then opens it. */
	public Activity next(int seconds) {
		waitFor(() -> nextIntent() != null, seconds);
		return open(shadowOf(application).getNextStartedActivity());
	}

	/** The next intent the app has started, without taking it; skips those for other apps. */
	public Intent nextIntent() {
		Intent intent;
		while ((intent = shadowOf(application).peekNextStartedActivity()) != null && intent.getComponent() == null) {
			shadowOf(application).getNextStartedActivity();
		}
		return intent;
	}

	/** Runs what is due on the main thread. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and timers run, on the real clock, until the condition holds. */
	public void waitFor(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited " + seconds + " s in vain");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The radio takes the SMS waiting for this phone's number and hands them to the app; returns their texts. */
	public List<String> receiveSms() {
		String number = TelephonyShadow.lineNumber.startsWith("+82") ? "0" + TelephonyShadow.lineNumber.substring(3)
				: TelephonyShadow.lineNumber;
		List<String> texts = Sms.receive(application, number);
		idle();
		return texts;
	}

	/** The texts that are visible on the activity's screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Prints the screen (activity, texts, open dialog, last toast) and saves a picture of it under target/screens. */
	public void show(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		for (String text : texts(activity)) {
			System.out.println("   " + text);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog: " + texts(dialog));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		View decor = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("   picture: " + file);
	}

	/** The texts of a dialog's window. */
	public static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}
}
