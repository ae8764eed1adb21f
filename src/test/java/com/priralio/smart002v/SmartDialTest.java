/*
 * Exercises the SmartDial dialer tab inside MainMenu: dialer() seeds preferences so MainMenu opens
 * straight away, clicks the footer's dialer button and takes the hosted activity from MainMenu's
 * LocalActivityManager. Keys are pressed with real down and up touch events, the hold time
 * deciding between a tap and a long press, so '+' on 0 and clear on delete run as a user would
 * trigger them. Expected local times come from times(), built from an offset to Seoul's time and
 * given as two instants so a minute turning over between display and check still matches. The menu
 * field is set by dialer() and used by openDialer() and by the tests that check the footer, the
 * tab switch and MainMenu's end.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartatro.android.SoftKeyboardDectectorView;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.Phone;

/**
 * The dialer tab (SmartDial): keypad, the country found from the number, the country list with its
 * search, the local time, the call and the contact it hands to the phone, the footer and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartDialTest {
	Phone phone = new Phone();
	MainMenu menu;

	@After
	public void close() {
		// Quits the app after every test so its activities do not carry into the next.
		phone.quit();
	}

	/** The dialer as the footer of MainMenu opens it, after sign-up, in the language SplashScreen stored. */
	SmartDial dialer(String language) {
		phone.application.getSharedPreferences("localization", Context.MODE_PRIVATE).edit()
				.putString("setting", "ok").putString("language", language).commit();
		// The stored id, together with the other registration values, lets MainMenu open without
		// going through sign-up.
		phone.application.getSharedPreferences("regist", Context.MODE_PRIVATE).edit().putString("id", "01055501234")
				.putInt("true", 0).putInt("isfirstdownload", 1).commit();
		menu = (MainMenu) phone.open(new Intent(phone.application, MainMenu.class));
		return openDialer();
	}

	SmartDial openDialer() {
		menu.findViewById(R.id.ibdialer).performClick();
		phone.idle();
		// Drains every queued start, so later nextStarted() calls return only what the test's own
		// clicks start, such as the call.
		while (nextStarted() != null) {
		}
		return (SmartDial) menu.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The position of a key in KEYS is the index of its button in KEY_IDS: '*' at 10 maps to the
	 * star button, '#' at 11 to the sharp button.
	 */
	static final String KEYS = "0123456789*#";
	static final int[] KEY_IDS = { R.id.ibdialnum0, R.id.ibdialnum1, R.id.ibdialnum2, R.id.ibdialnum3,
			R.id.ibdialnum4, R.id.ibdialnum5, R.id.ibdialnum6, R.id.ibdialnum7, R.id.ibdialnum8,
			R.id.ibdialnum9, R.id.ibdialnumstar, R.id.ibdialnumsharp };

	void touch(View v, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		// The press lands at 10,10 inside the view; the main looper is advanced by the hold time
		// before the matching up event, which keeps the same down time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		phone.idle();
	}

	void tap(Activity a, int id) {
		touch(a.findViewById(id), 50);
	}

	void longPress(Activity a, int id) {
		// Holding 200 ms past the system's long-press timeout makes the long press fire before the
		// release.
		touch(a.findViewById(id), ViewConfiguration.getLongPressTimeout() + 200);
	}

	/** Types on the keypad; '+' is a long press on 0. */
	void type(Activity a, String keys) {
		for (char k : keys.toCharArray()) {
			if (k == '+') {
				longPress(a, R.id.ibdialnum0);
			} else {
				// A character outside KEYS and '+' gives index -1 and the array access throws.
				tap(a, KEY_IDS[KEYS.indexOf(k)]);
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int flag(Activity a) {
		// The flag is identified by the drawable resource it was created from, compared against
		// the "<name>_48" drawable from flag(a, name).
		return shadowOf(((ImageView) a.findViewById(R.id.ivdialflag)).getDrawable()).getCreatedFromResId();
	}

	static int flag(Activity a, String name) {
		return a.getResources().getIdentifier(name + "_48", "drawable", a.getPackageName());
	}

	/** The time the dialer shows for a place hours:minutes off Seoul, now and a moment ago. */
	static List<String> times(int hours, int minutes, String pattern, Locale locale) {
		List<String> times = new ArrayList<>();
		// For Kenya, times(-6, 0) turns 15:00 in Seoul into "3:00  PM" followed by month/day; the
		// pattern has two spaces before AM/PM.
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Seoul")).plusHours(hours).plusMinutes(minutes);
		// The second instant, two seconds earlier, covers a display made just before the clock
		// moved to a new minute.
		for (ZonedDateTime t : new ZonedDateTime[] { now, now.minusSeconds(2) }) {
			times.add(t.format(DateTimeFormatter.ofPattern(pattern, locale)));
		}
		return times;
	}

	static List<String> times(int hours, int minutes) {
		return times(hours, minutes, "h:mm  a M/d", Locale.US);
	}

	void clear(Activity a) {
		longPress(a, R.id.ibdialdelete);
	}

	float sp(Activity a, float sp) {
		// Converts sp to pixels, since getTextSize returns pixels; the checks allow 0.1 of
		// difference.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, a.getResources().getDisplayMetrics());
	}

	@Test
	public void keypadAppendsDeletesAndShrinksTheNumber() {
		SmartDial a = dialer("en");
		type(a, "12*#34");
		tap(a, R.id.ibdialnum0);
		longPress(a, R.id.ibdialnum0);
		// Eight characters show at 25 sp.
		assertEquals("12*#340+", text(a, R.id.tvdialnumber));
		assertEquals(sp(a, 25), ((TextView) a.findViewById(R.id.tvdialnumber)).getTextSize(), 0.1);

		tap(a, R.id.ibdialdelete);
		assertEquals("12*#340", text(a, R.id.tvdialnumber));
		type(a, "567890");
		// At 13 characters the size drops to 20 sp.
		assertEquals(sp(a, 20), ((TextView) a.findViewById(R.id.tvdialnumber)).getTextSize(), 0.1);
		type(a, "5678901234567890123456789012345");
		// 13 characters plus 31 typed would make 44; only 40 are kept, at 7 sp, and the excess
		// raises the EXCEED toast.
		assertEquals(40, text(a, R.id.tvdialnumber).length());
		assertEquals(sp(a, 7), ((TextView) a.findViewById(R.id.tvdialnumber)).getTextSize(), 0.1);
		assertEquals(a.getString(R.string.EXCEED_PHONE_NUMBER_MSG), ShadowToast.getTextOfLatestToast());

		longPress(a, R.id.ibdialdelete);
		// A long press on delete clears the whole number.
		assertEquals("", text(a, R.id.tvdialnumber));
	}

	@Test
	public void numbersOnThreeContinentsFindTheirCountryAndLocalTime() {
		SmartDial a = dialer("en");
		// With nothing typed the dialer shows South Korea.
		assertEquals("South Korea", text(a, R.id.tvdialconname));
		assertEquals(flag(a, "south_korea"), flag(a));

		// After the 002 prefix, 254 selects Kenya and the clock shows Seoul's time minus 6 hours.
		type(a, "002254201234567");
		assertEquals("Kenya", text(a, R.id.tvdialconname));
		assertEquals(flag(a, "kenya"), flag(a));
		phone.waitFor(() -> times(-6, 0).contains(text(a, R.id.tvdialtime)), 3);

		clear(a);
		// '+' stands for the international prefix, so 54 selects Argentina.
		type(a, "+541143215678");
		assertEquals("Argentina", text(a, R.id.tvdialconname));
		assertEquals(flag(a, "argentina"), flag(a));
		phone.waitFor(() -> times(-12, 0).contains(text(a, R.id.tvdialtime)), 3);

		// 003 and 007 carriers dial two more digits before the country code.
		clear(a);
		// Here "45" follows 003 and 91 is the country code that selects India, 3 hours 30 minutes
		// behind Seoul.
		type(a, "00345911123456789");
		assertEquals("India", text(a, R.id.tvdialconname));
		phone.waitFor(() -> times(-3, -30).contains(text(a, R.id.tvdialtime)), 3);

		// The longest code wins: 1684 is American Samoa, not the USA's 1.
		clear(a);
		type(a, "0011684");
		assertEquals("American Samoa", text(a, R.id.tvdialconname));
		clear(a);
		// 1212 is no longer code, so the USA's 1 wins here.
		type(a, "0011212");
		assertEquals("USA", text(a, R.id.tvdialconname));

		clear(a);
		// With just "8" after 002, the country shown is still South Korea, with Seoul's own time.
		type(a, "0028");
		assertEquals("South Korea", text(a, R.id.tvdialconname));
		assertEquals(flag(a, "south_korea"), flag(a));
		phone.waitFor(() -> times(0, 0).contains(text(a, R.id.tvdialtime)), 3);
	}

	ListView openList(Activity a) {
		a.findViewById(R.id.ibdialselectcon).performClick();
		// One second lets the slide from the dial screen to the list finish before the visibility
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llselectcontry).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lldialmain).getVisibility());
		return (ListView) a.findViewById(R.id.lvdialcontrylist);
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row anew from the adapter with no view to reuse and joins name and code,
			// for example "Kenya 254".
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tvdialrowcontryname)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvdialrownumber)).getText());
		}
		return names;
	}

	void pick(Activity a, ListView list, String row) {
		int position = rows(list).indexOf(row);
		assertTrue(row, position >= 0);
		// The item id passed is the position, so a listener reading either sees the same value.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lldialmain).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llselectcontry).getVisibility());
	}

	/** Types into the search field as a user does: a tap on it, then the text. */
	void search(Activity a, String query) {
		EditText field = (EditText) a.findViewById(R.id.etdialcountrysearch);
		touch(field, 50);
		field.setText(query);
		phone.idle();
	}

	Intent nextStarted() {
		return shadowOf(phone.application).getNextStartedActivity();
	}

	@Test
	public void countryListShowsFeaturedThenAllAndAPickSetsTheCallPrefix() {
		SmartDial a = dialer("en");
		ListView list = openList(a);
		List<String> rows = rows(list);
		assertEquals(List.of("USA 1", "Japan 81", "CHINA 86", "Philippines 63", "AUSTRALIA 61", "Thailand 66",
				"Vietnam 84"), rows.subList(0, 7));
		// Seven featured rows come first, followed by the 235 countries of the full list, so some
		// countries appear twice.
		assertEquals(7 + 235, rows.size());
		// The full list starts right after the featured block, with Afghanistan among its first
		// rows.
		assertTrue(rows.indexOf("Afghanistan 93") < 9);
		assertEquals("Zimbabwe 263", rows.get(rows.size() - 1));
		// The fast-scroll index jumps to the first country of a letter.
		assertTrue(list.isFastScrollEnabled());
		SectionIndexer index = (SectionIndexer) list.getAdapter();
		int k = java.util.Arrays.asList(index.getSections()).indexOf("k");
		// Sections are lowercase letters; the position for "k" is the first country starting with
		// K.
		assertEquals("Kazakhstan 7", rows.get(index.getPositionForSection(k)));

		// A pick made without touching the search field (the keyboard is hidden through the focus).
		pick(a, list, "Kenya 254");
		assertEquals("Kenya", text(a, R.id.tvdialconname));
		assertEquals(flag(a, "kenya"), flag(a));
		// A pick puts only the country code into the number field.
		assertEquals("254", text(a, R.id.tvdialnumber));
		phone.waitFor(() -> times(-6, 0).contains(text(a, R.id.tvdialtime)), 3);

		type(a, "201234567");
		assertEquals("Kenya", text(a, R.id.tvdialconname));
		a.findViewById(R.id.ibdialmakecall).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call takes the 002 prefix in front of the picked code and the typed digits.
		assertEquals("tel:002254201234567", call.getDataString());

		// A second pick, again without the search field.
		pick(a, openList(a), "Japan 81");
		assertEquals("Japan", text(a, R.id.tvdialconname));
		assertEquals("81", text(a, R.id.tvdialnumber));
	}

	@Test
	public void searchFindsCountriesByEnglishNameAndClearingRestoresTheList() {
		SmartDial a = dialer("en");
		ListView list = openList(a);
		search(a, "MAL");
		List<String> found = rows(list);
		// Matching is a case-insensitive substring search anywhere in the name, so "MAL" finds
		// Somalia and Guatemala as well as Mali.
		assertTrue(found.toString(), found.containsAll(List.of("Mali 223", "Malta 356", "Somalia 252", "Guatemala 502")));
		for (String row : found) {
			assertTrue(row, row.toLowerCase().contains("mal"));
		}
		search(a, "new zea");
		assertEquals(List.of("New Zealand 64"), rows(list));
		pick(a, list, "New Zealand 64");
		assertEquals("New Zealand", text(a, R.id.tvdialconname));

		search(a, "");
		// An empty query restores the full list with its featured block first.
		assertEquals(7 + 235, rows(list).size());
		assertEquals("USA 1", rows(list).get(0));
	}

	@Test
	@Config(qualifiers = "+ko")
	public void koreanListSearchesByInitialConsonants() {
		SmartDial a = dialer("ko");
		ListView list = openList(a);
		assertEquals(List.of("미국 1", "일본 81", "중국 86", "필리핀 63", "호주 61", "태국 66", "베트남 84"),
				rows(list).subList(0, 7));
		// Korean names can be searched by initial consonants: "ㅋㄴ" matches 케냐 and 캐나다 but not 일본.
		search(a, "ㅋㄴ");
		List<String> found = rows(list);
		assertTrue(found.toString(), found.containsAll(List.of("케냐 254", "캐나다 1")));
		assertTrue(found.toString(), !found.contains("일본 81"));
		// A query can mix an initial consonant with a full syllable; "ㅋ냐" leaves only 케냐.
		search(a, "ㅋ냐");
		assertEquals(List.of("케냐 254"), rows(list));
		pick(a, list, "케냐 254");
		assertEquals("케냐", text(a, R.id.tvdialconname));
		// The Korean screen keeps US AM/PM markers but writes the date with 월 and 일.
		phone.waitFor(() -> times(-6, 0, "h:mm  a M월 d일", Locale.US).contains(text(a, R.id.tvdialtime)), 3);
	}

	@Test
	public void localTimeTicksEverySecondAndSaysWhenAPlaceHasNone() {
		android.database.sqlite.SQLiteDatabase biz = DataBaseHelper2.getInstance(phone.application, "smartBiz.sqlite")
				.getDatabase();
		// Removes Kenya's row from the time zone table before the dialer opens, so Kenya has no
		// local time to show.
		biz.execSQL("delete from timezone where NATION = ?", new Object[] { "케냐" });
		SmartDial a = dialer("en");
		TextView time = (TextView) a.findViewById(R.id.tvdialtime);
		phone.waitFor(() -> times(0, 0).contains(time.getText().toString()), 3);
		// Blanking the clock and seeing it refilled shows it is redrawn on its own, not only when
		// the number changes.
		time.setText("");
		phone.waitFor(() -> time.getText().length() > 0, 3);

		type(a, "002254");
		assertEquals("Kenya", text(a, R.id.tvdialconname));
		// A country with no time zone row shows the NOT_SUPPORT text instead of a time.
		phone.waitFor(() -> a.getString(R.string.NOT_SUPPORT_MSG).equals(time.getText().toString()), 3);
		type(a, "0");
		clear(a);
		type(a, "+81");
		// Japan's time equals Seoul's, so an offset of 0 is expected after the clock recovers.
		phone.waitFor(() -> times(0, 0).contains(time.getText().toString()), 3);
	}

	@Test
	public void callAndNewContactTakeTheNumberIn002FormAndKoreaDomestic() {
		SmartDial a = dialer("en");
		a.findViewById(R.id.ibdialmakecall).performClick();
		a.findViewById(R.id.ibdialaddcontact).performClick();
		// With an empty number neither the call nor the new contact starts anything.
		assertNull(nextStarted());

		type(a, "+49301234567");
		a.findViewById(R.id.ibdialmakecall).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// '+' becomes the 002 prefix in both the call and the new contact, giving
		// "00249301234567".
		assertEquals("tel:00249301234567", call.getDataString());
		a.findViewById(R.id.ibdialaddcontact).performClick();
		Intent contact = nextStarted();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, contact.getType());
		assertEquals("00249301234567", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		// A Korean number is dialled at home, whatever carrier prefix was typed.
		clear(a);
		type(a, "+821012345678");
		assertEquals("South Korea", text(a, R.id.tvdialconname));
		a.findViewById(R.id.ibdialmakecall).performClick();
		// For Korea's code 82 the prefix and 82 are dropped and a leading 0 added: "+821012345678"
		// dials "01012345678".
		assertEquals("tel:01012345678", nextStarted().getDataString());
		a.findViewById(R.id.ibdialaddcontact).performClick();
		assertEquals("01012345678", nextStarted().getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void searchKeyboardHidesTheFooterAndBackLeavesListThenAsksToQuit() {
		SmartDial a = dialer("en");
		openList(a);
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		// The keyboard detector is taken as the last child of the content view; its callbacks are
		// called directly to simulate the keyboard.
		SoftKeyboardDectectorView detector = (SoftKeyboardDectectorView) content.getChildAt(content.getChildCount() - 1);
		View searchLayout = a.findViewById(R.id.rlsearchlayout);

		View footer = menu.findViewById(R.id.llfooter);

		detector.onShownSoftKeyboard();
		phone.idle();
		assertEquals(View.GONE, footer.getVisibility());
		// While the keyboard is shown MainMenu's footer is hidden and the search layout loses its
		// bottom margin; when hidden the footer returns and the margin is 63 dp.
		assertEquals(0, ((LinearLayout.LayoutParams) searchLayout.getLayoutParams()).bottomMargin);
		detector.onHiddenSoftKeyboard();
		phone.idle();
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, a.getResources().getDisplayMetrics()),
				((LinearLayout.LayoutParams) searchLayout.getLayoutParams()).bottomMargin);

		// The first Back leaves the country list for the dial screen; the next one asks whether to
		// quit.
		back(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lldialmain).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llselectcontry).getVisibility());
		back(a);
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.QUIT_MSG), shadowOf(quit).getMessage().toString());
		// The negative answer keeps the dialer; the positive one finishes it and destroys MainMenu
		// as well.
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertTrue(!a.isFinishing());
		back(a);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertTrue(a.isFinishing());
		assertTrue(menu.isDestroyed());
	}

	void back(Activity a) {
		// Sends both down and up, then advances one second so animations and the Back handling
		// finish.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aDialerOpenedAgainFindsTheCountryOfTheSameFirstDigits() {
		SmartDial first = dialer("en");
		type(first, "1");
		assertEquals("USA", text(first, R.id.tvdialconname));
		// Switching to the contacts tab destroys this dialer.
		menu.findViewById(R.id.ibcontactslist1).performClick();
		phone.idle();
		assertTrue(first.isDestroyed());

		SmartDial again = openDialer();
		// A new dialer starts again at South Korea and still resolves "1" to the USA.
		assertEquals("South Korea", text(again, R.id.tvdialconname));
		type(again, "1");
		assertEquals("USA", text(again, R.id.tvdialconname));
	}
}
