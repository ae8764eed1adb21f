/*
 * Drives the calendar tab that MainMenu hosts through Robolectric and the Phone helper, and checks
 * what CallList shows and stores. Setup seeds the preferences and downloads rates and holidays. It
 * then finds the latest fixed-date holiday before today and writes contacts, calls and history
 * rows around it, then opens the tab. Each test acts through clicks, touch and key events and
 * dialogs, then checks views, started intents, broadcasts, the alarm and notification shadows, and
 * rows of smart.sqlite. The fields are shared by all helpers, and `calendar` must be fetched again
 * through openCalendar after any tab switch, because the tab then holds a new CallList.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.priralio.smart002v.calllist.CallList;
import com.priralio.smart002v.calllist.HolidayDbManager;
import com.priralio.smart002v.calllist.HolidayUpdateManager;
import com.priralio.smart002v.charge.ChargeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import device.Phone;

/**
 * The calendar tab as MainMenu hosts it (CallList): the month, the history list, a day with its memo and alarm, and one
 * number's call log, for a user who called and wrote abroad on the last Korean holiday.
 */
@RunWith(RobolectricTestRunner.class)
public class CallListTest {
	/**
	 * ARGB values compared with getCurrentTextColor of a day number.
	 */
	private static final int RED = 0xff9d2424, BLUE = 0xff2d679d, BLACK = 0xff000000;
	/**
	 * YUKI is stored as a contact exactly as written, AMY only in a dashed form, and CHINA has no
	 * contact, so rows show a name for the first two and the raw number for the last.
	 */
	private static final String YUKI = "00281312345678", AMY = "00212065550100", CHINA = "00286105550123";
	private Phone phone;
	private Application app;
	private MainMenu menu;
	/**
	 * The CallList activity currently shown by the tab; it is replaced each time openCalendar
	 * runs.
	 */
	private CallList calendar;
	/** The last Korean holiday (one of every year) before today, at midnight. */
	private final Calendar holiday = Calendar.getInstance();

	/**
	 * Runs before every test, so each test starts on the month view of today's month with the same
	 * seeded data.
	 */
	@Before
	public void signedUpWithCallsAndMessagesAbroad() {
		phone = new Phone();
		app = phone.application;
		// English is chosen here, so the titles, times and dialog texts asserted below are the
		// English ones.
		app.getSharedPreferences("localization", 0).edit().putString("setting", "ok").putString("language", "en").commit();
		app.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").putInt("true", 0)
				.putInt("isfirstdownload", 1).commit();
		// as the first download leaves it: the rates, and the holidays of last, this and next year
		assertTrue(ChargeManager.updateChargeInfo(app));
		// Only the years around the current one are saved here, which is why 2013 and 2010 below
		// still have to be fetched.
		assertTrue(HolidayUpdateManager.updateHolidayInfosInitial(app, holiday.get(Calendar.YEAR)));
		// Month-day pairs searched for. The loop steps back before its first test, so today itself
		// is never chosen even when it is one of these dates.
		List<String> dates = Arrays.asList("01-01", "03-01", "05-05", "06-06", "08-15", "10-03", "10-09", "12-25");
		do {
			holiday.add(Calendar.DATE, -1);
		} while (!dates.contains(String.format("%02d-%02d", holiday.get(Calendar.MONTH) + 1, holiday.get(Calendar.DATE))));
		// Hours, minutes and seconds are zeroed, so at() offsets count from the start of the
		// holiday.
		holiday.set(holiday.get(Calendar.YEAR), holiday.get(Calendar.MONTH), holiday.get(Calendar.DATE), 0, 0, 0);

		phone.contacts.add("Yuki Sato", YUKI);
		phone.contacts.add("Amy Lee", "002-1-206-555-0100");
		// 95 seconds, which the number's log later shows as "1m 35s".
		phone.calls.add(YUKI, CallLog.Calls.OUTGOING_TYPE, at(0, 9, 5), 95);
		// The same number as YUKI in dashed form, a week earlier; the list shows it under YUKI's
		// contact name and the number's log groups it with the 9:05 call.
		phone.calls.add("002-81-3-1234-5678", CallLog.Calls.INCOMING_TYPE, at(-7, 18, 0), 20);
		// This call is never shown in the list or the day, and it has no row in callHistory, as
		// history() shows.
		phone.calls.add("010-5555-0199", CallLog.Calls.OUTGOING_TYPE, at(0, 10, 0), 60);
		// what the message screens write: an SMS and an MMS
		message(1, AMY, at(0, 14, 30));
		message(2, CHINA, at(0, 20, 0));

		// The wait ends once the tab content shows its list toggle, with 20 passed as waitFor's
		// limit.
		menu = (MainMenu) phone.open(new Intent(app, MainMenu.class));
		phone.waitFor(() -> menu.getLocalActivityManager().getCurrentActivity().findViewById(R.id.llcalllisttoggle)
				.getVisibility() == View.VISIBLE, 20);
		openCalendar();
	}

