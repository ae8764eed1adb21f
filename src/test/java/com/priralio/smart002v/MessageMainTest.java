/*
 * Drives the message tab that MainMenu hosts, under Robolectric on a simulated phone, covering
 * composing with an 80-byte limit, choosing recipients from contacts or by typed 002 numbers,
 * sending through the SMS gateway, the phrase list and the message box. Each test starts from a
 * fresh phone seeded with three contacts abroad. Most tests open the tab through signedUp, which
 * stores a registration and opens MainMenu, while the two send tests sign up through the app so
 * the sender's line number is real. The helpers share the phone, app, menu and message fields and
 * idle the main looper after each tap, so posted work and started screens settle before the next
 * assertion. Results are read back from views, toasts, dialogs, two SQLite stores and the
 * gateway's outbox.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static device.Phone.texts;
import static device.Phone.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatro.android.SoftKeyboardDectectorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.TelephonyShadow;

/** The message tab as MainMenu hosts it: writing, recipients, sending through the SMS gateway, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MessageMainTest {
	/**
	 * Millisecond spans used to backdate box rows: HOUR is 3,600,000 and DAY 86,400,000.
	 */
	private static final long HOUR = 60 * 60 * 1000L, DAY = 24 * HOUR;
	/**
	 * Recipient numbers in the 002-prefixed form the app shows. The tests expect the contacts'
	 * dashed 001 numbers to appear this way, e.g. Amy's 001-1-206-555-0100 as 00212065550100,
	 * while Chen's is stored as is.
	 */
	private static final String YUKI = "00281312345678", CHEN = "002861012345678", AMY = "00212065550100";
	private device.Phone phone;
	private Application app;
	private MainMenu menu;
	/**
	 * The tab's activity, as hosted in menu's LocalActivityManager. openTab reassigns it, because
	 * leaving the tab destroys the old one.
	 */
	private MessageMainActivity message;
	/**
	 * Yuki's contact id, kept so one test can rewrite her number in the address book.
	 */
	private long yuki;

	/**
	 * Runs before each test: the localization preference is marked as set with English, and the
	 * address book gets three contacts. Only Amy has two numbers, mobile then work.
	 */
	@Before
	public void contactsAbroad() {
		phone = new device.Phone();
		app = phone.application;
		// commit writes synchronously, so the value is stored before any activity reads it.
		app.getSharedPreferences("localization", 0).edit().putString("setting", "ok").putString("language", "en").commit();
		yuki = phone.contacts.add("Yuki Sato", "001-81-3-1234-5678");
		phone.contacts.add("Chen Wei", CHEN);
		long amy = phone.contacts.add("Amy Lee", "001-1-206-555-0100");
		// The work number, which the viewer lists second as 00261298765432 and which the call and
		// recipient steps of the contact test choose.
		phone.contacts.addNumber(amy, Phone.TYPE_WORK, "00261 2 9876 5432");
	}

	/**
	 * TelephonyShadow.reset puts back the static telephony values the send tests change, such as
	 * deviceId and lineNumber, so they cannot carry into the next test.
	 */
	@After
	public void quit() {
		phone.quit();
		TelephonyShadow.reset();
	}

	/**
	 * Tapping the text swaps in an editor and hides the footer. The counter counts KSC5601 bytes,
	 * an append that would pass 80 is refused as a whole, and hiding the keyboard copies the text
	 * back.
	 */
	@Test
	public void tappingTheTextOpensTheEditorThatCountsUpTo80BytesAndHidingTheKeyboardShowsTheText() {
		signedUp();
		assertEquals(string(R.string.CHOOSE_RECIEVER_MSG), text(R.id.number));
		assertEquals("0/80", text(R.id.countText));
		message.findViewById(R.id.content).performClick();
		phone.idle();
		assertEquals(View.VISIBLE, message.findViewById(R.id.dummyEdit).getVisibility());
		assertEquals(View.GONE, message.findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.llfooter).getVisibility());

		// KSC5601: two bytes a Korean letter, one an ASCII one
		EditText editor = message.findViewById(R.id.dummyEdit);
		// Two Korean letters at two bytes, one space and five ASCII letters: 2*2 + 1 + 5 = 10
		// bytes.
		editor.setText("안녕 Hello");
		assertEquals("10/80", text(R.id.countText2));
		// Thirty-six more Korean letters would make 10 + 72 = 82 bytes, so the whole append is
		// dropped and the editor keeps its old text.
		editor.getText().append("가".repeat(36));
		assertEquals("안녕 Hello", editor.getText().toString());
		assertEquals(string(R.string.alert80), ShadowToast.getTextOfLatestToast());
		// Thirty-five letters make 10 + 70 = 80, exactly the limit, which is accepted.
		editor.getText().append("가".repeat(35));
		assertEquals("80/80", text(R.id.countText2));

		// Called directly because, under Robolectric, the keyboard never resizes the window, so
		// the detector would never fire on its own.
		keyboard().onHiddenSoftKeyboard();
		phone.idle();
		assertEquals("안녕 Hello" + "가".repeat(35), text(R.id.content));
		assertEquals(View.VISIBLE, message.findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, editor.getVisibility());
		assertEquals("80/80", text(R.id.countText));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.llfooter).getVisibility());
	}

	/**
	 * Landscape shows a full-screen editor without the footer, and the text typed there survives
	 * the turn back to portrait.
	 */
	@Test
	public void turnedToLandscapeTheEditorFillsTheScreenAndBackInPortraitTheTextIsKept() {
		signedUp();
		rotate("+land");
		View landscape = message.findViewById(R.id.landscape);
		assertEquals(View.VISIBLE, landscape.getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.llfooter).getVisibility());
		((EditText) message.findViewById(R.id.dummyEdit)).setText("Hello from Seoul");
		assertEquals("Hello from Seoul", text(R.id.landscapeText));
		// The landscape layer must match the decor view exactly in both width and height.
		View screen = menu.getWindow().getDecorView();
		assertEquals(screen.getWidth(), landscape.getWidth());
		assertEquals(screen.getHeight(), landscape.getHeight());

		rotate("+port");
		// INVISIBLE, not GONE: the layer keeps its place and is merely hidden.
		assertEquals(View.INVISIBLE, landscape.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.llfooter).getVisibility());
		assertEquals("Hello from Seoul", text(R.id.content));
	}

	/**
	 * A contact chosen from the list comes back as the recipient. Its viewer shows the numbers
	 * rewritten to 002 form, a city clock that can be changed, and a call to either number.
	 */
	@Test
	public void aContactPickedFromTheListWithItsNumberAndCityComesBackAsRecipient() {
		signedUp();
		tapText(message, R.string.CHOOSE_FROM_CONTACTS_MSG);
		MessageAddressListActivity list = (MessageAddressListActivity) phone.next(5);
		ListView contacts = list.findViewById(R.id.lvcontactlist);
		phone.waitFor(() -> contacts.getChildCount() > 0, 10);
		// Rows are sorted by name and followed by the count, so child 0 is Amy Lee.
		assertEquals("[Amy Lee, Chen Wei, Yuki Sato, 3 contacts]", texts(contacts).toString());

		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		MessageAddressViewerActivity viewer = (MessageAddressViewerActivity) phone.next(5);
		assertEquals("Amy Lee", text(viewer, R.id.tvfriendnameviewer));
		ListView numbers = viewer.findViewById(R.id.lvadviewphonelist);
		assertEquals("[Mobile, 00212065550100, Work, 00261298765432]", texts(numbers).toString());
		assertEquals("USA 시애틀(Seattle)", text(viewer, R.id.ibtimepicker));
		// The default city for her number is Seattle, whose clock assertLocalTime expects at Seoul
		// time minus 16 hours.
		assertLocalTime(viewer, -16);
		viewer.findViewById(R.id.ibtimepicker).performClick();
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the city dialog is New York. The choice only applies once the positive button
		// is pressed.
		shadowOf(cities).clickOnItem(2);
		cities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertEquals("USA 뉴욕(Newyork)", text(viewer, R.id.ibtimepicker));
		assertLocalTime(viewer, -13);
		// after Home and back the clock goes on
		phone.home();
		// After Home and reopen, assertLocalTime clears the clock first, so only a fresh update
		// can pass.
		phone.reopen();
		assertLocalTime(viewer, -13);
		// a call to the number picked of her two
		viewer.findViewById(R.id.ibmakecall).performClick();
		phone.idle();
		ListView choice = ShadowDialog.getLatestDialog().findViewById(R.id.lvselectphonenumber);
		// Row 1 of the number choice is the work number, which the call intent then dials.
		choice.performItemClick(choice.getChildAt(1), 1, 1);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:00261298765432", call.getAction() + " " + call.getDataString());

		// Choosing her work number as the recipient finishes the viewer and then the list, each
		// handing its result back.
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		returns(viewer, list);
		returns(list, message);
		assertEquals("Amy Lee", text(R.id.number));
		// her number in Australia
		message.findViewById(R.id.number).performClick();
		// One Australian flag shows that the work number, not the mobile one, became the
		// recipient.
		assertEquals(Arrays.asList("australia_48"), flags(((MessageDeleteNumberActivity) phone.next(5)).getListView()));
	}

	/**
	 * A contact whose only number becomes Korean while the app is in the background opens with no
	 * numbers listed. The local time shows as unsupported, and the call and message buttons start
	 * nothing.
	 */
	@Test
	public void aListedContactWhoseNumberAbroadWasChangedMeanwhileOpensWithoutNumbersAndNothingToCallOrMessage() {
		signedUp();
		tapText(message, R.string.CHOOSE_FROM_CONTACTS_MSG);
		MessageAddressListActivity list = (MessageAddressListActivity) phone.next(5);
		ListView contacts = list.findViewById(R.id.lvcontactlist);
		phone.waitFor(() -> contacts.getChildCount() > 0, 10);
		// away from the app, Yuki's number becomes a Korean one in the address book
		phone.home();
		ContentValues korean = new ContentValues();
		korean.put(Phone.NUMBER, "010-1234-5678");
		// The update targets the Data rows whose contact id is Yuki's, replacing her number with a
		// Korean one.
		app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, korean, Phone.CONTACT_ID + " = " + yuki, null);
		phone.reopen();

		// Child 2 is Yuki Sato, after Amy Lee and Chen Wei.
		contacts.performItemClick(contacts.getChildAt(2), 2, 2);
		MessageAddressViewerActivity viewer = (MessageAddressViewerActivity) phone.next(5);
		assertEquals("Yuki Sato", text(viewer, R.id.tvfriendnameviewer));
		assertEquals("[]", texts(viewer.findViewById(R.id.lvadviewphonelist)).toString());
		phone.waitFor(() -> text(viewer, R.id.tvtimeviewer).equals(string(R.string.LOCAL_NO_SUPPORT_MSG)), 3);
		viewer.findViewById(R.id.ibmakecall).performClick();
		viewer.findViewById(R.id.ibmakemessage).performClick();
		phone.idle();
		// Neither button started an activity, and the viewer stays open.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(viewer.isFinishing());
	}

	/**
	 * The typed field always keeps its 002 prefix and suggests matching contacts. A number already
	 * listed, or a Korean one, is refused with a toast, and Enter submits like OK.
	 */
	@Test
	public void aTypedNumberKeeps002IsSuggestedFromTheContactsAndRepeatedOrKoreanNumbersAreRefused() {
		signedUp();
		tapText(message, R.string.DIRECT_INSERT_NUM_MSG);
		MessageAddPhoneNumber typing = (MessageAddPhoneNumber) phone.next(5);
		AutoCompleteTextView field = typing.findViewById(R.id.phoneNumber);
		phone.waitFor(() -> field.getAdapter() != null, 5);
		assertEquals("002", field.getText().toString());
		// Removing the final 2 puts 002 back and shows a toast.
		field.getText().delete(2, 3);
		assertEquals("002", field.getText().toString());
		assertEquals("002로만 메시지 전송이 가능합니다", ShadowToast.getTextOfLatestToast());
		// Inserting before the prefix is undone too.
		field.getText().insert(0, "8");
		assertEquals("002", field.getText().toString());

		// the screen the user types on has the window's focus, which the host does not give it
		((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
		field.requestFocus();
		// 00281 is the start of YUKI, so the filter should match only her.
		field.getText().append("81");
		phone.waitFor(() -> field.isPopupShowing(), 5);
		// mPopup is the framework's private popup field, read by reflection because no public
		// getter exposes the suggestion list.
		ListView suggestions = ReflectionHelpers.<ListPopupWindow>getField(field, "mPopup").getListView();
		assertEquals(1, suggestions.getCount());
		View suggestion = row(suggestions, 0);
		assertEquals("[" + YUKI + ", Yuki Sato]", texts(suggestion).toString());
		suggestions.performItemClick(suggestion, 0, 0);
		returns(typing, message);
		assertEquals("Yuki Sato", text(R.id.number));

		add(YUKI);
		assertEquals(string(R.string.alertExisted), ShadowToast.getTextOfLatestToast());
		// The assertions show 82 after 002 is refused as a Korean number, and the recipient label
		// does not change.
		add("00282212345678");
		assertEquals(string(R.string.alertKoreanNumber), ShadowToast.getTextOfLatestToast());
		assertEquals("Yuki Sato", text(R.id.number));
		tapText(message, R.string.DIRECT_INSERT_NUM_MSG);
		typing = (MessageAddPhoneNumber) phone.next(5);
		AutoCompleteTextView other = typing.findViewById(R.id.phoneNumber);
		phone.waitFor(() -> other.getAdapter() != null, 5);
		// substring(3) because the field already holds 002.
		other.getText().append(CHEN.substring(3));
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		returns(typing, message);
		// The label names the first recipient and counts the rest: one more gives "(+1)".
		assertEquals("Yuki Sato (+1)", text(R.id.number));
	}

	/**
	 * The recipients screen lists each number with its name, country flag and Delete button in the
	 * order added. New numbers can be added there, repeats are refused, and the tab's label
	 * reflects the final list.
	 */
	@Test
	public void theRecipientsShowWithFlagsAndNamesAndAreDeletedOrAddedThere() {
		signedUp();
		// nobody yet: the label asks for a number
		message.findViewById(R.id.number).performClick();
		// With no recipient yet, tapping the label goes straight to number entry, which typeNumber
		// then fills in.
		phone.idle();
		typeNumber(message, YUKI);
		add(CHEN);
		add(AMY);
		assertEquals("Yuki Sato (+2)", text(R.id.number));

		message.findViewById(R.id.number).performClick();
		MessageDeleteNumberActivity recipients = (MessageDeleteNumberActivity) phone.next(5);
		ListView rows = recipients.getListView();
		assertEquals("[Yuki Sato, Delete, Chen Wei, Delete, Amy Lee, Delete]", texts(rows).toString());
		assertEquals(Arrays.asList("japan_48", "china_48", "usa_48"), flags(rows));
		// Child 1 is Chen Wei, so Yuki and Amy remain.
		rows.getChildAt(1).findViewById(R.id.deleteButton).performClick();
		phone.idle();
		assertEquals("[Yuki Sato, Delete, Amy Lee, Delete]", texts(rows).toString());

		tapText(recipients, R.string.HOW_TO_ADD_RECIEVER_MSG);
		AlertDialog how = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList(string(R.string.CHOOSE_FROM_CONTACTS_MSG), string(R.string.DIRECT_INSERT_NUM_MSG)).toString(),
				Arrays.asList(shadowOf(how).getItems()).toString());
		shadowOf(how).clickOnItem(1);
		// Waits until the typing screen has been started, because typeNumber takes it from the
		// phone.
		phone.waitFor(() -> phone.nextIntent() != null, 5);
		typeNumber(recipients, YUKI);
		assertEquals(string(R.string.alertExisted), ShadowToast.getTextOfLatestToast());
		tapText(recipients, R.string.HOW_TO_ADD_RECIEVER_MSG);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phone.waitFor(() -> phone.nextIntent() != null, 5);
		typeNumber(recipients, "00286215555010");
		// A number with no contact is shown as its digits, and with the China flag per the
		// assertion below.
		assertEquals("[Yuki Sato, Delete, Amy Lee, Delete, 00286215555010, Delete]", texts(rows).toString());
		assertEquals(Arrays.asList("japan_48", "usa_48", "china_48"), flags(rows));

		recipients.onBackPressed();
		returns(recipients, message);
		// Yuki, Amy and the new number make three recipients, so the label again reads "(+2)".
		assertEquals("Yuki Sato (+2)", text(R.id.number));
	}

	/**
	 * A picture message is allowed only when every recipient is in Japan or China. One US number
	 * turns the button into an alert.
	 */
	@Test
	public void thePictureButtonOpensTheEditorOnlyWhenEveryRecipientIsInJapanOrChina() {
		signedUp();
		add(YUKI);
		add(CHEN);
		tapText(message, R.string.PICTURE_MESSAGE_MSG);
		// Read from Robolectric's record of started intents, because the editor is only checked,
		// not driven.
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageMmsActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(Arrays.asList(YUKI, CHEN), editor.getStringArrayListExtra("numberList"));
		// One 0 for each typed recipient, in the same order as the numbers.
		assertEquals(Arrays.asList(0, 0), editor.getIntegerArrayListExtra("contactList"));

		add(AMY);
		tapText(message, R.string.PICTURE_MESSAGE_MSG);
		assertEquals(string(R.string.PIC_MEMO_TWO_COUNTRY_INFO_SHORT_MSG), alertMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * One send reaches every recipient through the gateway. Empty recipients and empty text are
	 * refused first, and after a full success the tab switches to the map list. History and box
	 * record the send.
	 */
	@Test
	public void aMessageGoesToEveryRecipientThroughTheGatewayAndIsKeptThenTheContactsShow() {
		signUpThroughTheApp("+821055510001");
		send();
		assertEquals(string(R.string.CHOOSE_RECIEVER_MSG), ShadowToast.getTextOfLatestToast());
		// pick(0) is Amy and pick(1) is Chen, in the list's name order.
		pick(0);
		pick(1);
		add(YUKI);
		send();
		assertEquals(string(R.string.contentHint), ShadowToast.getTextOfLatestToast());

		write("Hello from Seoul. ");
		PhraseSelectActivity phrases = openPhrases();
		row(phrases.getListView(), 10).performClick();
		returns(phrases, message);
		assertEquals("Amy Lee (+2)", text(R.id.number));
		send();
		phone.waitFor(() -> menu.getLocalActivityManager().getCurrentActivity() instanceof MapListView, 15);
		assertEquals(string(R.string.sendComplete), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.findViewById(R.id.ibcontactslist1).isSelected());
		// The line +821055510001 shows up as 01055510001 for both sender and callback. The text is
		// the typed part followed by phrase 10.
		String sent = "01055510001 01055510001: Hello from Seoul. Keep in touch !";
		assertEquals(sent, last(outbox(AMY)));
		assertEquals(sent, last(outbox(CHEN)));
		assertEquals(sent, last(outbox(YUKI)));
		// One history row per recipient, each charged 150, in insertion order.
		assertEquals(Arrays.asList(AMY + " 150", CHEN + " 150", YUKI + " 150"), history());
		// A single box row of type 0 holds all three numbers. The database stores them
		// newline-separated, and box() joins them with commas.
		assertEquals(Arrays.asList("0 " + AMY + "," + CHEN + "," + YUKI + " Hello from Seoul. Keep in touch !"), box());
	}

	/**
	 * Failed sends keep the message tab. With no device id nothing goes out. When the gateway
	 * refuses the account, one alert names everyone and nothing is recorded. When only some
	 * numbers fail, success and failure alerts name each group.
	 */
	@Test
	public void whenSendsFailTheScreenStaysAndTellsWhoGotTheMessageAndWhoDidNot() {
		signUpThroughTheApp("+821055510002");
		add(YUKI);
		// A number the gateway does not deliver to. The alerts list it as typed, since it has no
		// contact.
		add("00212");
		write("See you in Osaka");
		// a phone with no device id sends nothing
		TelephonyShadow.deviceId = null;
		send();
		assertEquals(string(R.string.sendFail), ShadowToast.getTextOfLatestToast());
		// the number's account is on another phone: the gateway takes nothing
		TelephonyShadow.deviceId = "352099001761481";
		// Counting the dialogs already shown lets alerts(shown) read only the ones this send
		// opens.
		int shown = ShadowDialog.getShownDialogs().size();
		send();
		phone.waitFor(() -> alerts(shown).size() == 1, 15);
		assertEquals(Arrays.asList(string(R.string.FAIL_TITLE_MSG) + ": Yuki Sato, 00212"), alerts(shown));
		assertEquals(Arrays.asList(), history());
		assertEquals(Arrays.asList(), box());

		// Restores the telephony values, so the next send goes through for Yuki.
		TelephonyShadow.reset();
		int before = ShadowDialog.getShownDialogs().size();
		send();
		phone.waitFor(() -> alerts(before).size() == 2, 15);
		assertEquals(Arrays.asList(string(R.string.SUCCESS_TITLE_MSG) + ": Yuki Sato", string(R.string.FAIL_TITLE_MSG) + ": 00212"),
				alerts(before));
		// Unlike a full success, the tab is not switched to the map list.
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() == message);
		assertEquals("01055510002 01055510002: See you in Osaka", last(outbox(YUKI)));
		assertEquals(Arrays.asList(YUKI + " 150"), history());
		assertEquals(Arrays.asList("0 " + YUKI + " See you in Osaka"), box());
	}

	/**
	 * Leaving through another footer button destroys an empty tab at once. A written message first
	 * raises a confirmation, where the negative button stays and the positive one leaves.
	 */
	@Test
	public void anotherFooterButtonLeavesAnEmptyMessageAtOnceAndAsksBeforeDroppingAWrittenOne() {
		signedUp();
		menu.findViewById(R.id.ibcontactslist1).performClick();
		phone.idle();
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MapListView);
		assertTrue(message.isDestroyed());

		// A fresh tab, because the previous activity was destroyed.
		openTab();
		write("Hi");
		menu.findViewById(R.id.ibcontactslist1).performClick();
		phone.idle();
		assertEquals(string(R.string.ENTERD_MSG_DELETE_MSG), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() == message);
		menu.findViewById(R.id.ibcontactslist1).performClick();
		phone.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MapListView);
		assertTrue(menu.findViewById(R.id.ibcontactslist1).isSelected());
	}

	/**
	 * A chosen phrase is inserted at the editor's cursor. One that would take the message past 80
	 * bytes is refused with a toast, leaving the text unchanged.
	 */
	@Test
	public void aChosenPhraseGoesInAtTheCursorUnlessTheMessageWouldPass80Bytes() {
		signedUp();
		message.findViewById(R.id.content).performClick();
		EditText editor = message.findViewById(R.id.dummyEdit);
		editor.setText("Hi Min-su!  Bye.");
		// Index 11 falls between the two spaces, so the phrase lands there.
		editor.setSelection(11);
		keyboard().onHiddenSoftKeyboard();
		phone.idle();

		PhraseSelectActivity phrases = openPhrases();
		ListView rows = phrases.getListView();
		// Fifteen stock phrases.
		assertEquals(15, rows.getAdapter().getCount());
		assertEquals("[Hi, It's me OO. How are you doing ?, 안녕! 나 OO이야~ 잘 지내고 있어(요) ?]", texts(rows.getChildAt(0)).toString());
		rows.getChildAt(5).performClick();
		returns(phrases, message);
		// "Hi Min-su! " is 11 bytes, the phrase 26 and " Bye." 5, giving 42 in all.
		assertEquals("Hi Min-su! I'm always thinking of you Bye.", text(R.id.content));
		assertEquals("42/80", text(R.id.countText));

		// 40 bytes more would be 82
		phrases = openPhrases();
		phrases.getListView().getChildAt(2).performClick();
		returns(phrases, message);
		assertEquals(string(R.string.alert80phrase), ShadowToast.getTextOfLatestToast());
		assertEquals("Hi Min-su! I'm always thinking of you Bye.", text(R.id.content));
	}

	/**
	 * The phrase list adds, edits and deletes phrases, with the English field checked before the
	 * Korean one. Edit mode swaps the title and button images, and deletions reach the database.
	 */
	@Test
	public void phrasesAreAddedEditedAndDeletedButNotWithAnEmptyField() {
		signedUp();
		PhraseSelectActivity phrases = openPhrases();
		ListView rows = phrases.getListView();
		// Looked up by name, because the label has no R id.
		tapText(phrases, label("ADD_MSG"));
		PhraseInsertActivity insert = (PhraseInsertActivity) phone.next(5);
		tapText(insert, R.string.OK_MSG);
		assertEquals(string(R.string.pleaseForeign), ShadowToast.getTextOfLatestToast());
		((EditText) insert.findViewById(R.id.foreign)).setText("See you at the airport");
		tapText(insert, R.string.OK_MSG);
		assertEquals(string(R.string.pleaseKorean), ShadowToast.getTextOfLatestToast());
		((EditText) insert.findViewById(R.id.korean)).setText("공항에서 만나");
		tapText(insert, R.string.OK_MSG);
		assertTrue(insert.isDestroyed());
		// The new phrase becomes row 15, after the fifteen stock ones.
		assertEquals(16, rows.getAdapter().getCount());
		assertEquals("[See you at the airport, 공항에서 만나]", texts(row(rows, 15).findViewById(R.id.textLayout)).toString());

		// The edit button is the first child of the title's parent, found by position.
		View edit = ((ViewGroup) phrases.findViewById(R.id.title).getParent()).getChildAt(0);
		edit.performClick();
		assertEquals("title_instant_message_revise", name(((ImageView) phrases.findViewById(R.id.title)).getDrawable()));
		assertEquals("title_icon_done_state", name(edit.getBackground()));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.editButtonLayout).getVisibility());

		row(rows, 15).findViewById(R.id.modify).performClick();
		PhraseEditActivity change = (PhraseEditActivity) phone.next(5);
		assertEquals("See you at the airport", text(change, R.id.foreign));
		((EditText) change.findViewById(R.id.korean)).setText("");
		tapText(change, R.string.OK_MSG);
		assertEquals(string(R.string.pleaseKorean), ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.korean)).setText("공항에서 봐요");
		tapText(change, R.string.OK_MSG);
		assertEquals("[See you at the airport, 공항에서 봐요]", texts(row(rows, 15).findViewById(R.id.textLayout)).toString());

		row(rows, 15).findViewById(R.id.delete).performClick();
		assertEquals(15, rows.getAdapter().getCount());
		// A separate helper re-reads the stored phrases, showing the delete reached the database
		// and not just the adapter.
		PhraseOpenHelper helper = new PhraseOpenHelper(app);
		try (Cursor stored = helper.getPhraseCursor()) {
			assertEquals(15, stored.getCount());
		}
		helper.close();

		// with every phrase deleted, done still leaves edit mode
		while (rows.getAdapter().getCount() > 0) {
			row(rows, 0).findViewById(R.id.delete).performClick();
		}
		// Lets the delete animations end before edit mode is toggled off.
		slide();
		edit.performClick();
		assertEquals("title_instant_message", name(((ImageView) phrases.findViewById(R.id.title)).getDrawable()));
		assertEquals("title_icon_edit_state", name(edit.getBackground()));
	}

	/**
	 * The box shows sent texts, sent pictures and saved drawings, newest first. A scroll or a lift
	 * off the row opens nothing. An opened entry shows its recipients, and deleting it asks first
	 * and then reopens the box.
	 */
	@Test
	public void theBoxListsSentTextsAndPicturesAndSavedDrawingsNewestFirstAndDeletesAfterAsking() {
		// A drawing two days back, a picture one day back and a text one hour back give the order
		// text, picture, drawing.
		long now = System.currentTimeMillis(), drawn = now - 2 * DAY, pictured = now - DAY, texted = now - HOUR;
		MessageOpenHelper helper = new MessageOpenHelper(app);
		// Written with raw SQL, because the helper is used here only for sent messages. The row
		// has type 2, an image and no numbers.
		helper.getWritableDatabase().execSQL("insert into message (type, time, image_type, image, image_thumb) values (2, ?, 1, ?, ?)",
				new Object[] { drawn, png(Color.RED), png(Color.RED) });
		// Recipients are joined with newlines, as the box stores them.
		helper.insertMms(0x40004000, png(Color.BLUE), png(Color.BLUE), YUKI + "\n" + CHEN, pictured);
		helper.insertSms("See you soon", AMY + "\n" + YUKI, texted);
		helper.close();
		signedUp();

		tapText(message, R.string.MY_MESSAGE_BOX);
		MessageDeleteListActivity box = (MessageDeleteListActivity) phone.next(5);
		ListView rows = box.getListView();
		phone.waitFor(() -> rows.getChildCount() == 3, 10);
		assertEquals("[Amy Lee (+1), Sent : " + date(texted) + "]", texts(rows.getChildAt(0)).toString());
		assertEquals("[Yuki Sato (+1), Sent : " + date(pictured) + "]", texts(rows.getChildAt(1)).toString());
		// Pixel (10,10) lies inside the 120x85 image, so its colour identifies which stored image
		// is shown.
		assertEquals(Color.BLUE, thumbnail(rows.getChildAt(1)).getPixel(10, 10));
		assertEquals("[Saved : " + date(drawn) + "]", texts(rows.getChildAt(2)).toString());
		assertEquals(Color.RED, thumbnail(rows.getChildAt(2)).getPixel(10, 10));
		// a finger that scrolls the list, or lifts just off the row, opens nothing and leaves no row pressed
		View first = rows.getChildAt(0);
		// Two pixels above the first row's bottom. The lift at edge + 4 is two pixels below it.
		int edge = first.getBottom() - 2;
		// The 100-pixel move from y 10 to y 110 makes this a scroll, not a tap.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 110, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 110, 0));
		assertFalse(first.isPressed());
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, edge, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, edge + 4, 0));
		phone.idle();
		assertFalse(first.isPressed());
		assertNull(phone.nextIntent());

		MessageDeleteActivity opened = open(rows.getChildAt(0));
		assertEquals("See you soon", text(opened, R.id.textBoard));
		assertEquals("Amy Lee (+1)", text(opened, R.id.telNumber));
		assertEquals(date(texted), text(opened, R.id.createdTime));
		((View) opened.findViewById(R.id.telNumber).getParent()).performClick();
		// Starting at size - 1 makes alerts return only the latest dialog.
		assertEquals(string(R.string.RECIEVER_MSG) + ": Amy Lee, Yuki Sato", alerts(ShadowDialog.getShownDialogs().size() - 1).get(0));
		tapText(opened, R.string.DELETE_MSG);
		assertEquals(string(R.string.DELETE_CONFIRM_MSG), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertNull(phone.nextIntent());
		tapText(opened, R.string.DELETE_MSG);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		// After the confirmed delete, a new box screen is started and shows the remaining two
		// rows.
		box = (MessageDeleteListActivity) phone.next(5);
		ListView left = box.getListView();
		phone.waitFor(() -> left.getChildCount() == 2, 10);
		assertEquals("[Yuki Sato (+1), Sent : " + date(pictured) + "]", texts(left.getChildAt(0)).toString());

		opened = open(left.getChildAt(0));
		assertEquals("Yuki Sato (+1)", text(opened, R.id.telNumber));
		assertEquals(Color.BLUE, ((BitmapDrawable) ((ImageView) opened.findViewById(R.id.imageBoard)).getDrawable()).getBitmap().getPixel(10, 10));
		opened = open(left.getChildAt(1));
		// The drawing has no numbers, so its label is BLANK_MSG.
		assertEquals(string(R.string.BLANK_MSG), text(opened, R.id.telNumber));
	}

	/** The tab as a signed-up user opens it from the footer of MainMenu. */
	private void signedUp() {
		// Committed before MainMenu opens, so the registration values are already stored when it
		// starts.
		app.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").putInt("true", 0)
				.putInt("isfirstdownload", 1).commit();
		menu = (MainMenu) phone.open(new Intent(app, MainMenu.class));
		openTab();
	}

	private void openTab() {
		// The footer's message button loads the tab into menu's LocalActivityManager. After idle,
		// it is the current activity.
		menu.findViewById(R.id.ibmessage).performClick();
		phone.idle();
		message = (MessageMainActivity) menu.getLocalActivityManager().getCurrentActivity();
	}

	/** Signs up through the app (terms, the code by SMS), then opens the message tab of the MainMenu it starts. */
	private void signUpThroughTheApp(String line) {
		// The line number the shadow reports. Per the send assertions, the sender number in the
		// outbox is derived from it.
		TelephonyShadow.lineNumber = line;
		phone.launch();
		Registration registration = (Registration) phone.next(15);
		// All three terms boxes must be checked before confirming.
		for (int box : new int[] { R.id.cbagreeterms1, R.id.cbagreeterms2, R.id.cbagreeterms3 }) {
			((CheckBox) registration.findViewById(box)).setChecked(true);
		}
		registration.findViewById(R.id.btnConfirmTerms).performClick();
		slide();
		registration.findViewById(R.id.btnSendPhoneNumber).performClick();
		phone.waitFor(() -> registration.findViewById(R.id.rlStep2Content2).getVisibility() == View.VISIBLE, 15);
		slide();
		// Delivers the code by SMS, so the confirm button can finish the sign-up.
		phone.receiveSms();
		registration.findViewById(R.id.ibtermsnumok).performClick();
		phone.waitFor(() -> phone.nextIntent() != null, 15);
		// the map's first download is a job of its own
		app.getSharedPreferences("regist", 0).edit().putInt("isfirstdownload", 1).commit();
		menu = (MainMenu) phone.next(5);
		openTab();
	}

	/** Lets the slide animations end. */
	private void slide() {
		phone.idle();
		// Advancing the main looper's clock by a second lets timed animations complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the text, types it and closes the keyboard. */
	private void write(String text) {
		message.findViewById(R.id.content).performClick();
		EditText editor = message.findViewById(R.id.dummyEdit);
		editor.setText(text);
		// The cursor is placed at the end, so a phrase chosen later is appended.
		editor.setSelection(text.length());
		keyboard().onHiddenSoftKeyboard();
		phone.idle();
	}

	/** Adds a contact from the list with the first of its numbers. */
	private void pick(int contact) {
		tapText(message, R.string.CHOOSE_FROM_CONTACTS_MSG);
		MessageAddressListActivity list = (MessageAddressListActivity) phone.next(5);
		ListView contacts = list.findViewById(R.id.lvcontactlist);
		phone.waitFor(() -> contacts.getChildCount() > 0, 10);
		// The position is also the child index, so this works only for rows already laid out.
		contacts.performItemClick(contacts.getChildAt(contact), contact, contact);
		MessageAddressViewerActivity viewer = (MessageAddressViewerActivity) phone.next(5);
		ListView numbers = viewer.findViewById(R.id.lvadviewphonelist);
		// Row 0 is the contact's first number.
		numbers.performItemClick(numbers.getChildAt(0), 0, 0);
		returns(viewer, list);
		returns(list, message);
	}

	private void send() {
		// Looked up by name, because SEND_MSG has no R id.
		tapText(message, label("SEND_MSG"));
	}

	/** Adds a recipient by typing the number. */
	private void add(String number) {
		tapText(message, R.string.DIRECT_INSERT_NUM_MSG);
		typeNumber(message, number);
	}

	/** Types the number after the 002 the field holds, then OK. */
	private void typeNumber(Activity opener, String number) {
		MessageAddPhoneNumber typing = (MessageAddPhoneNumber) phone.next(5);
		AutoCompleteTextView field = typing.findViewById(R.id.phoneNumber);
		phone.waitFor(() -> field.getAdapter() != null, 5);
		// The number must start with 002. Its first three characters are skipped because the field
		// already holds them.
		field.getText().append(number.substring(3));
		tapText(typing, R.string.OK_MSG);
		returns(typing, opener);
	}

	/**
	 * The resource entry name of each laid-out row's flag drawable, read through Robolectric's
	 * record of the resource it was built from.
	 */
	private List<String> flags(ListView rows) {
		List<String> flags = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			ImageView flag = rows.getChildAt(i).findViewById(R.id.flag);
			flags.add(app.getResources().getResourceEntryName(shadowOf(flag.getDrawable()).getCreatedFromResId()));
		}
		return flags;
	}

	/** The alerts shown since the first n dialogs, as "title: message". */
	private static List<String> alerts(int n) {
		List<String> alerts = new ArrayList<>();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (Dialog dialog : shown.subList(n, shown.size())) {
			if (dialog instanceof AlertDialog) {
				alerts.add(shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		return alerts;
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The SMS history rows (callHistory type 1): number and charge. */
	private List<String> history() {
		List<String> rows = new ArrayList<>();
		// Through the DataBaseHelper2 instance for smart.sqlite. Ordering by idx gives insertion
		// order.
		try (Cursor c = DataBaseHelper2.getInstance(app, "smart.sqlite").getDatabase()
				.rawQuery("select phonenumber, charge from callHistory where type = 1 order by idx", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + " " + c.getInt(1));
			}
		}
		return rows;
	}

	/** The message box (message.db): type, numbers, text. */
	private List<String> box() {
		List<String> rows = new ArrayList<>();
		MessageOpenHelper helper = new MessageOpenHelper(app);
		// Ordering by _id gives insertion order.
		try (Cursor c = helper.getReadableDatabase().rawQuery("select type, phone_numbers, content from message order by _id", null)) {
			while (c.moveToNext()) {
				rows.add(c.getInt(0) + " " + c.getString(1).replace("\n", ",") + " " + c.getString(2));
			}
		}
		helper.close();
		return rows;
	}

	/** What the gateway holds for a number abroad: "from callback: text", oldest first. */
	private static List<String> outbox(String number) {
		try (InputStream in = new URL("https://sms-gateway.example:31043/sms-gateway/outbox?to=" + number).openStream()) {
			// The \A delimiter makes next() return the whole response as a single token.
			String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			Matcher sms = Pattern.compile("<sms><from>(.*?)</from><callback>(.*?)</callback><text>(.*?)</text></sms>").matcher(xml);
			List<String> messages = new ArrayList<>();
			while (sms.find()) {
				messages.add(sms.group(1) + " " + sms.group(2) + ": " + sms.group(3));
			}
			return messages;
		} catch (IOException e) {
			// Turns a failed request into a test failure that keeps the cause.
			throw new AssertionError(e);
		}
	}

	private static String last(List<String> list) {
		// Returns null for an empty list, so a missing message fails the equality check.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	private PhraseSelectActivity openPhrases() {
		tapText(message, R.string.SELECT_MACRO_MSG);
		PhraseSelectActivity phrases = (PhraseSelectActivity) phone.next(5);
		// Waits until rows are laid out, so callers can take children.
		phone.waitFor(() -> phrases.getListView().getChildCount() > 0, 5);
		return phrases;
	}

	/** A row as the list draws it, wherever it is scrolled. */
	private static View row(ListView rows, int i) {
		// Passing a null convertView builds a fresh row for position i. This reaches rows scrolled
		// out of view, such as row 15.
		return rows.getAdapter().getView(i, null, rows);
	}

	/** The clock shows the time in Seoul moved by the city's offset. */
	private void assertLocalTime(Activity viewer, int hours) {
		TextView clock = viewer.findViewById(R.id.tvtimeviewer);
		clock.setText("");
		String before = localTime(hours);
		phone.waitFor(() -> clock.getText().length() > 0, 3);
		String shown = clock.getText().toString();
		assertTrue(shown, shown.equals(before) || shown.equals(localTime(hours)));
	}

	private static String localTime(int hours) {
		// Seoul's current time moved by a fixed number of hours, in the same pattern the clock
		// uses.
		return "Local time : " + ZonedDateTime.now(ZoneId.of("Asia/Seoul")).plusHours(hours)
				.format(DateTimeFormatter.ofPattern("yyyy.M.d h:mm a", Locale.US));
	}

	/** Taps a row of the box where the list shows it (the row's touch listener acts on the finger's lift). */
	private MessageDeleteActivity open(View row) {
		ListView rows = (ListView) row.getParent();
		// Down and up at the same point, 10 pixels into the row and 50 ms apart, with no move
		// between them.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
		return (MessageDeleteActivity) phone.next(5);
	}

	private static Bitmap thumbnail(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	private static byte[] png(int color) {
		// A 120x85 bitmap in a single colour. PNG is lossless, so the colour reads back unchanged.
		Bitmap picture = Bitmap.createBitmap(120, 85, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	private static String date(long time) {
		// Formats in the default time zone, with the same pattern as the box's dates.
		return new SimpleDateFormat("yyyy.M.d h:mm a", Locale.US).format(new Date(time));
	}

	private String name(Drawable drawable) {
		// Names the resource a drawable was created from, so images can be compared by name.
		return app.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	/** A label only the layouts name, so R.java has no id for it. */
	private int label(String name) {
		// An unknown name returns 0, and string(0) would then throw.
		return app.getResources().getIdentifier(name, "string", app.getPackageName());
	}

	/** The phone turns: MainMenu, which handles the turn itself, and the screen it hosts hear of it. */
	private void rotate(String qualifier) {
		// The new qualifiers change the resources' configuration. A copy of it goes to both
		// activities, which are not recreated.
		RuntimeEnvironment.setQualifiers(qualifier);
		Configuration config = new Configuration(app.getResources().getConfiguration());
		menu.onConfigurationChanged(config);
		message.onConfigurationChanged(config);
		phone.idle();
	}

	/** The screen's own keyboard detector (under Robolectric the keyboard never resizes the window). */
	private SoftKeyboardDectectorView keyboard() {
		// The detector is found among the direct children of the content frame.
		FrameLayout content = message.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof SoftKeyboardDectectorView) {
				return (SoftKeyboardDectectorView) content.getChildAt(i);
			}
		}
		throw new AssertionError("no keyboard detector");
	}

	/** The screen opened for a result has closed, and the phone has handed its result to the one that opened it. */
	private void returns(Activity opened, Activity opener) {
		assertTrue(opened.isFinishing());
		assertFalse(opener.isFinishing());
		// Idling lets the phone deliver the result to the opener.
		phone.idle();
	}

	private void tapText(Activity activity, int label) {
		// Finds the view showing the label's text. A failed assertion names the text that was
		// missing.
		View view = withText(activity.getWindow().getDecorView(), string(label));
		assertTrue(string(label), view != null);
		view.performClick();
		phone.idle();
	}

	private String text(int id) {
		return text(message, id);
	}

	private static String text(Activity activity, int id) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return app.getString(id);
	}
}
