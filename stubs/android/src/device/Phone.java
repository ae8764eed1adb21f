/*
 * Part of the device stand-in: the phone as a user holds it. It installs the app with its
 * permissions granted, starts it from the launcher in a new process, follows the screens it opens
 * (a new screen covers the one below, which pauses; a screen that finishes uncovers it again, and
 * a tab screen that finishes closes its host), lets the app's threads and timers run, and shows
 * what is on the screen (the texts, and a picture of it). A screen started for a result hands its
 * result to the screen that asked when it finishes. Its address book, call log and pictures are the
 * providers in contacts, calls and gallery; its picker and camera answer with a picture the run
 * gives (answerPicture).
 * The start command and the tests drive the app through it.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Phone {
	public final Application application = RuntimeEnvironment.getApplication();
	/** The address book (authority com.android.contacts). */
	public final ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	/** The call log (authority call_log). */
	public final CallLogProvider calls = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	/** The pictures (authority media): the album the picker shows, where the camera puts its photos. */
	public final GalleryProvider gallery = Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
	static final int DESTROYED = 0, STOPPED = 1, PAUSED = 2, RESUMED = 3;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, Integer> states = new HashMap<>();
	/** The screens started for a result: the request, and the screen that asked. */
	private final Map<ActivityController<? extends Activity>, ShadowActivity.IntentForResult> requests = new HashMap<>();
	private final Map<ActivityController<? extends Activity>, Activity> callers = new HashMap<>();
	private int shots;

	public Phone() {
		newProcess();
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			shadowOf(application).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Taps the app's icon: starts the launcher activity of the manifest and returns it as first
	 * drawn, before anything due on the main thread (such as a timer that fired while a slow
	 * machine built it) runs.
	 */
	public Activity launch() {
		return start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
	}

	/**
	 * The app runs in a new process: what it keeps in static fields for the life of its process
	 * (open databases, loaded lists, the once-per-process version check) starts empty, as on a
	 * phone, not as an earlier test in this JVM left it.
	 */
	private static void newProcess() {
		try {
			Map<?, ?> databases = (Map<?, ?>) field("com.priralio.smart002v.DataBaseHelper2", "instances").get(null);
			for (Object helper : databases.values()) {
				((SQLiteOpenHelper) helper).close();
			}
			databases.clear();
			field("com.priralio.smart002v.PhoneNumberManager", "phoneNumberList").set(null, null);
			field("com.priralio.smart002v.CountryListManager", "countryArrayList").set(null, null);
			field("com.gartatro.android.VersionCheckUtils", "isChecked").set(null, false);
			field("com.priralio.smart002v.MessageMainActivity", "mLastToastTime").set(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String type, String name) throws ReflectiveOperationException {
		Field field = Class.forName(type).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Opens the activity an explicit intent names, as the system would, and makes it the top screen. */
	public Activity open(Intent intent) {
		Activity activity = start(intent);
		idle();
		return activity;
	}

	private Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ShadowActivity.IntentForResult request = null;
			Activity caller = null;
			if (!screens.isEmpty()) {
				caller = current(screens.get(screens.size() - 1).get());
				request = shadowOf(caller).peekNextStartedActivityForResult();
				if (request != null && request.intent.filterEquals(intent)) {
					shadowOf(caller).getNextStartedActivityForResult();
				} else {
					request = null;
				}
				moveTo(screens.get(screens.size() - 1), PAUSED);
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			if (request != null) {
				requests.put(controller, request);
				callers.put(controller, caller);
			}
			screens.add(controller);
			states.put(controller, RESUMED);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Waits until the app starts another screen of its own, then opens it. */
	public Activity next(int seconds) {
		waitFor(() -> nextIntent() != null, seconds);
		Intent intent = shadowOf(application).getNextStartedActivity();
		// a thread of the app logs its request just after the intent; the screen opens once both are there
		waitFor(() -> {
			ShadowActivity.IntentForResult request = shadowOf(application).peekNextStartedActivityForResult();
			return request != null && request.intent == intent;
		}, seconds);
		return open(intent);
	}

	/** The next intent the app has started, without taking it; skips those for other apps. */
	public Intent nextIntent() {
		Intent intent;
		while ((intent = shadowOf(application).peekNextStartedActivity()) != null && intent.getComponent() == null) {
			shadowOf(application).getNextStartedActivity();
		}
		return intent;
	}

	/**
	 * Runs what is due on the main thread; screens that finished close, and uncover the one below.
	 * A tab screen that finished finishes the screen hosting it, as Activity.finishFromChild does
	 * on a phone (the host fix builds hosted screens without a parent).
	 */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean closed = false;
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity screen = screens.get(i).get();
			if (screen instanceof ActivityGroup) {
				Activity hosted = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
				if (hosted != null && hosted.isFinishing()) {
					screen.finish();
				}
			}
			if (screen.isFinishing()) {
				ActivityController<? extends Activity> finished = screens.remove(i);
				ShadowActivity.IntentForResult request = requests.remove(finished);
				Activity caller = callers.remove(finished);
				if (request != null && !caller.isFinishing()) {
					shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(),
							shadowOf(screen).getResultIntent());
				}
				moveTo(finished, DESTROYED);
				closed = true;
			}
		}
		if (closed && !screens.isEmpty()) {
			moveTo(screens.get(screens.size() - 1), RESUMED);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The screen's hosted tab screen, if it hosts one; else the screen. */
	private static Activity current(Activity screen) {
		if (screen instanceof ActivityGroup) {
			Activity hosted = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
			if (hosted != null) {
				return hosted;
			}
		}
		return screen;
	}

	/**
	 * The user answers the album's picker (Intent.ACTION_PICK) or the camera
	 * (MediaStore.ACTION_IMAGE_CAPTURE) the top screen opened last, with this picture file: the
	 * picker hands its address in the pictures; the camera keeps the photo in the pictures and, as
	 * a camera asked for no file does, hands back only a small copy of it (extra "data").
	 */
	public void answerPicture(File picture) {
		Activity caller = current(screens.get(screens.size() - 1).get());
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		if (request == null) {
			throw new AssertionError("no picture was asked for");
		}
		nextIntent();
		Uri address = gallery.add(picture);
		Intent result = new Intent();
		if (Intent.ACTION_PICK.equals(request.intent.getAction())) {
			result.setData(address);
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			Bitmap photo = BitmapFactory.decodeFile(picture.getPath());
			result.putExtra("data", Bitmap.createScaledBitmap(photo, 160, 160 * photo.getHeight() / photo.getWidth(), true));
		} else {
			throw new AssertionError("not a picture request: " + request.intent);
		}
		shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
	}

	/** The user presses Home: the top screen pauses and stops. */
	public void home() {
		moveTo(screens.get(screens.size() - 1), STOPPED);
		idle();
	}

	/** The user comes back to the app: the top screen starts and resumes again. */
	public void reopen() {
		moveTo(screens.get(screens.size() - 1), RESUMED);
		idle();
	}

	/** The user closes the app: every open screen closes, the top first. */
	public void quit() {
		while (!screens.isEmpty()) {
			moveTo(screens.remove(screens.size() - 1), DESTROYED);
		}
	}

	private void moveTo(ActivityController<? extends Activity> screen, int state) {
		move(screen, states.get(screen), state);
		states.put(screen, state);
	}

	/** Takes a screen from one state of its life to another, through the steps between, as the system does. */
	static void move(ActivityController<? extends Activity> screen, int now, int state) {
		if (now == RESUMED && state < RESUMED) {
			screen.pause();
		}
		if (now >= PAUSED && state <= STOPPED) {
			screen.stop();
		}
		if (state == DESTROYED) {
			screen.destroy();
		}
		if (now == STOPPED && state > STOPPED) {
			screen.restart().start();
		}
		if (now < RESUMED && state == RESUMED) {
			screen.resume();
		}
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
		return texts(activity.getWindow().getDecorView());
	}

	/** The visible texts of a view and of the views inside it, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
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

	/** The first view, this one or one inside it, that shows exactly this text; null if none does. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
		return texts(dialog.getWindow().getDecorView());
	}
}
