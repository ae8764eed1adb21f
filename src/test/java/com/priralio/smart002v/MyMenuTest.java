/*
 * Robolectric tests that walk a signed-up user through MainMenu's My menu tab: its panels, the
 * business promotion dialog, the language switch, the web pages that post a command, the country
 * rate list with its search and fast-scroll index, and the service guide pager. Each test starts
 * from the preferences written in signedUp, opens My menu through the footer button, then checks
 * views, dialogs, started intents and posted data. The field main holds the MainMenu last opened:
 * myMenu sets it, and switchLanguage replaces it because a language change destroys MainMenu and a
 * new one starts. The rate tests fill the table with rateTable before opening My menu. Static
 * helpers rebuild list rows and compare images by sampled pixels.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatro.android.SystemUtils;
import com.priralio.smart002v.charge.ChargeDBManager;
import com.priralio.smart002v.charge.ChargeManager;
import com.priralio.smart002v.charge.data.ChargeInfoData;
import com.priralio.smart002v.memberservice.MemberService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import device.Phone;
import device.WebViewShadow;

/**
 * My menu (MyMenu, the tab behind the footer's My menu button) and its service guide
 * (MemberService), as a signed-up user reaches them from MainMenu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewShadow.class)
public class MyMenuTest {
	/**
	 * User id written into the regist preferences and expected again as the id parameter of each
	 * posted command.
	 */
	static final String USER = "01055501234";

	Phone phone;
	Application app;
	MainMenu main;

	/**
	 * Runs before each test, so every test starts with Korean as the language, a stored user id
	 * and the first download flag set; the Korean texts asserted below depend on the language
	 * chosen here.
	 */
	@Before
	public void signedUp() {
		phone = new Phone();
		app = phone.application;
		// What SplashScreen, the sign-up and the map's first start leave behind.
		LocalizeUtil.getInstance(app).setLanguage(app, "ko");
		app.getSharedPreferences("regist", Context.MODE_PRIVATE).edit().putString("id", USER).putInt("true", 0)
				.putInt("isfirstdownload", 1).commit();
	}

	@After
	public void quit() {
		phone.quit();
	}

	/** Starts MainMenu and taps its My menu button. */
	MyMenu myMenu() {
		main = (MainMenu) phone.open(new Intent(app, MainMenu.class));
		return myMenu(main);
	}

	MyMenu myMenu(MainMenu menu) {
		// Keeps main in step with the MainMenu passed in, which after a language change is a new
		// instance.
		main = menu;
		menu.findViewById(R.id.ibmembership).performClick();
		phone.idle();
		// The footer button is selected while its tab is shown, which confirms the tab switch
		// before the activity is read.
		assertTrue(menu.findViewById(R.id.ibmembership).isSelected());
		// My menu runs as an embedded activity of MainMenu's local activity manager, so it is
		// fetched from there rather than from the started activities.
		return (MyMenu) menu.getLocalActivityManager().getCurrentActivity();
	}

	/** Picks a language on the language panel; MainMenu starts again, and My menu is opened on it. */
	MyMenu switchLanguage(MyMenu menu, int button) {
		tap(menu, R.id.iblanguageSetting);
		tap(menu, button);
		// Choosing another language finishes the current MainMenu; the new one is taken from
		// phone.next and My menu is opened on it again.
		assertTrue(main.isDestroyed());
		return myMenu((MainMenu) phone.next(5));
	}

	/** Fills the rate table as the map's first start does: cmd=bandinfo through ChargeManager. */
	void rateTable() {
		assertTrue(ChargeManager.updateChargeInfo(app));
	}

	/**
	 * Clicks a view by id and lets the resulting work run, so the assertion that follows sees the
	 * new state.
	 */
	void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		phone.idle();
	}

	static int shown(Activity a, int id) {
		// Returns View.VISIBLE, View.INVISIBLE or View.GONE; panels are compared by this value
		// rather than by isShown.
		return a.findViewById(id).getVisibility();
	}

	static AlertDialog dialog() {
		// Latest dialog shown anywhere in the app; each caller opens a dialog just before reading
		// it, so this is the one its tap produced.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void back(Activity a) {
		// A full press is sent, down then up, as a real back key arrives.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		phone.idle();
	}

	@Test
	public void opensFromTheFooterWithItsMainPanelAndBackOnItAsksToQuit() {
		MyMenu menu = myMenu();
		assertEquals("membership", main.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, shown(menu, R.id.llmembershipmain));
		for (int id : new int[] { R.id.ibmembershipservice, R.id.ibmembershipsettingbiz, R.id.ibmembercharge,
				R.id.ibmembercountrycharge, R.id.ibmembernotice, R.id.ibmemberfaq, R.id.iblanguageSetting }) {
			assertTrue(menu.findViewById(id).isShown());
		}
		assertTrue(Phone.texts(menu).contains("마이메뉴"));

		// First back on the main panel asks whether to quit; the negative button keeps MainMenu
		// alive.
		back(menu);
		assertTrue(Phone.texts(dialog()).contains("앱을 종료하시겠습니까?"));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertFalse(main.isFinishing());

		// Second back, confirmed this time, destroys both My menu and its host MainMenu.
		back(menu);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertTrue(menu.isDestroyed());
		assertTrue(main.isDestroyed());
	}

	@Test
	public void serviceGuidePagesJumpsDetailLinkAndBackToMyMenu() {
		MyMenu menu = myMenu();
		tap(menu, R.id.ibmembershipservice);
		// Opening the guide destroys My menu and leaves the tab with no current activity; the
		// guide is a separate activity.
		assertTrue(menu.isDestroyed());
		assertNull(main.getLocalActivityManager().getCurrentActivity());
		Activity guide = phone.next(5);
		assertTrue(guide instanceof MemberService);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(11, pager.getAdapter().getCount());
		assertPage(guide, 0, R.drawable.title_guide);

		// The three jumps of page 0, each from page 0.
		int[][] jumps = { { R.id.guideGoodBtn, 1, R.drawable.title_guide_01, R.drawable.guide_view_01_01 },
				{ R.id.guideFunctionBtn, 5, R.drawable.title_guide_02, R.drawable.guide_view_02_01 },
				{ R.id.guideRecommendBtn, 10, R.drawable.title_guide_03, R.drawable.guide_view_03_02 } };
		for (int[] jump : jumps) {
			// Each jump starts from page 0 because the three jump buttons live on page 0's view.
			pager.setCurrentItem(0, false);
			phone.idle();
			pageView(pager, 0).findViewById(jump[0]).performClick();
			phone.idle();
			assertPage(guide, jump[1], jump[2]);
			ImageView image = (ImageView) pageView(pager, jump[1]).findViewById(R.id.mGuideImage);
			assertTrue(sameImage(jump[3], (BitmapDrawable) image.getDrawable()));
			// The target page's image is checked by sampled pixels and must have a layout height
			// of 800.
			assertEquals(800, image.getLayoutParams().height);
		}

		// A swipe to the left turns to the next page; the last page stays the last.
		pager.setCurrentItem(4, false);
		phone.idle();
		// From page 4 a left swipe lands on page 5, whose title is the second section's title.
		swipeLeft(pager);
		assertPage(guide, 5, R.drawable.title_guide_02);
		pager.setCurrentItem(10, false);
		// From page 10, the last of 11, the same swipe keeps page 10.
		swipeLeft(pager);
		assertPage(guide, 10, R.drawable.title_guide_03);

		pager.setCurrentItem(0, false);
		phone.idle();
		pageView(pager, 0).findViewById(R.id.guideDetail).performClick();
		// getNextStartedActivity takes the intent out of the queue, so each later check sees only
		// newer starts.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, detail.getAction());
		assertEquals("http://www.carrier.example/com/lins/lins/RetrieveCoUserInfo.hpi", detail.getDataString());

		// The guide's own back button brings back a new My menu on its main panel, with the footer
		// button still selected.
		guide.findViewById(R.id.guide_back_btn).performClick();
		phone.idle();
		assertTrue(guide.isDestroyed());
		Activity again = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(again instanceof MyMenu);
		assertEquals(View.VISIBLE, shown(again, R.id.llmembershipmain));
		assertTrue(main.findViewById(R.id.ibmembership).isSelected());
	}

	@Test
	public void bizPromotionCallsSignsUpOrCancels() {
		MyMenu menu = myMenu();
		tap(menu, R.id.ibmembershipsettingbiz);
		// The three dialog buttons are tried in turn, each on a new dialog from a new tap.
		assertTrue(Phone.texts(dialog()).contains(app.getString(R.string.PROMOTION_002_TITLE)));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		phone.idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:15440002", call.getDataString());

		tap(menu, R.id.ibmembershipsettingbiz);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http", page.getData().getScheme());

		tap(menu, R.id.ibmembershipsettingbiz);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertFalse(dialog().isShowing());
		// The negative button closes the dialog and starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aLanguageChangeStartsMainMenuAgainInThatLanguage() {
		MyMenu menu = myMenu();
		tap(menu, R.id.iblanguageSetting);
		assertEquals(View.VISIBLE, shown(menu, R.id.lllanguageSetting));
		// Korean is selected here because signedUp set it.
		assertTrue(menu.findViewById(R.id.iblanguageKoreanCheck).isSelected());
		assertFalse(menu.findViewById(R.id.iblanguageEnglishCheck).isSelected());
		assertTrue(Phone.texts(menu).contains("언어 설정"));

		// The current language again: nothing starts again.
		tap(menu, R.id.iblanguageKorean);
		// Picking the language already in use leaves MainMenu running and starts no new activity.
		assertFalse(main.isFinishing());
		assertNull(phone.nextIntent());
		back(menu);

		// Either the check mark or the language button itself switches the language; both forms
		// are used across these tests.
		MyMenu english = switchLanguage(menu, R.id.iblanguageEnglishCheck);
		assertEquals("en", LocalizeUtil.getInstance(app).getCurLanguage(app));
		assertTrue(Phone.texts(english).contains("My menu"));
		tap(english, R.id.iblanguageSetting);
		assertTrue(english.findViewById(R.id.iblanguageEnglishCheck).isSelected());
		assertFalse(english.findViewById(R.id.iblanguageKoreanCheck).isSelected());
		assertTrue(Phone.texts(english).contains("Language"));
		back(english);

		MyMenu korean = switchLanguage(english, R.id.iblanguageKorean);
		assertTrue(Phone.texts(korean).contains("마이메뉴"));
	}

	@Test
	public void usageNoticeAndFaqPagesPostTheirCommand() {
		// Each posted command carries the user id and the device id from SystemUtils.getDID.
		String user = "&id=" + USER + "&did=" + SystemUtils.getDID(app);
		int[][] pages = { { R.id.ibmembercharge, R.id.llmembershipcharge, R.id.webview1 },
				{ R.id.ibmembernotice, R.id.llmembershipnotice, R.id.webnotice },
				{ R.id.ibmemberfaq, R.id.llmembershipfaq, R.id.webfaq } };
		// Rows are languages and columns match pages: in Korean the language parameter is empty;
		// in English the charge page changes its command to billweben while notice and faq keep
		// theirs and add language=en.
		String[][] posts = { { "cmd=billweb" + user, "cmd=noticeweb" + user + "&language=", "cmd=faqweb" + user + "&language=" },
				{ "cmd=billweben" + user, "cmd=noticeweb" + user + "&language=en", "cmd=faqweb" + user + "&language=en" } };
		MyMenu menu = myMenu();
		for (int round = 0; round < posts.length; round++) {
			if (round == 1) {
				// Round 1 repeats the three pages after switching to English.
				menu = switchLanguage(menu, R.id.iblanguageEnglish);
			}
			for (int p = 0; p < pages.length; p++) {
				tap(menu, pages[p][0]);
				assertEquals(View.VISIBLE, shown(menu, pages[p][1]));
				WebViewShadow web = Shadow.extract(menu.findViewById(pages[p][2]));
				// Only the host may vary; port and path are fixed.
				assertTrue(web.getLastPostUrl(), web.getLastPostUrl().matches("https://[^/]+:31043/mweb/smartweb\\.jsp"));
				assertEquals(posts[round][p], new String(web.getLastPostData(), StandardCharsets.UTF_8));
				back(menu);
			}
		}

		// Closing the app destroys the pages' web views on the main thread, once their zoom controls are gone.
		List<WebView> webs = new ArrayList<WebView>();
		// The web views come from the English My menu, the last one opened.
		for (int[] page : pages) {
			webs.add((WebView) menu.findViewById(page[2]));
		}
		phone.quit();
		// The main looper is advanced by the zoom-controls timeout so work delayed by that long
		// has run before destroy is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
		for (WebView web : webs) {
			assertTrue(shadowOf(web).wasDestroyCalled());
		}
	}

	@Test
	public void usageNoticeAndFaqWithoutNetworkShowTheAlert() {
		MyMenu menu = myMenu();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile and no Wi-Fi network info, the device reports no connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		for (int id : new int[] { R.id.ibmembercharge, R.id.ibmembernotice, R.id.ibmemberfaq }) {
			tap(menu, id);
			assertTrue(dialog().isShowing());
			assertTrue(Phone.texts(dialog()).contains("네트워크 연결 상태를 확인해 주세요."));
			dialog().dismiss();
			// After the alert the main panel stays shown and no page panel opens.
			assertEquals(View.VISIBLE, shown(menu, R.id.llmembershipmain));
		}
		for (int web : new int[] { R.id.webview1, R.id.webnotice, R.id.webfaq }) {
			// None of the three web views posted anything.
			assertNull(((WebViewShadow) Shadow.extract(menu.findViewById(web))).getLastPostUrl());
		}
	}

	@Test
	public void countryRatesFeaturedFirstThenAllWithIndexAndRows() {
		rateTable();
		// Size of the full table, read before the list is opened.
		int all = ChargeManager.getCurrentChargeInfo(app).size();
		MyMenu menu = myMenu();
		tap(menu, R.id.ibmembercountrycharge);
		assertEquals(View.VISIBLE, shown(menu, R.id.llmembershipcountrycharge));
		assertTrue(Phone.texts(menu).contains("국가별 요금"));
		ListView list = (ListView) menu.findViewById(R.id.lvcountrycharge);
		List<String> names = names(list);
		// Seven featured rows come first, followed by every country of the table, so the list has
		// 7 + all rows; index 7, 아프가니스탄, is the first row of the full list.
		assertEquals(7 + all, names.size());
		assertEquals(Arrays.asList("미국", "일본", "중국", "필리핀", "호주", "태국", "베트남", "아프가니스탄"), names.subList(0, 8));
		View usa = row(list, 0);
		assertEquals("4.5원", text(usa, R.id.rowcharge));
		assertEquals("1", text(usa, R.id.rownum));
		// The flag is the row view's background, not an image source.
		assertTrue(sameImage(R.drawable.usa_48, (BitmapDrawable) ((ImageView) usa.findViewById(R.id.rowflagview)).getBackground()));
		assertEquals("7.8원", text(row(list, 6), R.id.rowcharge));
		assertTrue(list.isFastScrollEnabled());
		assertIndex(list, names, true);

		MyMenu english = switchLanguage(menu, R.id.iblanguageEnglish);
		tap(english, R.id.ibmembercountrycharge);
		assertTrue(Phone.texts(english).contains("Rates by country"));
		list = (ListView) english.findViewById(R.id.lvcountrycharge);
		names = names(list);
		// Featured block in English; the first full-list row follows at index 7.
		assertEquals(Arrays.asList("USA", "Japan", "CHINA", "Philippines", "AUSTRALIA", "Thailand", "Vietnam", "AUSTRALIA"),
				names.subList(0, 8));
		assertEquals("KRW 4.5", text(row(list, 0), R.id.rowcharge));
		assertEquals("84", text(row(list, 6), R.id.rownum));
		// false makes the index check use Latin initials.
		assertIndex(list, names, false);
	}

	@Test
	public void rateSearchByInitialConsonantsOrEnglishNameWithoutTheFeaturedBlock() {
		rateTable();
		// A second row that is called USA in English: only the one called 미국 heads the list.
		ArrayList<ChargeInfoData> hawaii = new ArrayList<ChargeInfoData>();
		// Its English name is USA like the featured row, so the list must still pick only the row
		// named 미국 for the featured block.
		hawaii.add(new ChargeInfoData("US", "미국(하와이)", "USA", "1808", "10", "4.5"));
		ChargeDBManager.updateChargeDatas(app, hawaii);
		MyMenu menu = myMenu();
		tap(menu, R.id.ibmembercountrycharge);
		ListView list = (ListView) menu.findViewById(R.id.lvcountrycharge);
		EditText search = (EditText) menu.findViewById(R.id.etcountrysearch);
		// Korean queries match syllables or initial consonants, even mixed as in 호ㅈ, anywhere in
		// the name: ㅂㅌ finds 지부티 by its second and third syllables. A Latin query such as ja finds
		// no Korean names.
		String[][] korean = { { "ㅁㄱ", "미국령사모아", "몽골", "미국", "미국령버진아일랜드", "미국(하와이)" },
				{ "ㅂㅌ", "부탄", "지부티", "바티칸", "베트남" }, { "호ㅈ", "호주" }, { "ㄴㅁ", "나미비아", "파나마" },
				{ "일", "독일", "아일랜드", "일본", "영국령버진아일랜드", "미국령버진아일랜드" }, { "ja" } };
		for (String[] query : korean) {
			search.setText(query[0]);
			phone.idle();
			assertEquals(query[0], Arrays.asList(query).subList(1, query.length), names(list));
		}
		// Clearing the search brings the featured block back.
		search.setText("");
		phone.idle();
		List<String> names = names(list);
		assertEquals(Arrays.asList("미국", "일본"), names.subList(0, 2));
		// The Hawaii row stays out of the featured block, so 미국 appears there once.
		assertEquals(1, Collections.frequency(names.subList(0, 7), "미국"));

		MyMenu english = switchLanguage(menu, R.id.iblanguageEnglish);
		tap(english, R.id.ibmembercountrycharge);
		list = (ListView) english.findViewById(R.id.lvcountrycharge);
		search = (EditText) english.findViewById(R.id.etcountrysearch);
		// Latin queries ignore case: Ja finds Azerbaijan, us finds both rows named USA, and Korean
		// consonants find nothing.
		String[][] latin = { { "Ja", "Azerbaijan", "Jamaica", "Japan" }, { "viet", "Vietnam" },
				{ "us", "AUSTRALIA", "Austria", "Belarus", "Cyprus", "Mauritius", "Northern Cyprus", "Russian", "USA", "USA",
						"VirginIslandsUS" },
				{ "ㅁㄱ" } };
		for (String[] query : latin) {
			search.setText(query[0]);
			phone.idle();
			assertEquals(query[0], Arrays.asList(query).subList(1, query.length), names(list));
		}
		search.setText("");
		phone.idle();
		names = names(list);
		assertEquals(Arrays.asList("USA", "Japan", "CHINA", "Philippines", "AUSTRALIA", "Thailand", "Vietnam"), names.subList(0, 7));
		// Item 0 is the data row itself, and its call band is 1.
		assertEquals("1", ((ChargeInfoData) list.getAdapter().getItem(0)).getCallBand());
	}

	@Test
	public void eachPanelsBackButtonReturnsToTheMainPanel() {
		rateTable();
		MyMenu menu = myMenu();
		// Each triple is the opening button, the panel it shows and that panel's back button.
		int[][] panels = { { R.id.ibmembercharge, R.id.llmembershipcharge, R.id.charge_back_btn },
				{ R.id.ibmembercountrycharge, R.id.llmembershipcountrycharge, R.id.country_back_btn },
				{ R.id.ibmembernotice, R.id.llmembershipnotice, R.id.notice_back_btn },
				{ R.id.ibmemberfaq, R.id.llmembershipfaq, R.id.faq_back_btn },
				{ R.id.iblanguageSetting, R.id.lllanguageSetting, R.id.language_back_btn } };
		for (int[] panel : panels) {
			tap(menu, panel[0]);
			assertEquals(View.GONE, shown(menu, R.id.llmembershipmain));
			assertEquals(View.VISIBLE, shown(menu, panel[1]));
			tap(menu, panel[2]);
			assertEquals(View.VISIBLE, shown(menu, R.id.llmembershipmain));
			assertEquals(View.GONE, shown(menu, panel[1]));
		}
		// None of the panels or their back buttons raised an alert.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	/** Each section of the fast-scroll index points at the first row after the featured block with that initial. */
	static void assertIndex(ListView list, List<String> names, boolean korean) {
		// The rate list's adapter is an IndexAdapter, which supplies the fast-scroll sections.
		IndexAdapter index = (IndexAdapter) list.getAdapter();
		Object[] sections = index.getSections();
		// Section 0 is a blank that covers the featured block from position 0.
		assertEquals(" ", sections[0]);
		assertEquals(0, index.getPositionForSection(0));
		for (int s = 1; s < sections.length; s++) {
			int first = index.getPositionForSection(s);
			// Rows from 7 up to the section's position must not start with its initial, and the
			// row at that position must: for section ㅁ, the first full-list row starting with ㅁ is
			// the target.
			for (int i = 7; i <= first; i++) {
				assertEquals(sections[s] + " " + names.get(i), i == first, sections[s].equals(initial(names.get(i), korean)));
			}
		}
		assertTrue(sections.length > 10);
	}

	static String initial(String name, boolean korean) {
		char c = name.charAt(0);
		// Hangul syllables start at U+AC00 and each leading consonant covers 588 syllables (21
		// vowels times 28 finals), so offset / 588 indexes the 19 leading consonants: 미 is U+BBF8,
		// offset 4088, 4088 / 588 = 6, which gives ㅁ. Otherwise the first letter is lowercased, so
		// USA gives u.
		return korean ? "" + "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ".charAt((c - 0xAC00) / 588) : ("" + c).toLowerCase();
	}

	static View row(ListView list, int position) {
		// Passing null as convertView builds a new row each time, so positions off screen work
		// too.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads every adapter position, not only the rows laid out on screen.
			names.add(text(row(list, i), R.id.rowcontryname));
		}
		return names;
	}

	boolean sameImage(int drawable, BitmapDrawable shown) {
		// Only two pixels are compared, the top centre (y = 2) and the left middle (x = 2); each
		// is taken relative to its own bitmap's width and height, so the sizes may differ.
		Bitmap expected = ((BitmapDrawable) app.getDrawable(drawable)).getBitmap();
		Bitmap actual = shown.getBitmap();
		return expected.getPixel(expected.getWidth() / 2, 2) == actual.getPixel(actual.getWidth() / 2, 2)
				&& expected.getPixel(2, expected.getHeight() / 2) == actual.getPixel(2, actual.getHeight() / 2);
	}

	static View pageView(ViewPager pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The pager lays pages one width apart, so left / width gives the page: with width
			// 480, a child at left 2400 is page 5. Only children the pager keeps attached can be
			// found.
			if (Math.round((float) child.getLeft() / pager.getWidth()) == page) {
				return child;
			}
		}
		throw new AssertionError("page " + page + " is not in the pager");
	}

	void assertPage(Activity guide, int page, int title) {
		assertEquals(page, ((ViewPager) guide.findViewById(R.id.pager)).getCurrentItem());
		for (int i = 1; i <= 11; i++) {
			// Dots are looked up by name from guideNavi1 to guideNavi11, and dot page + 1 is the
			// focused one, so page 5 lights guideNavi6.
			int dot = guide.getResources().getIdentifier("guideNavi" + i, "id", guide.getPackageName());
			int expected = i == page + 1 ? R.drawable.guide_navi_focus : R.drawable.guide_navi_normal;
			assertTrue("dot " + i, sameImage(expected, (BitmapDrawable) guide.findViewById(dot).getBackground()));
		}
		assertTrue(sameImage(title, (BitmapDrawable) guide.findViewById(R.id.guide_title_Image).getBackground()));
	}

	void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// The finger moves at mid height from 80% to 10% of the width.
		float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.8f, to = pager.getWidth() * 0.1f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves 10 ms apart: with width 480, x steps from 384 toward 48 by 67.2 each
			// time.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
		// One second of main-looper time lets the pager's settle scroll finish before the page is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
