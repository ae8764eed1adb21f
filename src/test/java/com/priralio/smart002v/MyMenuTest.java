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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatro.android.SystemUtils;
import com.priralio.smart002v.charge.ChargeDBManager;
import com.priralio.smart002v.charge.data.ChargeInfoData;
import com.priralio.smart002v.memberservice.MemberService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * My menu (MyMenu) and its service guide (MemberService), as a signed-up user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewShadow.class)
public class MyMenuTest {
	/** Rate rows as the bandinfo reply gives them, in its order: code, Korean, English, band, unit, rate. */
	static final String[][] RATES = { { "GH", "가나", "GHANA", "233", "10", "350" }, { "GU", "괌", "GUAM", "1671", "10", "98" },
			{ "DE", "독일", "GERMANY", "49", "10", "120" }, { "US", "미국", "USA", "1", "10", "48" },
			{ "US", "미국(하와이)", "USA", "1808", "10", "60" }, { "VN", "베트남", "VIETNAM", "84", "10", "139.5" },
			{ "JP", "일본", "JAPAN", "81", "10", "65" }, { "CN", "중국", "CHINA", "86", "10", "72" },
			{ "TH", "태국", "THAILAND", "66", "10", "130" }, { "PH", "필리핀", "PHILIPPINES", "63", "10", "150" },
			{ "AU", "호주", "AUSTRALIA", "61", "10", "80" } };
	static final String USER = "01055501234";

	Phone phone;
	Application app;

	@Before
	public void signedUp() {
		phone = new Phone();
		app = phone.application;
		// What SplashScreen and the sign-up leave behind.
		LocalizeUtil.getInstance(app).setLanguage(app, "ko");
		app.getSharedPreferences("regist", Context.MODE_PRIVATE).edit().putString("id", USER).putInt("true", 0).commit();
		Constant.LCD_WIDTH = 480;
		Constant.LCD_HEIGHT = 800;
	}

	Activity myMenu() {
		return phone.open(new Intent(app, MyMenu.class));
	}

