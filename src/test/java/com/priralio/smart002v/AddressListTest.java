/*
 * Drives the contacts tab end to end under Robolectric through a device.Phone object that holds
 * the application and a contacts store and can open, leave and reopen screens. Every test starts
 * from the @Before state: English localization, a stored user id, and five contacts whose numbers
 * mix 001, 003xx and 002 forms, one of them with only a local and a Korean number. Tests open
 * MainMenu, take the hosted screen from its LocalActivityManager, and read the screen back as
 * lists of text through the private helpers below.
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
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priralio.smart002v.notice.Notice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The contacts tab as MainMenu hosts it for a signed-up user with contacts abroad: the list (AddressList) and a contact's detail (AddressViewer). */
@RunWith(RobolectricTestRunner.class)
public class AddressListTest {
	private device.Phone phone;
	private Application app;
	private MainMenu menu;
	private AddressList list;
	/**
	 * Contact ids from phone.contacts.add, used to read back or edit a contact's stored numbers.
	 */
	private long amy, kim, jack;

	@Before
	public void signedUpWithContactsAbroad() {
		phone = new device.Phone();
		app = phone.application;
		// Localization "ok" with language "en" makes the English texts apply, such as "Quit the
		// app?" and the AUSTRALIA country name.
		app.getSharedPreferences("localization", 0).edit().putString("setting", "ok").putString("language", "en").commit();
		app.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").putInt("true", 0)
				.putInt("isfirstdownload", 1).commit();
		// numbers in several countries and carrier forms: 001/003xx/002 prefixes, the USA, Australia, China, Japan
		amy = phone.contacts.add("Amy Lee", "001-1-206-555-0100");
		// A work number already in 002 form, expected later to stay unchanged while Amy's 001
		// mobile is rewritten.
		phone.contacts.addNumber(amy, Phone.TYPE_WORK, "00261 2 9876 5432");
		// The 00345 form with 86 is expected rewritten to 002861012345678, making Kim the China
		// row.
		kim = phone.contacts.add("김민수", "00345-86-10-1234-5678");
		phone.contacts.addNumber(kim, Phone.TYPE_HOME, "002-81-3-1234-5678");
		jack = phone.contacts.add("Jack Brown", "001 61 2 9876 5432");
		// The only contact with just a Japanese number, so 강지원 is the row expected with the
		// japan_48 flag.
		phone.contacts.add("강지원", "00281-6-5555-0101");
		// a local number and a Korean one through 002: not abroad
		phone.contacts.add("나영희", "010-5555-0199", "00282-2-555-0101");
	}

	@After
	public void quit() {
		phone.quit();
	}

