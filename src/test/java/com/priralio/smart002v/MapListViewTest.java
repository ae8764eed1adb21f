/*
 * End-to-end tests of the map tab. Each test seeds preferences, contacts and a call log in the
 * device.Phone harness, opens MainMenu with start(), and then reads MapListView's views, the app's
 * SQLite tables and the backend's counters. Once loading ends, the setup contacts give three
 * icons: Japan holding two contacts, Seattle and Sydney. Most tests wait for them with
 * waitForIcons() before asserting. Calling laterStart() before start() skips the first-download
 * consent dialogs. Map positions are given on the 480 x 800 layout and scaled by x() and y() to
 * Constant.LCD_WIDTH and LCD_HEIGHT.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatro.android.AndroidFileUtils;
import com.priralio.smart002v.calllist.HolidayUpdateManager;
import com.priralio.smart002v.charge.ChargeDBManager;
import com.priralio.smart002v.charge.ChargeManager;
import com.priralio.smart002v.charge.data.ChargeInfoData;
import com.priralio.smart002v.notice.Notice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import device.Phone;

/** The map tab (MapListView) as a signed-up user sees it inside MainMenu. */
@RunWith(RobolectricTestRunner.class)
public class MapListViewTest {
	/**
	 * One day in milliseconds, used to date the seeded calls back from now.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Phone phone;
	private Application app;
	private MainMenu menu;
	private MapListView map;
	/**
	 * now is the base time for the seeded calls; yuki and jack are the ids contacts.add returned,
	 * used later for setPhoto and for reading the numbers back.
	 */
	private long now, yuki, jack;

	@Before
	public void signedUpWithContactsAbroad() {
		phone = new Phone();
		app = phone.application;
		app.getSharedPreferences("localization", 0).edit().putString("setting", "ok").putString("language", "en").commit();
		app.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").putInt("true", 0).commit();
		// The numbers use several forms, with 001 and 002 prefixes, dashes, spaces and none, so
		// that parsing and the 002 rewrite are exercised.
		yuki = phone.contacts.add("Yuki Sato", "001-81-3-1234-5678");
		phone.contacts.setPhoto(yuki, solid(100, Color.RED));
		phone.contacts.add("Ken Tanaka", "00281-6-5555-0101");
		phone.contacts.add("Amy Lee", "002-1-206-555-0100");
		jack = phone.contacts.add("Jack Brown", "001 61 2 9876 5432");
		now = System.currentTimeMillis();
		// The fourth argument is the duration in seconds: 95, 20, 30 and 60.
		phone.calls.add("00281312345678", CallLog.Calls.OUTGOING_TYPE, now - DAY, 95);
		phone.calls.add("002-81-6-5555-0101", CallLog.Calls.INCOMING_TYPE, now - 3 * DAY, 20);
		phone.calls.add("002-1-206-555-0100", CallLog.Calls.OUTGOING_TYPE, now - 2 * DAY, 30);
		// A domestic 010 call, which must not appear in callHistory or on the map.
		phone.calls.add("010-5555-0199", CallLog.Calls.OUTGOING_TYPE, now - DAY, 60);
	}

	@After
	public void quit() {
		phone.quit();
	}

	@Test
	public void firstStartAsksConsentThenDownloadsRatesHolidaysAndCallsAndLoadsTheMap() throws Exception {
		// An outdated table with version "old" and rate 9.9, so the download must replace both.
		ArrayList<ChargeInfoData> older = new ArrayList<>();
		older.add(new ChargeInfoData("JP", "일본", "Japan", "81", "10", "9.9"));
		ChargeDBManager.updateChargeDatas(app, older);
		ChargeDBManager.updateChargeDataVersion(app, "old");
		start();

		// The greeting's positive button leads to a dialog whose positive button is Deny; denying
		// leads to one that offers Close app, and its negative button goes on to the download.
		assertTrue(texts(dialog()).contains(app.getString(R.string.alertGreetingInfo)));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Deny", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Close app", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		waitForIcons(3);

		// a new rate version replaces the table
		List<ChargeInfoData> rates = ChargeManager.getCurrentChargeInfo(app);
		// One fewer than serverRates() returns, because that list starts with the version line.
		assertEquals(serverRates().size() - 1, rates.size());
		assertEquals(serverRates().get(0).substring("version ".length()), ChargeDBManager.getChargeDataVersion(app));
		for (ChargeInfoData rate : rates) {
			assertFalse(rate.getChargeRate().equals("9.9"));
		}
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Holidays are saved for the previous, the current and the next year.
		assertTrue(HolidayUpdateManager.isSaved(app, year - 1) && HolidayUpdateManager.isSaved(app, year)
				&& HolidayUpdateManager.isSaved(app, year + 1));
		// the international calls of the log, priced per started 10 s at the rate (Japan and USA 4.5)
		assertEquals("[00212065550100 30 14, 00281312345678 95 45, 00281655550101 20 9]", callHistory());
		assertEquals(1, app.getSharedPreferences("regist", 0).getInt("isfirstdownload", -1));
	}