	void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		phone.idle();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		phone.idle();
	}

	void language(String language) {
		LocalizeUtil.getInstance(app).setLanguage(app, language);
	}

	@Test
	public void opensWithMainPanelAndBackOnItAsksToQuit() {
		Activity menu = myMenu();
		assertEquals(View.VISIBLE, shown(menu, R.id.llmembershipmain));
		for (int id : new int[] { R.id.ibmembershipservice, R.id.ibmembershipsettingbiz, R.id.ibmembercharge,
				R.id.ibmembercountrycharge, R.id.ibmembernotice, R.id.ibmemberfaq, R.id.iblanguageSetting }) {
			assertTrue(menu.findViewById(id).isShown());
		}
		assertTrue(Phone.texts(menu).contains("마이메뉴"));

		back(menu);
		assertTrue(Phone.texts(dialog()).contains("앱을 종료하시겠습니까?"));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertFalse(menu.isFinishing());

		back(menu);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void serviceGuidePagesJumpsDetailLinkAndBack() {
		Activity menu = myMenu();
		tap(menu, R.id.ibmembershipservice);
		assertEquals(1, broadcasts("Pack.Smart002.ACTION.MyMenu", 1));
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
			pager.setCurrentItem(0, false);
			phone.idle();
			pageView(pager, 0).findViewById(jump[0]).performClick();
			phone.idle();
			assertPage(guide, jump[1], jump[2]);
			assertTrue(sameImage(jump[3], ((BitmapDrawable) ((ImageView) pageView(pager, jump[1]).findViewById(R.id.mGuideImage)).getDrawable())));
		}

		// A swipe to the left turns to the next page, the last page stays the last.
		pager.setCurrentItem(4, false);
		phone.idle();
		swipeLeft(pager);
		assertPage(guide, 5, R.drawable.title_guide_02);
		pager.setCurrentItem(10, false);
		swipeLeft(pager);
		assertPage(guide, 10, R.drawable.title_guide_03);

		pager.setCurrentItem(0, false);
		phone.idle();
		pageView(pager, 0).findViewById(R.id.guideDetail).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, detail.getAction());
		assertEquals("http://www.carrier.example/com/lins/lins/RetrieveCoUserInfo.hpi", detail.getDataString());

		guide.findViewById(R.id.guide_back_btn).performClick();
		phone.idle();
		assertEquals(1, broadcasts("Pack.Smart002.ACTION.MyMenu", 2));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void bizPromotionCallsSignsUpOrCancels() {
		Activity menu = myMenu();
		tap(menu, R.id.ibmembershipsettingbiz);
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
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void languageChangeRedrawsInTheNewLanguage() {
		Activity menu = myMenu();
		tap(menu, R.id.iblanguageSetting);
		assertEquals(View.VISIBLE, shown(menu, R.id.lllanguageSetting));
		assertTrue(menu.findViewById(R.id.iblanguageKoreanCheck).isSelected());
		assertFalse(menu.findViewById(R.id.iblanguageEnglishCheck).isSelected());
		assertTrue(Phone.texts(menu).contains("언어 설정"));

		// The current language again: nothing to redraw.
		tap(menu, R.id.iblanguageKorean);
		assertEquals(0, broadcasts("com.priralio.smart002v.redraw", -1));

		tap(menu, R.id.iblanguageEnglishCheck);
		assertEquals("en", LocalizeUtil.getInstance(app).getCurLanguage(app));
		assertEquals(1, broadcasts("com.priralio.smart002v.redraw", -1));

		Activity english = myMenu();
		assertTrue(Phone.texts(english).contains("My menu"));
		tap(english, R.id.iblanguageSetting);
		assertTrue(english.findViewById(R.id.iblanguageEnglishCheck).isSelected());
		assertFalse(english.findViewById(R.id.iblanguageKoreanCheck).isSelected());
		assertTrue(Phone.texts(english).contains("Language"));

		tap(english, R.id.iblanguageKorean);
		assertEquals("ko", LocalizeUtil.getInstance(app).getCurLanguage(app));
		assertEquals(2, broadcasts("com.priralio.smart002v.redraw", -1));
	}

	@Test
	public void usageNoticeAndFaqPagesPostTheirCommand() {
		String user = "&id=" + USER + "&did=" + SystemUtils.getDID(app);
		int[][] pages = { { R.id.ibmembercharge, R.id.llmembershipcharge, R.id.webview1 },
				{ R.id.ibmembernotice, R.id.llmembershipnotice, R.id.webnotice },
				{ R.id.ibmemberfaq, R.id.llmembershipfaq, R.id.webfaq } };
		String[][] posts = { { "cmd=billweb" + user, "cmd=noticeweb" + user + "&language=", "cmd=faqweb" + user + "&language=" },
				{ "cmd=billweben" + user, "cmd=noticeweb" + user + "&language=en", "cmd=faqweb" + user + "&language=en" } };
		for (String[] expected : posts) {
			Activity menu = myMenu();
			for (int p = 0; p < pages.length; p++) {
				tap(menu, pages[p][0]);
				assertEquals(View.VISIBLE, shown(menu, pages[p][1]));
				WebViewShadow web = Shadow.extract(menu.findViewById(pages[p][2]));
				assertTrue(web.getLastPostUrl(), web.getLastPostUrl().matches("https://[^/]+:31043/mweb/smartweb\\.jsp"));
				assertEquals(expected[p], new String(web.getLastPostData(), StandardCharsets.UTF_8));
				back(menu);
			}
			language("en");
		}
	}

	@Test
	public void usageNoticeAndFaqWithoutNetworkShowTheAlert() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Activity menu = myMenu();
		for (int id : new int[] { R.id.ibmembercharge, R.id.ibmembernotice, R.id.ibmemberfaq }) {
			tap(menu, id);
			assertTrue(dialog().isShowing());
			assertTrue(Phone.texts(dialog()).contains("네트워크 연결 상태를 확인해 주세요."));
			dialog().dismiss();
			assertEquals(View.VISIBLE, shown(menu, R.id.llmembershipmain));
		}
		for (int web : new int[] { R.id.webview1, R.id.webnotice, R.id.webfaq }) {
			assertNull(((WebViewShadow) Shadow.extract(menu.findViewById(web))).getLastPostUrl());
		}
	}

	@Test
	public void countryRatesFeaturedFirstThenAllWithIndexAndRows() {
		rateTable();
		Activity menu = myMenu();
		tap(menu, R.id.ibmembercountrycharge);
		assertEquals(View.VISIBLE, shown(menu, R.id.llmembershipcountrycharge));
		ListView list = (ListView) menu.findViewById(R.id.lvcountrycharge);
		assertEquals(Arrays.asList("미국", "일본", "중국", "필리핀", "호주", "태국", "베트남", "가나", "괌", "독일", "미국", "미국(하와이)",
				"베트남", "일본", "중국", "태국", "필리핀", "호주"), names(list));

		View usa = row(list, 0);
		assertEquals("48.0원", text(usa, R.id.rowcharge));
		assertEquals("1", text(usa, R.id.rownum));
		assertTrue(sameImage(R.drawable.usa_48, (BitmapDrawable) ((ImageView) usa.findViewById(R.id.rowflagview)).getBackground()));
		assertEquals("139.5원", text(row(list, 6), R.id.rowcharge));
		assertTrue(Phone.texts(menu).contains("국가별 요금"));

		// The fast-scroll index: the featured block, then each initial consonant's first row.
		IndexAdapter index = (IndexAdapter) list.getAdapter();
		List<Object> sections = Arrays.asList(index.getSections());
		assertEquals(Arrays.asList(" ", "ㄱ", "ㄷ", "ㅁ", "ㅂ", "ㅇ", "ㅈ", "ㅌ", "ㅍ", "ㅎ"), sections);
		assertEquals(0, index.getPositionForSection(sections.indexOf(" ")));
		assertEquals(9, index.getPositionForSection(sections.indexOf("ㄷ")));
		assertEquals(10, index.getPositionForSection(sections.indexOf("ㅁ")));

		language("en");
		Activity english = myMenu();
		tap(english, R.id.ibmembercountrycharge);
		list = (ListView) english.findViewById(R.id.lvcountrycharge);
		assertEquals(Arrays.asList("USA", "JAPAN", "CHINA", "PHILIPPINES", "AUSTRALIA", "THAILAND", "VIETNAM", "AUSTRALIA",
				"CHINA", "GERMANY", "GHANA", "GUAM", "JAPAN", "PHILIPPINES", "THAILAND", "USA", "USA", "VIETNAM"), names(list));
		assertEquals("KRW 48.0", text(row(list, 0), R.id.rowcharge));
		assertEquals("1", text(row(list, 0), R.id.rownum));
		index = (IndexAdapter) list.getAdapter();
		sections = Arrays.asList(index.getSections());
		assertEquals(9, index.getPositionForSection(sections.indexOf("g")));
		assertTrue(Phone.texts(english).contains("Rates by country"));
	}

	@Test
	public void rateSearchByInitialConsonantsOrEnglishName() {
		rateTable();
		Activity menu = myMenu();
		tap(menu, R.id.ibmembercountrycharge);
		ListView list = (ListView) menu.findViewById(R.id.lvcountrycharge);
		EditText search = (EditText) menu.findViewById(R.id.etcountrysearch);
		String[][] korean = { { "ㅁㄱ", "미국", "미국(하와이)" }, { "ㅂㅌ", "베트남" }, { "호ㅈ", "호주" }, { "ㄱ", "가나", "괌", "미국", "미국(하와이)", "중국", "태국" },
				{ "하와", "미국(하와이)" }, { "ㅋ" } };
		for (String[] query : korean) {
			search.setText(query[0]);
			phone.idle();
			assertEquals(query[0], Arrays.asList(query).subList(1, query.length), names(list));
		}
		// An empty field brings back the featured block and the whole table.
		search.setText("");
		phone.idle();
		assertEquals(18, list.getAdapter().getCount());
		assertEquals("미국", names(list).get(0));

		language("en");
		Activity english = myMenu();
		tap(english, R.id.ibmembercountrycharge);
		list = (ListView) english.findViewById(R.id.lvcountrycharge);
		search = (EditText) english.findViewById(R.id.etcountrysearch);
		String[][] latin = { { "Ja", "JAPAN" }, { "us", "AUSTRALIA", "USA", "USA" }, { "an", "GERMANY", "GHANA", "JAPAN", "THAILAND" }, { "ㅁㄱ" } };
		for (String[] query : latin) {
			search.setText(query[0]);
			phone.idle();
			assertEquals(query[0], Arrays.asList(query).subList(1, query.length), names(list));
		}
		// Of the two rows named USA, only the one called 미국 heads the list.
		search.setText("");
		phone.idle();
		assertEquals(Arrays.asList("USA", "JAPAN"), names(list).subList(0, 2));
		assertEquals("48", ((ChargeInfoData) list.getAdapter().getItem(0)).getChargeRate());
		assertEquals("1", ((ChargeInfoData) list.getAdapter().getItem(0)).getCallBand());
	}

	@Test
	public void eachPanelsBackButtonReturnsToTheMainPanel() {
		rateTable();
		Activity menu = myMenu();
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
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Fills the rate table as ChargeManager does with a new bandinfo version. */
	void rateTable() {
		ArrayList<ChargeInfoData> rows = new ArrayList<ChargeInfoData>();
		for (String[] r : RATES) {
			rows.add(new ChargeInfoData(r[0], r[1], r[2], r[3], r[4], r[5]));
		}
		ChargeDBManager.chargeTableUpgrade(app);
		ChargeDBManager.updateChargeDatas(app, rows);
		ChargeDBManager.updateChargeDataVersion(app, "1");
	}

	int broadcasts(String action, int task) {
		int n = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(sent.getAction()) && (task < 0 || sent.getIntExtra("MainMenu", 0) == task)) {
				n++;
			}
		}
		return n;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(row(list, i), R.id.rowcontryname));
		}
		return names;
	}

	boolean sameImage(int drawable, BitmapDrawable shown) {
		Bitmap expected = ((BitmapDrawable) app.getDrawable(drawable)).getBitmap();
		Bitmap actual = shown.getBitmap();
		return expected.getPixel(expected.getWidth() / 2, 2) == actual.getPixel(actual.getWidth() / 2, 2)
				&& expected.getPixel(2, expected.getHeight() / 2) == actual.getPixel(2, actual.getHeight() / 2);
	}

	static View pageView(ViewPager pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (Math.round((float) child.getLeft() / pager.getWidth()) == page) {
				return child;
			}
		}
		throw new AssertionError("page " + page + " is not in the pager");
	}

	void assertPage(Activity guide, int page, int title) {
		assertEquals(page, ((ViewPager) guide.findViewById(R.id.pager)).getCurrentItem());
		for (int i = 1; i <= 11; i++) {
			int dot = guide.getResources().getIdentifier("guideNavi" + i, "id", guide.getPackageName());
			int expected = i == page + 1 ? R.drawable.guide_navi_focus : R.drawable.guide_navi_normal;
			assertTrue("dot " + i, sameImage(expected, (BitmapDrawable) guide.findViewById(dot).getBackground()));
		}
		assertTrue(sameImage(title, (BitmapDrawable) guide.findViewById(R.id.guide_title_Image).getBackground()));
	}

	void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.8f, to = pager.getWidth() * 0.1f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