	@Test
	public void theMapsListButtonShowsContactsAbroadInTheir002FormAndTheMapButtonGoesBack() {
		menu = (MainMenu) phone.open(new Intent(app, MainMenu.class));
		// With no phoneview preference stored, MainMenu's first hosted screen is the map list.
		MapListView map = (MapListView) menu.getLocalActivityManager().getCurrentActivity();
		phone.waitFor(() -> map.findViewById(R.id.llcalllisttoggle).getVisibility() == View.VISIBLE, 20);
		map.findViewById(R.id.ibcalllisttoggle).performClick();
		phone.idle();
		list = (AddressList) menu.getLocalActivityManager().getCurrentActivity();
		waitForRows();

		// Latin names sort before Hangul, and the footer counts only contacts with a number
		// abroad, so 나영희 is absent and the count is 4.
		assertEquals("[Amy Lee, Jack Brown, 강지원, 김민수, 4 contacts]", rows().toString());
		// Flags follow row order and each contact's first number: 1 for Amy, 61 for Jack, 81 for
		// 강지원 and 86 for Kim, whose second number is Japanese.
		assertEquals("usa_48", flag(0));
		assertEquals("australia_48", flag(1));
		assertEquals("japan_48", flag(2));
		assertEquals("china_48", flag(3));
		// the numbers not yet in the 002 form are written back to the address book in it
		assertEquals("[00212065550100, 00261 2 9876 5432]", phone.contacts.numbers(amy).toString());
		// Rewriting drops separators and puts 002 in place of the prefix, so 001-1-206-555-0100
		// becomes 00212065550100; numbers already starting with 002 keep their dashes and spaces.
		assertEquals("[002861012345678, 002-81-3-1234-5678]", phone.contacts.numbers(kim).toString());
		assertEquals("[00261298765432]", phone.contacts.numbers(jack).toString());

		list.findViewById(R.id.ibtogglemapview).performClick();
		phone.idle();
		// Going back to the map stores phoneview 0, where start() stores 1 to open on the list.
		assertEquals(0, app.getSharedPreferences("state", 0).getInt("phoneview", -1));
		assertEquals("maplistview", menu.getLocalActivityManager().getCurrentId());
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MapListView);
		// Switching to the map destroys the list screen rather than keeping it paused.
		assertTrue(list.isDestroyed());
	}

	@Test
	public void searchMatchesPartsOfNamesAndBareKoreanInitialsMatchTheirSyllables() {
		start();
		assertEquals("[Amy Lee, 1 contacts]", search("Lee"));
		// A bare initial matches any syllable starting with it: ㄱ hits both 강 and 김.
		assertEquals("[강지원, 김민수, 2 contacts]", search("ㄱ"));
		// Full syllables and initials can be mixed and are matched in order, so ㄱㅁ and 민ㅅ find 김민수
		// while ㅁㄱ finds nobody.
		assertEquals("[김민수, 1 contacts]", search("ㄱㅁ"));
		assertEquals("[김민수, 1 contacts]", search("민ㅅ"));
		assertEquals("[0 contacts]", search("ㅁㄱ"));
		// a listed contact only: the Korean number does not count as abroad
		assertEquals("[0 contacts]", search("ㄴ"));
		// An empty query brings back the full list.
		assertEquals("[Amy Lee, Jack Brown, 강지원, 김민수, 4 contacts]", search(""));
	}

	@Test
	public void writingANumberInThe002FormKeepsTheContactsOtherNumbersOfTheSameType() {
		// Tom has two mobile numbers; only the 001 one is rewritten, so the write-back must change
		// that one number and leave the other of the same type.
		long tom = phone.contacts.add("Tom White", "001-1-212-555-0100", "0021 415 555 0199");
		start();
		assertEquals("[00212125550100, 0021 415 555 0199]", phone.contacts.numbers(tom).toString());
	}

	@Test
	public void theCountBelowTheContactsChosenWithTheKeypadOpensNothing() {
		start();
		// a keypad's centre key clicks the selected row; a touch lands on the row's decoy button
		contacts().performItemClick(row(4), 4, 4);
		phone.idle();
		// Position 4 is the footer, not a contact, so nothing is started and the list stays as it
		// was.
		assertNull(phone.nextIntent());
		assertEquals("[Amy Lee, Jack Brown, 강지원, 김민수, 4 contacts]", rows().toString());
	}

	@Test
	public void aLongListLeftAndReopenedWhileItLoadsListsEachNumberOnce() {
		// a hundred more contacts abroad, their numbers still in the 001 form
		for (int i = 100; i < 200; i++) {
			// The last is 001-1-206-555-1199, which the call at the end must dial as
			// 00212065551199.
			phone.contacts.add("Zoe " + i, "001-1-206-555-1" + i);
		}
		app.getSharedPreferences("state", 0).edit().putInt("phoneview", 1).commit();
		// the app's database answers only once the user has left and come back (a slow phone)
		synchronized (DataBaseHelper2.class) {
			// Holding the class lock blocks DataBaseHelper2.getInstance, which is static
			// synchronized, so the list is opened, left and reopened before any of its database
			// calls can go ahead.
			menu = (MainMenu) phone.open(new Intent(app, MainMenu.class));
			list = (AddressList) menu.getLocalActivityManager().getCurrentActivity();
			phone.home();
			phone.reopen();
		}
		// A single Zoe 199 row after both loads finish shows that no number was listed twice.
		phone.waitFor(() -> search("Zoe 199").equals("[Zoe 199, 1 contacts]"), 60);
		row(0).findViewById(R.id.ibrowcall).performClick();
		assertEquals("tel:00212065551199", call().getDataString());
	}

	@Test
	public void addOpensTheContactEditorAndTheListShowsTheNewContactOnReturn() {
		start();
		// Add shows a toast first and then starts the system's contact insert screen.
		list.findViewById(R.id.ibaddcont).performClick();
		assertEquals(app.getString(R.string.INTERNATIONAL_PHONE_NUMBER_ONLY), ShadowToast.getTextOfLatestToast());
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, editor.getAction());
		assertEquals("vnd.android.cursor.dir/contact", editor.getType());

		// the editor covers the app while the user adds a contact
		phone.home();
		// Chen Wei is added while the app is away and must appear after reopening, sorted between
		// Amy and Jack.
		phone.contacts.add("Chen Wei", "00700 86 21 5555 0101");
		phone.reopen();
		// Six children: five contact rows and the footer.
		phone.waitFor(() -> rows().size() == 6, 10);
		assertEquals("[Amy Lee, Chen Wei, Jack Brown, 강지원, 김민수, 5 contacts]", rows().toString());
	}

	@Test
	public void backAsksBeforeQuitting() {
		start();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(device.Phone.texts(alert()).containsAll(Arrays.asList("Smart 002", "Quit the app?", "Quit", "Cancel")));
		// The negative button dismisses the question and keeps the list running.
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(list.isFinishing());
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		// Quitting from the list also destroys the hosting MainMenu.
		assertTrue(menu.isDestroyed());
	}

	@Test
	public void aRowCallsItsOneNumberOrTheOneChosenFromItsNumbersWithTypes() {
		start();
		row(1).findViewById(R.id.ibrowcall).performClick();
		// Jack has one number, so the call starts at once with no chooser.
		assertEquals("tel:00261298765432", call().getDataString());

		row(3).findViewById(R.id.ibrowcall).performClick();
		phone.idle();
		// The chooser lists each number in its rewritten form, then its type; Kim's home number
		// shows without dashes although the stored form keeps them.
		assertEquals(Arrays.asList("Choose a number", "002861012345678", "Mobile", "00281312345678", "Home"),
				device.Phone.texts(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().cancel();

		row(0).findViewById(R.id.ibrowcall).performClick();
		phone.idle();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Choose a number", "00212065550100", "Mobile", "00261298765432", "Work"),
				device.Phone.texts(chooser));
		choose(chooser, 1);
		assertEquals("tel:00261298765432", call().getDataString());
		// Choosing a number closes the chooser as well as placing the call.
		assertFalse(chooser.isShowing());
		// a call chosen this way also turns the tab to the map
		phone.idle();
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MapListView);
	}

	@Test
	public void aRowMessagesItsChosenNumberOnTheMessageTab() {
		start();
		row(0).findViewById(R.id.ibrowmessage).performClick();
		phone.idle();
		choose(ShadowDialog.getLatestDialog(), 0);
		// The message goes out as a broadcast for MainMenu carrying the number and the type "1".
		Intent message = lastBroadcast(MainMenu.ACTION_MSG);
		assertEquals("00212065550100", message.getStringExtra("phonenumber"));
		assertEquals("1", message.getStringExtra("type"));
		// one number: at once
		row(1).findViewById(R.id.ibrowmessage).performClick();
		assertEquals("00261298765432", lastBroadcast(MainMenu.ACTION_MSG).getStringExtra("phonenumber"));

		// MainMenu opens the message tab with the first; the second finds the tab open
		phone.idle();
		assertEquals("00212065550100", messageTab().getIntent().getStringExtra("phonenumber"));
		// The message tab shows the contact's name, not the number, as the recipient.
		assertEquals("Amy Lee", messageTo());
		assertTrue(menu.findViewById(R.id.ibmessage).isSelected());
		assertEquals("smartmsg", menu.getTabHost().getCurrentTabTag());
	}

	@Test
	public void asTheFirstScreenAfterAStartTheListOffersTheUpdateThenTheNotice() {
		// appStart true = 1 marks a fresh start; the list resets it to 0, so the update offer
		// appears once per start.
		app.getSharedPreferences("appStart", 0).edit().putInt("true", 1).commit();
		start();
		phone.waitFor(() -> alert() != null && alert().isShowing(), 10);
		assertTrue(device.Phone.texts(alert()).contains(app.getString(R.string.OPTIONAL_UPDATE_ANNOUNCE_MSG)));
		assertEquals(0, app.getSharedPreferences("appStart", 0).getInt("true", -1));
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		// Declining the update leads on to the Notice screen.
		assertTrue(phone.next(10) instanceof Notice);
	}

	@Test
	public void aRowOpensTheContactWithPhotoFlagNumbersAndTheTickingTimeOfTheCityItsNumberTells() {
		// A solid red 100x100 photo lets any pixel, here (10, 10), prove the photo was shown.
		phone.contacts.setPhoto(amy, solid(Color.RED));
		start();
		AddressViewer viewer = open(0);
		assertEquals("Amy Lee", text(viewer, R.id.tvfriendnameviewer));
		Bitmap photo = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.ivphotoviewer)).getDrawable()).getBitmap();
		assertEquals(Color.RED, photo.getPixel(10, 10));
		assertEquals("usa_48", name(viewer.findViewById(R.id.ivflagviewer).getBackground()));
		assertEquals("[Mobile, 00212065550100, Work, 00261298765432]", numbers(viewer).toString());
		// The city comes from Amy's first number, whose area code is 206 in the USA.
		assertEquals("USA 시애틀(Seattle)", text(viewer, R.id.ibtimepicker));
		// Seattle's clock is expected 16 hours behind Seoul time.
		assertLocalTime(viewer, -16);
	}

	@Test
	public void aCityChosenInTheUsaOrAustraliaIsKeptForTheContactAndSetsItsClock() {
		start();
		AddressViewer viewer = open(0);
		viewer.findViewById(R.id.ibtimepicker).performClick();
		AlertDialog cities = alert();
		// The USA offers 13 cities; item 2 is New York, expected 13 hours behind Seoul.
		assertEquals(13, shadowOf(cities).getItems().length);
		shadowOf(cities).clickOnItem(2);
		press(cities, DialogInterface.BUTTON_POSITIVE);
		assertEquals("USA 뉴욕(Newyork)", text(viewer, R.id.ibtimepicker));
		assertLocalTime(viewer, -13);
		viewer.onBackPressed();
		phone.idle();
		// Reopening from the list shows New York again, so the choice is stored per contact.
		viewer = open(0);
		assertEquals("USA 뉴욕(Newyork)", text(viewer, R.id.ibtimepicker));
		assertLocalTime(viewer, -13);
		viewer.onBackPressed();
		phone.idle();

		// Australia, named AUSTRALIA in the English country data
		viewer = open(1);
		assertEquals("AUSTRALIA Sydney", text(viewer, R.id.ibtimepicker));
		viewer.findViewById(R.id.ibtimepicker).performClick();
		cities = alert();
		assertEquals("[Standard time, 캔버라(Canberra), Sydney, 브리즈번(Brisbane), 멜버른(Melbourne), 골드코스트(Gold Coast), 퍼스(Perth)]",
				Arrays.asList(shadowOf(cities).getItems()).toString());
		// Item 0 is the standard time entry; item 6 is Perth, one hour behind Seoul.
		shadowOf(cities).clickOnItem(6);
		press(cities, DialogInterface.BUTTON_POSITIVE);
		assertEquals("AUSTRALIA 퍼스(Perth)", text(viewer, R.id.ibtimepicker));
		assertLocalTime(viewer, -1);
	}

	@Test
	public void aContactWhoseNumbersAbroadAreEditedAwayShowsNoCountryAndItsButtonsDoNothing() {
		start();
		AddressViewer viewer = open(0);
		viewer.findViewById(R.id.ibtimepicker).performClick();
		shadowOf(alert()).clickOnItem(2);
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		viewer.findViewById(R.id.ibeditcontact).performClick();
		assertEquals(Intent.ACTION_EDIT, shadowOf(app).getNextStartedActivity().getAction());
		// in the editor the user makes both of Amy's numbers local ones
		phone.home();
		ContentValues local = new ContentValues();
		local.put(Phone.NUMBER, "010-5555-0123");
		// Every phone row of Amy becomes one local number, so none of hers is abroad any more.
		app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, local, Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(amy) });
		phone.reopen();
		// The viewer that stayed open refreshes on reopen and lists no numbers.
		assertEquals("[]", numbers(viewer).toString());
		viewer.findViewById(R.id.ibmakecall).performClick();
		viewer.findViewById(R.id.ibmakemessage).performClick();
		phone.idle();
		// With no number, call and message start nothing and the viewer stays open.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(viewer.isFinishing());

		// back on the list, her row tapped before the list has reloaded opens her again
		viewer.onBackPressed();
		phone.idle();
		// The viewer is started directly with her contact id as rowID.
		viewer = (AddressViewer) phone.open(new Intent(app, AddressViewer.class).putExtra("rowID", (int) amy));
		assertEquals("Amy Lee", text(viewer, R.id.tvfriendnameviewer));
		assertEquals("[]", numbers(viewer).toString());
		// Without a country the city button is empty and the clock shows the no-support message
		// instead of a time.
		assertEquals("", text(viewer, R.id.ibtimepicker));
		TextView clock = viewer.findViewById(R.id.tvtimeviewer);
		phone.waitFor(() -> clock.getText().length() > 0, 3);
		assertEquals(app.getString(R.string.LOCAL_NO_SUPPORT_MSG), clock.getText().toString());
	}

	@Test
	public void theDetailCallsOrMessagesAChosenNumberAndOpensTheContactEditor() {
		start();
		AddressViewer viewer = open(0);
		viewer.findViewById(R.id.ibeditcontact).performClick();
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The editor is aimed at the contact's own URI, built from its id.
		assertEquals("content://com.android.contacts/contacts/" + amy, edit.getDataString());

		ListView numbers = viewer.findViewById(R.id.lvadviewphonelist);
		// Tapping a number asks first, with the number as the dialog's first text; the positive
		// button calls it.
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		assertEquals("00261298765432", device.Phone.texts(alert()).get(0));
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:00261298765432", call().getDataString());

		viewer.findViewById(R.id.ibmakecall).performClick();
		phone.idle();
		assertEquals(Arrays.asList("Choose a number to call", "00212065550100", "Mobile", "00261298765432", "Work"),
				device.Phone.texts(ShadowDialog.getLatestDialog()));
		choose(ShadowDialog.getLatestDialog(), 0);
		assertEquals("tel:00212065550100", call().getDataString());

		viewer.findViewById(R.id.ibmakemessage).performClick();
		phone.idle();
		assertEquals("Choose a number to message", device.Phone.texts(ShadowDialog.getLatestDialog()).get(0));
		choose(ShadowDialog.getLatestDialog(), 1);
		assertEquals("00261298765432", lastBroadcast(MainMenu.ACTION_MSG).getStringExtra("phonenumber"));
		// Messaging finishes the viewer so that the message tab can take over.
		assertTrue(viewer.isFinishing());
		phone.idle();
		assertEquals("Amy Lee", messageTo());
		assertEquals("00261298765432", menu.phoneNumber);
		assertEquals("smartmsg", menu.getTabHost().getCurrentTabTag());
	}

	/** The contact list as the first screen of MainMenu (the contacts button's choice is the list). */
	private void start() {
		// phoneview 1 makes MainMenu open on the contact list instead of the map.
		app.getSharedPreferences("state", 0).edit().putInt("phoneview", 1).commit();
		menu = (MainMenu) phone.open(new Intent(app, MainMenu.class));
		list = (AddressList) menu.getLocalActivityManager().getCurrentActivity();
		waitForRows();
	}

	private void waitForRows() {
		// Rows load in the background; an empty list of children means they have not arrived yet.
		phone.waitFor(() -> !rows().isEmpty(), 10);
	}

	private ListView contacts() {
		return list.findViewById(R.id.lvcontactlist);
	}

	/** What the list shows: each contact's name, then the footer's count. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		// Only attached children are read, so rows scrolled off screen are left out; the long list
		// is therefore searched down first.
		for (int i = 0; i < contacts().getChildCount(); i++) {
			rows.addAll(device.Phone.texts(contacts().getChildAt(i)));
		}
		return rows;
	}

	private View row(int i) {
		return contacts().getChildAt(i);
	}

	private String flag(int i) {
		return name(row(i).findViewById(R.id.ivrowflag).getBackground());
	}

	private String search(String text) {
		((EditText) list.findViewById(R.id.etsearchtext)).setText(text);
		phone.idle();
		return rows().toString();
	}

	/** Taps one of the numbers a chooser dialog lists. */
	private void choose(Dialog chooser, int i) {
		ListView numbers = chooser.findViewById(R.id.lvselectphonenumber);
		// The position doubles as the id when clicking the chosen child.
		numbers.performItemClick(numbers.getChildAt(i), i, i);
	}

	private AddressViewer open(int i) {
		contacts().performItemClick(row(i), i, i);
		return (AddressViewer) phone.next(5);
	}

	private static String text(AddressViewer viewer, int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	/** The numbers the detail lists, each after its type. */
	private static List<String> numbers(AddressViewer viewer) {
		return device.Phone.texts(viewer.findViewById(R.id.lvadviewphonelist));
	}

	/** The clock shows the time in Seoul moved by the city's offset, and goes on. */
	private void assertLocalTime(AddressViewer viewer, int hours) {
		TextView clock = viewer.findViewById(R.id.tvtimeviewer);
		// Clearing the text first makes the wait catch the viewer's next tick rather than the old
		// text.
		clock.setText("");
		// The minute can turn during the wait, so the expected time is taken both before and after
		// and either one passes.
		String before = localTime(hours);
		phone.waitFor(() -> clock.getText().length() > 0, 3);
		String after = localTime(hours);
		String shown = clock.getText().toString();
		assertTrue(shown, shown.equals(before) || shown.equals(after));
	}

	private static String localTime(int hours) {
		// Seoul time shifted by the given hours, in the viewer's format with a US AM/PM marker.
		return "Local time : " + ZonedDateTime.now(ZoneId.of("Asia/Seoul")).plusHours(hours)
				.format(DateTimeFormatter.ofPattern("yyyy.M.d h:mm a", Locale.US));
	}

	private String name(Drawable drawable) {
		// Robolectric records which resource a drawable was created from; its entry name, such as
		// usa_48, identifies the flag.
		return app.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	private static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private MessageMainActivity messageTab() {
		// Valid only while the message tab is the hosted screen; otherwise the cast throws.
		return (MessageMainActivity) menu.getLocalActivityManager().getCurrentActivity();
	}

	/** The recipient the message tab shows. */
	private String messageTo() {
		return ((TextView) messageTab().findViewById(R.id.number)).getText().toString();
	}

	private Intent call() {
		Intent call = shadowOf(app).getNextStartedActivity();
		// Exactly one activity may have been started, and it must be a call.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
		return call;
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Searches from the newest broadcast back, so the latest one with that action is returned.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}

	private static AlertDialog alert() {
		// The most recent alert dialog, which may already have been dismissed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		phone.idle();
	}
}