	@Test
	public void denyingTwiceAndClosingLeavesWithoutDownloading() {
		start();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The three positive presses are greeting, Deny and Close app. Nothing is downloaded, so
		// the rates stay empty and isfirstdownload keeps the default -1.
		assertTrue(map.isFinishing());
		assertTrue(menu.isDestroyed());
		assertTrue(ChargeManager.getCurrentChargeInfo(app).isEmpty());
		assertEquals(-1, app.getSharedPreferences("regist", 0).getInt("isfirstdownload", -1));
	}

	@Test
	public void laterStartOffersTheUpdateOnceThenShowsTheNoticeUntilSilenced() throws Exception {
		laterStart();
		// The same appStart flag that startAgain() sets; with it, this open makes exactly one
		// appinfo request, as the counter shows.
		app.getSharedPreferences("appStart", 0).edit().putInt("true", 1).commit();
		// The counter is read before start(), so the assertion counts only the request made by
		// this start.
		int checks = asked("appinfo");
		start();
		phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
		assertTrue(texts(dialog()).contains(app.getString(R.string.OPTIONAL_UPDATE_ANNOUNCE_MSG)));
		assertEquals(checks + 1, asked("appinfo"));
		// The negative button declines the optional update, after which the Notice screen opens.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);

		Notice notice = (Notice) phone.next(10);
		String shown = ((TextView) notice.findViewById(R.id.TV_mymenu_message)).getText().toString();
		// The message begins with an 8-character date, the same form as the "20200101" written
		// below.
		String date = shown.substring(0, 8);
		assertTrue(shown, shown.endsWith("Calls to Japan, China and Hong Kong now cost less. Check the rate list in My menu."));
		ImageView image = notice.findViewById(R.id.IV_mymenu_message);
		phone.waitFor(() -> image.getDrawable() != null, 10);
		// Accepting stores the notice's date in noticeNever, which keeps that notice from showing
		// again.
		notice.findViewById(R.id.diallogaccept).performClick();
		phone.idle();
		assertEquals(date, app.getSharedPreferences("noticeNever", 0).getString("date", null));
		waitForIcons(3);

		// the next app start in this process: no second version check, the silenced notice stays away
		startAgain();
		waitForIcons(3);
		// No Notice is started, and the appinfo counter does not move.
		assertNull(phone.nextIntent());
		assertEquals(checks + 1, asked("appinfo"));

		// a notice of another date than the silenced one shows again
		app.getSharedPreferences("noticeNever", 0).edit().putString("date", "20200101").commit();
		startAgain();
		assertTrue(phone.next(10) instanceof Notice);
	}