	@After
	public void quit() {
		phone.quit();
	}

	@Test
	public void theMonthShowsCallsMessagesAndHolidaysAndMovesByPickerAndFling() {
		// The tab opens on the current month.
		Calendar now = Calendar.getInstance();
		assertEquals(title(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), text(calendar, R.id.ivmainheadertitle));

		pick(holiday.get(Calendar.YEAR), holiday.get(Calendar.MONTH));
		assertEquals(title(holiday.get(Calendar.YEAR), holiday.get(Calendar.MONTH)), text(calendar, R.id.ivmainheadertitle));
		View day = cell(holiday.get(Calendar.DATE));
		assertEquals(View.VISIBLE, day.findViewById(R.id.holidayFlag).getVisibility());
		assertEquals("[phoneicon, smsicon, mmsicon]", icons(day));
		// The neighbouring day: the day before, or the 2nd when the holiday is the 1st (a 1
		// January holiday gives 2).
		int before = holiday.get(Calendar.DATE) == 1 ? 2 : holiday.get(Calendar.DATE) - 1;
		assertEquals("[]", icons(cell(before)));
		// Sundays and the Korean holidays stored red, Saturdays blue
		List<Integer> red = new ArrayList<>();
		// The stored holidays of the holiday's month; months are stored 1-based, hence the +1.
		try (Cursor c = HolidayDbManager.getDataBase(app).rawQuery("select day from holiday where country = 0 and type = 1 and year = ? and mon = ?",
				new String[] { "" + holiday.get(Calendar.YEAR), "" + (holiday.get(Calendar.MONTH) + 1) })) {
			while (c.moveToNext()) {
				red.add(c.getInt(0));
			}
		}
		assertTrue(red.contains(holiday.get(Calendar.DATE)));
		Calendar date = (Calendar) holiday.clone();
		// Checks every day of the month, with the date printed as the failure message.
		for (date.set(Calendar.DATE, 1); date.get(Calendar.MONTH) == holiday.get(Calendar.MONTH); date.add(Calendar.DATE, 1)) {
			int weekday = date.get(Calendar.DAY_OF_WEEK);
			assertEquals(date.getTime().toString(), weekday == Calendar.SUNDAY || red.contains(date.get(Calendar.DATE)) ? RED
					: weekday == Calendar.SATURDAY ? BLUE : BLACK, number(cell(date.get(Calendar.DATE))).getCurrentTextColor());
		}
		// the cells before the 1st and after the last day are blank
		ViewGroup firstLine = calendar.findViewById(R.id.llcalendarline0), lastLine = calendar.findViewById(R.id.llcalendarline5);
		assertEquals("", number(lastLine.getChildAt(6)).getText().toString());
		assertTrue(number(firstLine.getChildAt(6)).getText().length() > 0);

		// in the USA's time the morning call was on the evening before
		country(1);
		assertEquals("[smsicon, mmsicon]", icons(day));
		// The moved call lands on the neighbour only when that neighbour is the day before; for a
		// holiday on the 1st it moves into the previous month and the 2nd stays empty.
		assertEquals(before < holiday.get(Calendar.DATE) ? "[phoneicon]" : "[]", icons(cell(before)));

		// a year not saved yet is downloaded: by the picker, and by a fling into the year before
		pick(2013, Calendar.JANUARY);
		assertTrue(HolidayUpdateManager.isSaved(app, 2013));
		assertEquals(RED, number(cell(1)).getCurrentTextColor());
		// Flinging back from January 2013 crosses into 2012, whose holidays must also be fetched.
		fling(-1);
		assertEquals("Dec, 2012 ▼", text(calendar, R.id.ivmainheadertitle));
		assertEquals(RED, number(cell(25)).getCurrentTextColor());
		fling(1);
		assertEquals("Jan, 2013 ▼", text(calendar, R.id.ivmainheadertitle));
		assertEquals(RED, number(cell(1)).getCurrentTextColor());

		// another country's holidays: Japan has none on 25 December
		fling(-1);
		// Japan is item 2 in the country list; its button icon is the country03 drawable.
		country(2);
		assertEquals(BLACK, number(cell(25)).getCurrentTextColor());
		assertEquals(View.GONE, cell(25).findViewById(R.id.holidayFlag).getVisibility());
		assertEquals(app.getResources().getIdentifier("title_icon_country03_state", "drawable", app.getPackageName()),
				shadowOf(calendar.findViewById(R.id.selectCountryButton).getBackground()).getCreatedFromResId());

		// a year for which the server has no holidays still turns the page
		pick(2011, Calendar.JANUARY);
		fling(-1);
		assertEquals("Dec, 2010 ▼", text(calendar, R.id.ivmainheadertitle));
		// 25 December 2010 fell on a Saturday, so blue shows that only the weekday colouring
		// applied.
		assertEquals(BLUE, number(cell(25)).getCurrentTextColor());
		assertFalse(HolidayUpdateManager.isSaved(app, 2010));

		// the country chosen comes back with the tab
		reopenCalendar();
		assertEquals(app.getResources().getIdentifier("title_icon_country03_state", "drawable", app.getPackageName()),
				shadowOf(calendar.findViewById(R.id.selectCountryButton).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theHistoryListCallsDeletesAndOpensANumbersLogAndComesBackAsSaved() {
		calendar.findViewById(R.id.llcalllogtoggler).performClick();
		phone.idle();
		// The list replaces the month grid.
		assertEquals(View.GONE, calendar.findViewById(R.id.llcallistcalendar).getVisibility());
		ListView list = calendar.findViewById(R.id.callloglistview);
		String date = holiday.get(Calendar.YEAR) + "." + (holiday.get(Calendar.MONTH) + 1) + "." + holiday.get(Calendar.DATE);
		// Newest first, with an unpadded date and a zero-padded 12-hour time.
		assertEquals(Arrays.asList(date + " 08:00 PM " + CHINA, date + " 02:30 PM Amy Lee", date + " 09:05 AM Yuki Sato"),
				Arrays.asList(row(list, 0), row(list, 1), row(list, 2)));
		assertTrue(row(list, 3), row(list, 3).endsWith(" 06:00 PM Yuki Sato"));
		// Nothing shows past the fourth row.
		assertEquals("", row(list, 4));

		// The call button on YUKI's 9:05 row starts ACTION_CALL with the number as it is stored.
		list.getChildAt(2).findViewById(R.id.ibcalllistrowcall).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + YUKI, call.getDataString());

		// The edit toggle shows a delete button on each row.
		calendar.findViewById(R.id.ibcallisteditcontact).performClick();
		phone.idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ibcalllistdelete).getVisibility());
		list.getChildAt(0).findViewById(R.id.ibcalllistdelete).performClick();
		phone.idle();
		// Deleting the top row removed the CHINA MMS from callHistory; sorting by type and number
		// keeps the expected order fixed.
		assertEquals("[0 " + YUKI + ", 0 " + YUKI + ", 1 " + AMY + "]", history());
		assertEquals(date + " 02:30 PM Amy Lee", row(list, 0));
		// Leaves edit mode again before rows are clicked.
		calendar.findViewById(R.id.ibcallisteditcontact).performClick();
		phone.idle();

		// After the deletion, row 1 is YUKI's 9:05 call.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent log = phone.nextIntent();
		assertEquals(CallLogViewer.class.getName(), log.getComponent().getClassName());
		assertEquals(YUKI, log.getStringExtra("phonenumber"));
		// From the list the log viewer gets type 1 and no date; from a day it gets type 0 and a
		// date.
		assertEquals(1, log.getIntExtra("type", -1));
		// Takes the same start out of the shadow's queue, so later getNextStartedActivity calls do
		// not see it.
		shadowOf(app).getNextStartedActivity();

		// the list is what the tab shows next time
		reopenCalendar();
		// The tab comes back in list mode because the list was the last view shown.
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.llcallloglist).getVisibility());
		assertEquals(date + " 02:30 PM Amy Lee", row(calendar.findViewById(R.id.callloglistview), 0));

		((ListView) calendar.findViewById(R.id.callloglistview)).getChildAt(0).findViewById(R.id.ibcalllistrowmessage).performClick();
		screenWithoutLayoutYet();
		assertEquals("smartmsg", menu.getTabHost().getCurrentTabTag());
		assertEquals(AMY, messaged());
	}

	@Test
	public void aCallIsPricedOnAPhoneWhoseLanguageWritesADecimalComma() {
		// A new call is added while the day is open; closing the day with back runs under the
		// German locale, where decimals are written with a comma.
		openDay(holiday.get(Calendar.DATE));
		Locale language = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			phone.calls.add(YUKI, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 30);
			pressBack();
		} finally {
			// Restored in finally so that later tests keep the default locale even when this one
			// fails.
			Locale.setDefault(language);
		}
		// three units of ten seconds at Japan's 4.5
		assertEquals("[" + YUKI + " 30 14]", rows("select phonenumber, calltime, charge from callHistory where calltime = 30"));
	}

	@Test
	public void aDayShowsItsHolidayAndEntriesCallsDeletesAndOpensANumbersLog() {
		openDay(holiday.get(Calendar.DATE));
		String date = holiday.get(Calendar.YEAR) + "." + (holiday.get(Calendar.MONTH) + 1) + "." + holiday.get(Calendar.DATE);
		// The day's header uses the same unpadded date as the list.
		assertEquals(date, text(calendar, R.id.tvdayviewerdate));
		ListView list = calendar.findViewById(R.id.lvdayviewerlist);
		// Row 0 holds the holiday; the entries follow, newest first, with an unpadded hour, unlike
		// the list's "08:00".
		assertEquals(Arrays.asList("8:00 PM " + CHINA, "2:30 PM Amy Lee", "9:05 AM Yuki Sato", ""),
				Arrays.asList(row(list, 1), row(list, 2), row(list, 3), row(list, 4)));
		assertTrue(row(list, 0), row(list, 0).endsWith(" View details"));
		// The holiday row's button opens a dialog whose first text ends with "Day"; its negative
		// button closes it.
		list.getChildAt(0).findViewById(R.id.holidayButton).performClick();
		AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Phone.texts(description).toString(), Phone.texts(description).get(0).endsWith("Day"));
		description.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		list.getChildAt(3).findViewById(R.id.ibdayrowcall).performClick();
		assertEquals("tel:" + YUKI, shadowOf(app).getNextStartedActivity().getDataString());

		// Edit mode shows a delete button per row; row 2 is AMY's SMS.
		calendar.findViewById(R.id.ibdayvieweredit).performClick();
		phone.idle();
		list.getChildAt(2).findViewById(R.id.ibdayrowdelete).performClick();
		phone.idle();
		// Only the SMS is gone; the MMS of CHINA (type 2) is left.
		assertEquals("[0 " + YUKI + ", 0 " + YUKI + ", 2 " + CHINA + "]", history());
		assertEquals("9:05 AM Yuki Sato", row(list, 2));

		// After the deletion, row 2 is YUKI's 9:05 call.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent log = shadowOf(app).getNextStartedActivity();
		assertEquals(CallLogViewer.class.getName(), log.getComponent().getClassName());
		assertEquals(0, log.getIntExtra("type", -1));
		// The date extra is the entry's full 14-digit stamp.
		assertEquals(stamp(at(0, 9, 5)), log.getStringExtra("date"));

		// back closes the day; the month shows the day without its SMS
		calendar.findViewById(R.id.dayview_back_btn).performClick();
		phone.idle();
		assertNull(calendar.findViewById(R.id.lvdayviewerlist));
		// The month's cell drops the SMS icon that was deleted from the day.
		assertEquals("[phoneicon, mmsicon]", icons(cell(holiday.get(Calendar.DATE))));

		// an empty cell of the grid opens no day
		ViewGroup lastLine = calendar.findViewById(R.id.llcalendarline5);
		tap(lastLine.getChildAt(6));
		assertNull(calendar.findViewById(R.id.lvdayviewerlist));

		openDay(holiday.get(Calendar.DATE));
		((ListView) calendar.findViewById(R.id.lvdayviewerlist)).getChildAt(2).findViewById(R.id.ibdayrowmessage).performClick();
		screenWithoutLayoutYet();
		assertEquals("smartmsg", menu.getTabHost().getCurrentTabTag());
		assertEquals(YUKI, messaged());
	}

	@Test
	public void aDayLeftOpenShowsEveryEntryThatCameMeanwhile() {
		// Today has none of the seeded entries, because all of them fall on or before the holiday,
		// which is earlier than today.
		Calendar today = Calendar.getInstance();
		pick(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
		tap(cell(today.get(Calendar.DATE)));
		ListView list = calendar.findViewById(R.id.lvdayviewerlist);
		// 1 when today's list starts with a holiday row, otherwise 0, so the offsets below fit
		// either case.
		int holidays = list.getChildAt(0).findViewById(R.id.holidayName) != null ? 1 : 0;
		// The six messages are written while the app is in the background and the day stays open.
		phone.home();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
		for (int hour = 1; hour <= 6; hour++) {
			message(1, AMY, today.getTimeInMillis() + hour * 3600000L);
		}
		// When the app comes back, the open day must reload and show the six rows, newest (6:00
		// AM) first.
		phone.reopen();
		settle();
		assertEquals(holidays + 6, list.getCount());
		assertEquals("6:00 AM Amy Lee", row(list, holidays));
	}

	@Test
	public void aMemoIsKeptPerDayUpTo400CharactersAndClearingDeletesIt() {
		openDay(holiday.get(Calendar.DATE));
		EditText memo = calendar.findViewById(R.id.etdayviewermemo);
		memo.setText("Send Yuki the photos");
		calendar.findViewById(R.id.dayview_back_btn).performClick();
		phone.idle();
		// Memos are keyed by the day's yyyyMMdd, the first 8 characters of its stamp.
		String day = stamp(holiday.getTimeInMillis()).substring(0, 8);
		// Back saves the memo as a type 3 row of callHistory and the cell gains the memo icon.
		assertEquals("[3 " + day + " Send Yuki the photos]", memos());
		assertEquals("[phoneicon, smsicon, mmsicon, memoicon]", icons(cell(holiday.get(Calendar.DATE))));

		openDay(holiday.get(Calendar.DATE));
		memo = calendar.findViewById(R.id.etdayviewermemo);
		assertEquals("Send Yuki the photos", memo.getText().toString());
		// 401 characters, one past the limit: the edit is refused, the old text stays and a toast
		// appears.
		char[] tooLong = new char[401];
		Arrays.fill(tooLong, 'x');
		memo.setText(new String(tooLong));
		assertEquals("Send Yuki the photos", memo.getText().toString());
		assertEquals(app.getString(R.string.MAX_INPUT_LENGTH_400_MSG), ShadowToast.getTextOfLatestToast());
		memo.setText("Send Yuki and Amy the photos");
		pressBack();
		assertEquals("[3 " + day + " Send Yuki and Amy the photos]", memos());

		openDay(holiday.get(Calendar.DATE));
		((EditText) calendar.findViewById(R.id.etdayviewermemo)).setText("");
		pressBack();
		assertEquals("[]", memos());
		assertEquals("[phoneicon, smsicon, mmsicon]", icons(cell(holiday.get(Calendar.DATE))));
	}

	@Test
	public void aMemoAlarmIsSetForALaterTimeAndCancelledBySettingAgain() {
		openDay(holiday.get(Calendar.DATE));
		((EditText) calendar.findViewById(R.id.etdayviewermemo)).setText("Send Yuki the photos");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// A time before now is refused with a toast and nothing is stored.
		setAlarm(yesterday, 9, 30);
		assertEquals(app.getString(R.string.SELECT_CUR_AFTER_TIME_MSG), ShadowToast.getTextOfLatestToast());
		assertEquals("[]", alarms());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		long when = setAlarm(tomorrow, 21, 5);
		// The label uses an unpadded date and a 12-hour time after PM, e.g. 21:05 gives "PM 9:05".
		String label = String.format("%d-%d-%d PM 9:05 alarm", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
				tomorrow.get(Calendar.DATE));
		assertEquals(label, text(calendar, R.id.alarmText));
		String day = stamp(holiday.getTimeInMillis()).substring(0, 8);
		// The row holds the memo's day, its text, rCode 0, the alarm time to the second, the label
		// and state ON.
		assertEquals("[" + day + " Send Yuki the photos 0 " + when + " " + label + " ON]", alarms());
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Both sides are cut to whole seconds, because setAlarm's value has its milliseconds
		// zeroed.
		assertEquals(when, alarmManager.peekNextScheduledAlarm().getTriggerAtMs() / 1000 * 1000);

		// Pressing the alarm button of a day that has an alarm cancels it: a toast appears,
		// nothing is scheduled and the row is gone.
		calendar.findViewById(R.id.alarmBtn).performClick();
		assertEquals(app.getString(R.string.CANCLE_ALARM_MSG), ShadowToast.getTextOfLatestToast());
		assertNull(alarmManager.peekNextScheduledAlarm());
		assertEquals("[]", alarms());
	}

	@Test
	public void anAlarmOfAMemoLeftUnsavedIsCancelledWhenItsDayOpensAgain() {
		openDay(holiday.get(Calendar.DATE));
		((EditText) calendar.findViewById(R.id.etdayviewermemo)).setText("Send Yuki the photos");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		setAlarm(tomorrow, 8, 0);
		// another tab, not back: the memo is not saved, its alarm is
		reopenCalendar();
		// Reopening the day, whose memo was not saved, cancels that alarm, clears the label and
		// deletes its row.
		openDay(holiday.get(Calendar.DATE));
		assertEquals("", text(calendar, R.id.alarmText));
		assertEquals(app.getString(R.string.CANCLE_ALARM_MSG), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		assertEquals("[]", alarms());
	}

	@Test
	public void anAlarmFiresItsNotificationOnceAndARebootSetsTheStoredOnesAgain() throws Exception {
		openDay(holiday.get(Calendar.DATE));
		((EditText) calendar.findViewById(R.id.etdayviewermemo)).setText("Send Yuki the photos");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		setAlarm(tomorrow, 8, 0);
		pressBack();
		// Another day in the same month, different from the holiday (1, or 2 when the holiday is
		// the 1st).
		int other = holiday.get(Calendar.DATE) == 1 ? 2 : 1;
		openDay(other);
		((EditText) calendar.findViewById(R.id.etdayviewermemo)).setText("Call Amy");
		// The second alarm is a day later, so the holiday's alarm is the first to fire.
		tomorrow.add(Calendar.DATE, 1);
		long later = setAlarm(tomorrow, 8, 0);
		pressBack();

		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
		// Fires the earliest alarm by sending its PendingIntent directly.
		shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
		phone.idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		String day = stamp(holiday.getTimeInMillis());
		// The notification text is "[yyyy.MM.dd Memo]" followed by the memo, with the date built
		// from the holiday's stamp.
		assertEquals("[" + day.substring(0, 4) + "." + day.substring(4, 6) + "." + day.substring(6, 8) + " Memo] Send Yuki the photos",
				shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		// The fired alarm's row is gone; the remaining one is for the other day and has rCode 1.
		assertTrue(alarms(), alarms().startsWith("[" + stamp(at(other - holiday.get(Calendar.DATE), 0, 0)).substring(0, 8) + " Call Amy 1 "));

		// the phone restarts: its alarms are gone until the app hears of the boot
		alarmManager.cancel(shadowOf(alarmManager).peekNextScheduledAlarm().operation);
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.idle();
		// Only the stored alarm that has not fired is set again after the boot broadcast.
		assertEquals(later, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs() / 1000 * 1000);
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
	}

	@Test
	public void oneNumbersLogShowsAllDatesFromTheListAndTheDayFromTheDay() {
		calendar.findViewById(R.id.llcalllogtoggler).performClick();
		phone.idle();
		ListView list = calendar.findViewById(R.id.callloglistview);
		// Row 2 of the list is YUKI's 9:05 call.
		list.performItemClick(list.getChildAt(2), 2, 2);
		CallLogViewer log = (CallLogViewer) phone.next(5);
		String date = holiday.get(Calendar.YEAR) + "." + (holiday.get(Calendar.MONTH) + 1) + "." + holiday.get(Calendar.DATE);
		assertEquals("Yuki Sato", text(log, R.id.tvcalllogfriendnameviewer));
		assertEquals(app.getResources().getIdentifier("japan_48", "drawable", app.getPackageName()),
				shadowOf(log.findViewById(R.id.ivcalllogflagviewer).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, log.findViewById(R.id.llcalllogalldate).getVisibility());
		ListView rows = log.findViewById(R.id.lvcalllogadviewphonelist);
		// Each row carries its own date, then time, duration (95 s gives "1m 35s") and charge.
		assertEquals(date + " 09:05 AM 1m 35s 0원", row(rows, 0));
		// The incoming 20 s call from a week earlier is in the same log because its dashed number
		// matches.
		assertTrue(row(rows, 1), row(rows, 1).endsWith(" 6:00 PM 20s 0원"));
		assertEquals("", row(rows, 2));
		log.finish();
		phone.idle();
		settle();

		// Back to the month grid before a day is opened.
		calendar.findViewById(R.id.ibcallisttogglecalendar).performClick();
		openDay(holiday.get(Calendar.DATE));
		ListView day = calendar.findViewById(R.id.lvdayviewerlist);
		day.performItemClick(day.getChildAt(3), 3, 3);
		log = (CallLogViewer) phone.next(5);
		assertEquals("Yuki Sato", text(log, R.id.tvcalllogfriendnameviewer));
		assertEquals(date, text(log, R.id.tvcalllogdate));
		rows = log.findViewById(R.id.lvcalllogadviewphonelist);
		// Opened from a day, the log shows only that day's call, without dates in its rows.
		assertEquals("09:05 AM 1m 35s 0원", row(rows, 0));
		assertEquals("", row(rows, 1));
	}

	@Test
	public void timesAtNoonAndJustAfterMidnightShowAs12() {
		// 12:30 and 00:15 on the holiday check both 12-hour edge cases.
		message(1, AMY, at(0, 12, 30));
		message(1, AMY, at(0, 0, 15));
		calendar.findViewById(R.id.llcalllogtoggler).performClick();
		phone.idle();
		ListView list = calendar.findViewById(R.id.callloglistview);
		String date = holiday.get(Calendar.YEAR) + "." + (holiday.get(Calendar.MONTH) + 1) + "." + holiday.get(Calendar.DATE);
		// Row order: 20:00 MMS, 14:30 SMS, 12:30, 9:05 call, then 00:15, so hour 12 reads "12 PM"
		// and hour 0 reads "12 AM".
		assertEquals(date + " 12:30 PM Amy Lee", row(list, 2));
		assertEquals(date + " 12:15 AM Amy Lee", row(list, 4));
		list.performItemClick(list.getChildAt(2), 2, 2);
		CallLogViewer log = (CallLogViewer) phone.next(5);
		ListView rows = log.findViewById(R.id.lvcalllogadviewphonelist);
		// Row 0 of AMY's log is the 14:30 SMS; the two new messages follow it.
		assertEquals(Arrays.asList(date + " 12:30 PM 0원", date + " 12:15 AM 0원"), Arrays.asList(row(rows, 1), row(rows, 2)));
		log.finish();
		phone.idle();
		settle();

		calendar.findViewById(R.id.ibcallisttogglecalendar).performClick();
		openDay(holiday.get(Calendar.DATE));
		// Row 0 is the holiday, then 20:00, 14:30 and 12:30, which the day writes with the same
		// "12".
		assertEquals("12:30 PM Amy Lee", row(calendar.findViewById(R.id.lvdayviewerlist), 3));
	}

	@Test
	public void backClosesTheDayAndOtherwiseAsksBeforeQuitting() {
		openDay(holiday.get(Calendar.DATE));
		// The first back only closes the open day.
		pressBack();
		assertNull(calendar.findViewById(R.id.lvdayviewerlist));
		assertFalse(calendar.isFinishing());

		// With no day open, back asks before quitting; Cancel keeps the app and OK destroys
		// MainMenu.
		pressBack();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Phone.texts(quit).containsAll(Arrays.asList("Smart 002", "Quit the app?", "OK", "Cancel")));
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertFalse(calendar.isFinishing());
		pressBack();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertTrue(menu.isDestroyed());
	}

	/** A moment relative to the holiday: days after it, at hour:minute. */
	private long at(int days, int hour, int minute) {
		// Cloned so that the holiday is never changed; for example at(-7, 18, 0) is 18:00 a week
		// before it.
		Calendar time = (Calendar) holiday.clone();
		time.add(Calendar.DATE, days);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return time.getTimeInMillis();
	}

	private static String stamp(long time) {
		// A 14-digit local stamp in the form that callHistory and alarmList store.
		return DateFormat.format("yyyyMMddkkmmss", time).toString();
	}

	/** A message as the message screens enter it into the history. */
	private void message(int type, String number, long time) {
		// Fills the placeholders with type, number, start stamp and a zero, leaving the other
		// columns null.
		DataBaseHelper2.getInstance(app, "smart.sqlite").getDatabase().execSQL(
				"insert into callHistory values (null, null, ?, ?, ?, null, null, ?, null);", new Object[] { type, number, stamp(time), 0 });
	}

	private void openCalendar() {
		// The tab button loads the CallList into MainMenu's local activity manager.
		menu.findViewById(R.id.ibcalendar).performClick();
		phone.idle();
		calendar = (CallList) menu.getLocalActivityManager().getCurrentActivity();
		settle();
	}

	/** Leaves the tab for My menu and comes back to a new one. */
	private void reopenCalendar() {
		// My menu is opened first, so coming back creates a new CallList.
		menu.findViewById(R.id.ibmembership).performClick();
		phone.idle();
		openCalendar();
	}

	/** Waits until the app's work is done and its progress dialog closed. */
	private void settle() {
		// Alert dialogs are ignored, so an open picker or question does not stop the wait; only
		// other shown dialogs, such as the progress dialog, do.
		phone.waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && !(dialog instanceof AlertDialog)) {
					return false;
				}
			}
			return true;
		}, 20);
	}

	private void pick(int year, int month) {
		calendar.findViewById(R.id.ivmainheadertitle).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		settle();
	}

	private void country(int which) {
		calendar.findViewById(R.id.selectCountryButton).performClick();
		// Chooses the country by its position in the list dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		phone.idle();
	}

	/** Sets the open day's alarm at hour:minute of the given date; returns its time. */
	private long setAlarm(Calendar date, int hour, int minute) {
		calendar.findViewById(R.id.alarmBtn).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DATE));
		TimePicker time = picker.findViewById(R.id.timePicker);
		time.setHour(hour);
		time.setMinute(minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		Calendar when = (Calendar) date.clone();
		when.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), hour, minute, 0);
		// Milliseconds are zeroed so the value equals stored and scheduled times cut to the
		// second.
		when.set(Calendar.MILLISECOND, 0);
		return when.getTimeInMillis();
	}

	/** A finger across the month: 1 to the next month, -1 to the one before. */
	private void fling(int direction) {
		// Day 15 exists in every month and sits inside the grid, so the swipe always starts on a
		// cell.
		View cell = cell(15);
		long down = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 20, 0));
		// The finger moves 60 then 120 pixels along x within 20 ms: leftward for 1 (next month)
		// and rightward for -1.
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 200 - 60 * direction, 20, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 200 - 120 * direction, 20, 0));
		phone.idle();
		settle();
	}

	private void tap(View cell) {
		long down = SystemClock.uptimeMillis();
		// A short press at the cell's corner, 50 ms long, that the grid reads as a tap.
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		phone.idle();
		settle();
	}

	/** Opens a day of the holiday's month. */
	private void openDay(int date) {
		// The holiday's month is picked first, so `date` always refers to that month.
		pick(holiday.get(Calendar.YEAR), holiday.get(Calendar.MONTH));
		tap(cell(date));
	}

	private void pressBack() {
		// Both key-down and key-up are sent, as a real back press does.
		calendar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		calendar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		phone.idle();
	}

	/** The cell of a day of the month shown. */
	private View cell(int date) {
		int[] lines = { R.id.llcalendarline0, R.id.llcalendarline1, R.id.llcalendarline2, R.id.llcalendarline3,
				R.id.llcalendarline4, R.id.llcalendarline5 };
		// Searches the six rows by the number's text; blank cells show "" and never match.
		for (int line : lines) {
			ViewGroup cells = calendar.findViewById(line);
			for (int i = 0; i < cells.getChildCount(); i++) {
				if (number(cells.getChildAt(i)).getText().toString().equals(String.valueOf(date))) {
					return cells.getChildAt(i);
				}
			}
		}
		// Fails the test when the shown month has no such day.
		throw new AssertionError("no day " + date);
	}

	private static TextView number(View cell) {
		return cell.findViewById(R.id.tvdaynumber);
	}

	/** The icons a cell shows. */
	private static String icons(View cell) {
		List<String> icons = new ArrayList<>();
		for (int id : new int[] { R.id.phoneicon, R.id.smsicon, R.id.mmsicon, R.id.memoicon }) {
			// isShown also checks the parents' visibility; entry names give strings such as
			// "[phoneicon, smsicon]".
			if (cell.findViewById(id).isShown()) {
				icons.add(cell.getResources().getResourceEntryName(id));
			}
		}
		return icons.toString();
	}

	private static String title(int year, int month) {
		// `month` is 0-based as in Calendar, e.g. title(2012, 11) gives "Dec, 2012 ▼".
		return new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" }[month] + ", "
				+ year + " ▼";
	}

	/** The texts a list row shows, separated by blanks. */
	private static String row(ListView list, int i) {
		return String.join(" ", Phone.texts(list.getChildAt(i)));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String history() {
		// Memos are excluded, and the sort makes the order independent of the table's order.
		return rows("select type, phonenumber from callHistory where type != 3 order by type, phonenumber");
	}

	private String memos() {
		return rows("select type, starttime, memo from callHistory where type = 3");
	}

	private String alarms() {
		// alarmTime is cut to whole seconds so it can be compared with the values setAlarm
		// returns.
		return rows("select alarmDate, message, rCode, alarmTime / 1000 * 1000, setTime, state from alarmList order by alarmTime");
	}

	private String rows(String query) {
		// Each row's columns are joined by blanks inside a bracketed list, so an empty result
		// reads "[]".
		List<String> rows = new ArrayList<>();
		try (Cursor c = DataBaseHelper2.getInstance(app, "smart.sqlite").getDatabase().rawQuery(query, null)) {
			while (c.moveToNext()) {
				List<String> columns = new ArrayList<>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					columns.add(c.getString(i));
				}
				rows.add(String.join(" ", columns));
			}
		}
		return rows.toString();
	}

	/** The number the last message broadcast asks to write to. */
	private String messaged() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks back from the newest broadcast to the last ACTION_MSG.
		for (int i = sent.size() - 1; ; i--) {
			if (MainMenu.ACTION_MSG.equals(sent.get(i).getAction())) {
				return sent.get(i).getStringExtra("phonenumber");
			}
		}
	}

	/** MainMenu opens a tab whose screen comes with its own issue: its missing layout ends the step there. */
	private void screenWithoutLayoutYet() {
		// The tab switch and broadcast happen before the exception, so swallowing
		// Resources.NotFoundException lets the test go on to check them.
		try {
			phone.idle();
		} catch (Resources.NotFoundException noLayoutYet) {
		}
	}
}