	@Test
	public void offlineFirstStartKeepsRatesOfTheSameVersionClosesTheSpinnerAndShowsTheMap() throws Exception {
		// The stored version equals the server's version, and both mobile and wifi report
		// DISCONNECTED, so the single stored rate must be kept.
		ArrayList<ChargeInfoData> current = new ArrayList<>();
		current.add(new ChargeInfoData("JP", "일본", "Japan", "81", "10", "4.5"));
		ChargeDBManager.updateChargeDatas(app, current);
		ChargeDBManager.updateChargeDataVersion(app, serverRates().get(0).substring("version ".length()));
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		start();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		waitForIcons(3);
		assertEquals(1, ChargeManager.getCurrentChargeInfo(app).size());
		// No dialog that is still showing may contain the download message, which means the
		// spinner was dismissed even without a network.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing() && texts(shown).contains(app.getString(R.string.INTRO_DOWNLOAD_MSG)));
		}
	}

	@Test
	public void leavingDuringTheFirstDownloadLoadsTheMapOnReturn() throws Exception {
		start();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// the download and the check after it end while the app is in the background
		phone.home();
		phone.waitFor(() -> app.getSharedPreferences("regist", 0).getInt("isfirstdownload", -1) == 1, 20);
		// After isfirstdownload turns 1, the work that follows it gets a second to end before the
		// app is reopened.
		Thread.sleep(1000);
		phone.reopen();
		waitForIcons(3);
	}

	@Test
	public void contactsAbroadShowAtTheirCountryOrCityGroupedNewestCallFirst() {
		app.getSharedPreferences("localization", 0).edit().putString("language", "ko").commit();
		laterStart();
		start();
		waitForIcons(3);

		String[] japan = position("japan");
		// Yuki and Ken share Japan, so the count is 2; the icon is named after Yuki, whose call
		// one day ago is newer than Ken's three days ago. Amy (two days) comes next, and Jack,
		// with no call, comes last.
		assertIcon(0, "Yuki Sato", "2", Integer.parseInt(japan[0]), Integer.parseInt(japan[1]));
		assertIcon(1, "Amy Lee", "1", 240, 318);
		assertIcon(2, "Jack Brown", "1", 1638, 748);
		View layers = map.findViewById(R.id.flmaplayers);
		// The map is scrolled to the icon of the newest call, less 185 and 283 pixels.
		assertEquals(x(Integer.parseInt(japan[0])) - 185, layers.getScrollX());
		assertEquals(y(Integer.parseInt(japan[1])) - 283, layers.getScrollY());
		// the numbers are written back to the address book in the 002 form
		assertEquals("[00281312345678]", phone.contacts.numbers(yuki).toString());
		assertEquals("[00261298765432]", phone.contacts.numbers(jack).toString());
		// a city's panel tells the city's own time
		tap(icons().get(1));
		assertLocalTime("시애틀(Seattle)");
	}

	@Test
	public void aContactWithSeveralNumbersShowsAtTheCityOfTheOneCalledLast() {
		phone.contacts.add("Bob Hill", "002-1-206-555-0111", "002-1-212-555-0112");
		phone.calls.add("002-1-206-555-0111", CallLog.Calls.OUTGOING_TYPE, now - 5 * DAY, 30);
		// The 212 number was called half a day ago, newer than Yuki's call, so Bob's icon comes
		// first and sits at the 212 city (497, 313) instead of the 206 city (240, 318).
		phone.calls.add("002-1-212-555-0112", CallLog.Calls.OUTGOING_TYPE, now - DAY / 2, 30);
		laterStart();
		start();
		waitForIcons(4);
		assertIcon(0, "Bob Hill", "1", 497, 313);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void draggingPansTheMapAndADoubleTapResetsIt() {
		// a user with no contacts abroad yet, on a 720 x 1280 screen
		phone.quit();
		// A fresh Phone replaces the one from setup, so this user has none of the setup contacts.
		phone = new Phone();
		laterStart();
		start();
		phone.waitFor(() -> map.findViewById(R.id.llcalllisttoggle).getVisibility() == View.VISIBLE, 20);
		View layers = map.findViewById(R.id.flmaplayers);
		// With integer division the start scroll is 1301 * 720 / 480 = 1951 and 50 * 1280 / 800 =
		// 80.
		assertEquals(1301 * 720 / 480, layers.getScrollX());
		assertEquals(50 * 1280 / 800, layers.getScrollY());

		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, 300, 300);
		// Dragging 100 px right and 50 px down moves the scroll the other way, to 1851 and 30.
		touch(down, MotionEvent.ACTION_MOVE, 350, 325);
		touch(down, MotionEvent.ACTION_MOVE, 400, 350);
		touch(down, MotionEvent.ACTION_UP, 400, 350);
		phone.idle();
		assertEquals(1301 * 720 / 480 - 100, layers.getScrollX());
		assertEquals(50 * 1280 / 800 - 50, layers.getScrollY());

		// Two quick taps at the same spot make a double tap, which restores the start scroll.
		for (int tap = 0; tap < 2; tap++) {
			down = SystemClock.uptimeMillis();
			touch(down, MotionEvent.ACTION_DOWN, 200, 200);
			touch(down, MotionEvent.ACTION_UP, 200, 200);
		}
		phone.idle();
		assertEquals(1301 * 720 / 480, layers.getScrollX());
		assertEquals(50 * 1280 / 800, layers.getScrollY());
	}

	@Test
	public void anIconOpensItsPanelWithLastCallLocalTimeAndPagesThroughThePlace() {
		laterStart();
		start();
		waitForIcons(3);
		tap(icons().get(0));
		View panel = map.findViewById(R.id.flfriendinfoview);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Yuki Sato", text(R.id.tvmainfriendname));
		assertEquals("00281312345678", text(R.id.tvmainphonenumber));
		Calendar call = Calendar.getInstance();
		call.setTimeInMillis(now - DAY);
		String last = text(R.id.tvresentphonecallnumber);
		// The date has no zero padding ("Y.M.D"), while the minute is padded to two digits.
		assertTrue(last, last.startsWith(String.format("Last call: %d.%d.%d ", call.get(Calendar.YEAR),
				call.get(Calendar.MONTH) + 1, call.get(Calendar.DATE))));
		assertTrue(last, last.contains(String.format(":%02d ", call.get(Calendar.MINUTE))));
		assertEquals("1", text(R.id.tvmainfriendcount));
		// Page 1 of the two contacts in the Japan group.
		assertEquals("/2", text(R.id.tvmainfriendtotalcount));
		assertEquals("Japan, Local time", text(R.id.tvfriendcontryname));
		assertLocalTime("도쿄(Tokyo)");
		// the contact's photo, cut round inside the frame
		Bitmap photo = ((BitmapDrawable) ((ImageView) map.findViewById(R.id.ivfriendinfophoto)).getDrawable()).getBitmap();
		// The centre pixel keeps the red of the photo set in setup.
		assertEquals(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
		assertEarth("earth_animation1");

		map.findViewById(R.id.ibmainfriendforward).performClick();
		assertEquals("Ken Tanaka", text(R.id.tvmainfriendname));
		assertEquals("2", text(R.id.tvmainfriendcount));
		assertEarth("earth_animation2");
		// no photo: a clock face drawn from the clock images
		Bitmap clock = ((BitmapDrawable) ((ImageView) map.findViewById(R.id.ivfriendinfophoto)).getDrawable()).getBitmap();
		Bitmap face = ((BitmapDrawable) map.getResources().getDrawable(R.drawable.home_full_image_clock_bg)).getBitmap();
		assertEquals(face.getWidth(), clock.getWidth());
		int hands = 0;
		// Counts opaque dark pixels, those whose R + G + B is below 0x180 (384, an average below
		// 128), as the hands drawn onto the clock face.
		for (int x = 0; x < clock.getWidth(); x++) {
			for (int y = 0; y < clock.getHeight(); y++) {
				int pixel = clock.getPixel(x, y);
				hands += Color.alpha(pixel) > 0 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 0x180 ? 1 : 0;
			}
		}
		assertTrue(hands > 100);

		View pages = map.findViewById(R.id.flfriendinfoviewtouchlayer);
		long down = SystemClock.uptimeMillis();
		// A swipe to the right, from x 100 to 300, pages back to Yuki and plays the reverse earth
		// animation.
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 300, 300, 0));
		assertEquals("Yuki Sato", text(R.id.tvmainfriendname));
		assertEarth("earth_animation1_reverse");

		map.findViewById(R.id.ibmainfriendclose).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.llcalllisttoggle).getVisibility());
		tap(icons().get(2));
		assertEquals("Sydney, Local time", text(R.id.tvfriendcontryname));
		assertLocalTime("Sydney");
		// Jack is alone in Sydney and has no call, so both the forward button and the last-call
		// line are hidden.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.ibmainfriendforward).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.tvresentphonecallnumber).getVisibility());
		// With the panel open, Back closes the panel; backAsksBeforeQuitting shows that Back
		// without a panel asks before quitting.
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, panel.getVisibility());

		// the clock goes on after the app was left and opened again
		phone.home();
		phone.reopen();
		TextView clockText = map.findViewById(R.id.tvmaptimeview);
		// The text is cleared first, so the wait passes only after a fresh clock update.
		clockText.setText("");
		phone.waitFor(() -> clockText.getText().length() > 0, 3);
	}

	@Test
	public void thePanelCallsMakesAShortcutAndMessages() {
		laterStart();
		start();
		waitForIcons(3);
		tap(icons().get(1));
		assertEquals("Amy Lee", text(R.id.tvmainfriendname));
		assertEquals("Seattle, Local time", text(R.id.tvfriendcontryname));

		map.findViewById(R.id.ibhomephonecall).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:00212065550100", call.getDataString());

		map.findViewById(R.id.ibhomeshortcut).performClick();
		// The positive button confirms, and the app then sends an INSTALL_SHORTCUT broadcast.
		assertTrue(texts(dialog()).contains("Create a home screen icon to call Amy Lee directly?"));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent shortcut = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
		assertEquals("Amy Lee", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcutCall = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("tel:00212065550100", shortcutCall.getDataString());
		assertEquals(Intent.ACTION_CALL, shortcutCall.getAction());
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.icon_call), icon.resourceName);

		map.findViewById(R.id.ibhomemessage).performClick();
		// The message button broadcasts ACTION_MSG with the number; after idle, MainMenu switches
		// to the message tab.
		assertEquals("00212065550100", lastBroadcast(MainMenu.ACTION_MSG).getStringExtra("phonenumber"));
		phone.idle();
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MessageMainActivity);
		assertTrue(menu.findViewById(R.id.ibmessage).isSelected());
		assertEquals("smartmsg", menu.getTabHost().getCurrentTabTag());
	}

	@Test
	public void theListButtonSwitchesToTheContactList() {
		laterStart();
		start();
		waitForIcons(3);
		map.findViewById(R.id.ibcalllisttoggle).performClick();
		phone.idle();
		// phoneview=1 is the preference that MainMenu reads to open AddressList instead of the
		// map.
		assertEquals(1, app.getSharedPreferences("state", 0).getInt("phoneview", 0));
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof AddressList);
		assertTrue(map.isDestroyed());
	}

	@Test
	public void takingAPhotoPlacesAndSavesTheOwnMarker() throws Exception {
		laterStart();
		start();
		waitForIcons(3);
		map.findViewById(R.id.ibaddyourself).performClick();
		assertEquals(app.getString(R.string.SELECT_MY_PIC), texts(dialog()).get(0));
		// The negative button of the photo dialog opens the camera; the result then hands back a
		// 120 px green bitmap under "data".
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		ShadowActivity.IntentForResult camera = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(map).receiveResult(camera.intent, MapListView.RESULT_OK, new Intent().putExtra("data", solid(120, Color.GREEN)));
		phone.idle();

		assertEquals(View.GONE, map.findViewById(R.id.fladdyourself).getVisibility());
		List<View> icons = icons();
		View own = icons.get(icons.size() - 1);
		assertEquals(View.GONE, own.findViewById(R.id.tvfriendcount).getVisibility());
		// The own marker sits at (1344, 342) scaled, without the -50 and -30 offsets that contact
		// icons get.
		assertEquals(x(1344), ((LinearLayout.LayoutParams) own.getLayoutParams()).leftMargin);
		assertEquals(y(342), ((LinearLayout.LayoutParams) own.getLayoutParams()).topMargin);
		assertEquals("yes", app.getSharedPreferences("myphoto", 0).getString("exist", null));
		// the saved marker: the photo cut round, with the frame centred over it
		Bitmap saved;
		try (InputStream png = new FileInputStream(AndroidFileUtils.getFile(app, "photo.png"))) {
			saved = BitmapFactory.decodeStream(png);
		}
		Bitmap frame = BitmapFactory.decodeResource(app.getResources(), R.drawable.home_full_image);
		// offset centres the frame horizontally over the saved image. middle is used for both x
		// and y, which relies on the saved image being square.
		int offset = (saved.getWidth() - frame.getWidth()) / 2, middle = saved.getHeight() / 2;
		assertEquals(Color.GREEN, saved.getPixel(middle, middle));
		// The frame's pixels near its left and right edges, on the middle row, must appear
		// unchanged in the saved marker.
		assertEquals(frame.getPixel(2, frame.getHeight() / 2), saved.getPixel(offset + 2, middle));
		int right = frame.getWidth() - 3;
		assertEquals(frame.getPixel(right, frame.getHeight() / 2), saved.getPixel(offset + right, middle));
		// the marker shows it, after Home and back too; a new pick from the marker replaces it
		assertTrue(saved.sameAs(photoOf(own)));
		phone.home();
		phone.reopen();
		waitForIcons(4);
		assertTrue(saved.sameAs(photoOf(ownMarker())));
		ownMarker().performClick();
		// The marker's dialog takes the positive button this time, and phone.answerPicture
		// supplies a blue picture for the pick.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		File blue = new File(app.getCacheDir(), "blue.png");
		try (OutputStream png = new FileOutputStream(blue)) {
			solid(120, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		phone.answerPicture(blue);
		assertEquals(4, icons().size());
		assertEquals(Color.BLUE, photoOf(ownMarker()).getPixel(middle, middle));
		// the next start asks no more and places the marker with the photo
		phone.quit();
		start();
		waitForIcons(4);
		assertEquals(View.GONE, map.findViewById(R.id.fladdyourself).getVisibility());
		assertEquals(Color.BLUE, photoOf(ownMarker()).getPixel(middle, middle));
	}

	@Test
	public void cancellingTheOwnPhotoHidesThePrompt() {
		laterStart();
		start();
		map.findViewById(R.id.ibaddyourselfcencel).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.fladdyourself).getVisibility());
		assertEquals("no", app.getSharedPreferences("myphoto", 0).getString("exist", null));
		waitForIcons(4);
		phone.home();
		phone.reopen();
		waitForIcons(4);
		// ownMarker() throws when no marker lacks a count, so this call is itself the assertion
		// that the marker is shown even after cancelling.
		ownMarker();
		phone.quit();
		start();
		waitForIcons(4);
		assertEquals(View.GONE, map.findViewById(R.id.fladdyourself).getVisibility());
		ownMarker();
	}

	@Test
	public void backAsksBeforeQuitting() {
		laterStart();
		start();
		waitForIcons(3);
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button is Cancel and keeps both activities; the positive button quits.
		assertTrue(texts(dialog()).containsAll(Arrays.asList("Smart 002", "Quit the app?", "Quit", "Cancel")));
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(map.isFinishing());
		assertFalse(menu.isFinishing());
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(map.isFinishing());
		assertTrue(menu.isDestroyed());
	}

	/** As the first download leaves it: done, with the rates the server had. */
	private void laterStart() {
		app.getSharedPreferences("regist", 0).edit().putInt("isfirstdownload", 1).commit();
		// Loads the server's rates; the test fails if updateChargeInfo returns false.
		assertTrue(ChargeManager.updateChargeInfo(app));
	}

	private void start() {
		menu = (MainMenu) phone.open(new Intent(app, MainMenu.class));
		// The map is the tab MainMenu opens first, so the current embedded activity is taken to be
		// it.
		map = (MapListView) menu.getLocalActivityManager().getCurrentActivity();
	}

	private void startAgain() {
		phone.quit();
		// Sets the same flag as the later-start test, before the new open.
		app.getSharedPreferences("appStart", 0).edit().putInt("true", 1).commit();
		start();
	}

	/** The contacts' icons on the map, in the order they were placed. */
	private List<View> icons() {
		ViewGroup layer = map.findViewById(R.id.flmapicons);
		List<View> icons = new ArrayList<>();
		for (int i = 0; i < layer.getChildCount(); i++) {
			// Each child of the icon layer wraps the icon view as its first child.
			icons.add(((ViewGroup) layer.getChildAt(i)).getChildAt(0));
		}
		return icons;
	}

	/** The own marker: the one icon without a count. */
	private View ownMarker() {
		for (View icon : icons()) {
			if (icon.findViewById(R.id.tvfriendcount).getVisibility() == View.GONE) {
				return icon;
			}
		}
		throw new AssertionError("no own marker");
	}

	private static Bitmap photoOf(View marker) {
		return ((BitmapDrawable) ((ImageView) marker.findViewById(R.id.ivfriendphotorow)).getDrawable()).getBitmap();
	}

	private void waitForIcons(int count) {
		// Both conditions are required: the exact icon count and a visible list toggle.
		phone.waitFor(() -> icons().size() == count && map.findViewById(R.id.llcalllisttoggle).getVisibility() == View.VISIBLE, 20);
	}

	private void assertIcon(int i, String name, String count, int x, int y) {
		View icon = icons().get(i);
		assertEquals(name, ((TextView) icon.findViewById(R.id.tvfriendnamerow)).getText().toString());
		assertEquals(count, ((TextView) icon.findViewById(R.id.tvfriendcount)).getText().toString());
		// leftMargin is the scaled x less 50 px and topMargin the scaled y less 30 px.
		assertEquals(x(x) - 50, ((LinearLayout.LayoutParams) icon.getLayoutParams()).leftMargin);
		assertEquals(y(y) - 30, ((LinearLayout.LayoutParams) icon.getLayoutParams()).topMargin);
	}

	/** A place on the 1880 x 940 map drawn for a 480 x 800 screen, on this screen. */
	private static int x(int x) {
		// Integer division truncates: on a 720 px wide screen x(1301) = 936720 / 480 = 1951.
		return x * Constant.LCD_WIDTH / 480;
	}

	private static int y(int y) {
		return y * Constant.LCD_HEIGHT / 800;
	}

	/** A country's place on the map, from the country data. */
	private String[] position(String flag) {
		try (Cursor c = DataBaseHelper2.getInstance(app, "smartBiz.sqlite").getDatabase()
				.rawQuery("select * from nationFlag where flagfile = ?", new String[] { flag })) {
			c.moveToFirst();
			// Column 1 holds the position as "x,y".
			return c.getString(1).split(",");
		}
	}

	private String callHistory() {
		List<String> rows = new ArrayList<>();
		try (Cursor c = DataBaseHelper2.getInstance(app, "smart.sqlite").getDatabase()
				.rawQuery("select phonenumber, calltime, charge from callHistory order by phonenumber", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
			}
		}
		return rows.toString();
	}

	/** The backend's rate data: its version line first, then one line a country. */
	private static List<String> serverRates() throws java.io.IOException {
		List<String> rates = new ArrayList<>();
		// Lines beginning with # are skipped, which leaves the version line first.
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/bandinfo.txt"))) {
			if (!line.startsWith("#")) {
				rates.add(line);
			}
		}
		return rates;
	}

	/** How many requests of a command the backend has answered. */
	private static int asked(String cmd) throws java.io.IOException {
		try (InputStream in = new URL("https://smart.app.example:31043/maindata/asked?cmd=" + cmd).openStream()) {
			return new Scanner(in).nextInt();
		}
	}

	/** The clock shows Seoul's time moved by the city's offset in the country data. */
	private void assertLocalTime(String city) {
		int hours;
		try (Cursor c = DataBaseHelper2.getInstance(app, "smartBiz.sqlite").getDatabase()
				.rawQuery("select DIFF_HOUR from timezone where CITY = ?", new String[] { city })) {
			c.moveToFirst();
			hours = Integer.parseInt(c.getString(0));
		}
		DateTimeFormatter format = DateTimeFormatter.ofPattern(" h:mm a (M/d)", Locale.US);
		// The expected time is formatted both before and after reading the view, so a minute that
		// turns over in between still passes.
		String before = ZonedDateTime.now(ZoneId.of("Asia/Seoul")).plusHours(hours).format(format);
		String shown = text(R.id.tvmaptimeview);
		String after = ZonedDateTime.now(ZoneId.of("Asia/Seoul")).plusHours(hours).format(format);
		assertTrue(shown, shown.equals(before) || shown.equals(after));
	}

	private void assertEarth(String animation) {
		ImageView earth = (ImageView) ((ViewGroup) map.findViewById(R.id.earthAnimator)).getChildAt(0);
		// The earth image must be animating and must have been created from the named drawable.
		assertTrue(((AnimationDrawable) earth.getDrawable()).isRunning());
		assertEquals(app.getResources().getIdentifier(animation, "drawable", app.getPackageName()),
				shadowOf(earth.getDrawable()).getCreatedFromResId());
	}

	/** A finger on an icon, wherever the map is scrolled. */
	private void tap(View icon) {
		long down = SystemClock.uptimeMillis();
		// The coordinates are relative to the icon, so the map's scroll does not matter.
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		phone.idle();
	}

	/** A finger on the screen, as the window hands it to MainMenu. */
	private void touch(long down, int action, float x, float y) {
		// Going through MainMenu's dispatchTouchEvent sends the gesture down the same path a
		// window uses; every event shares the down time, with the current time as its event time.
		menu.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Searches from the end, so the latest broadcast with that action is returned.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> texts(Dialog dialog) {
		return Phone.texts(dialog);
	}

	private void press(AlertDialog dialog, int button) {
		// idle lets the click handler and any dialog it opens run before the next step.
		dialog.getButton(button).performClick();
		phone.idle();
	}

	private static Bitmap solid(int size, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
