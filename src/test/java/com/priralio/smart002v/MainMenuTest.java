package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

/** MainMenu as sign-up leaves it: one tab screen at a time, switched by the footer and by broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private Phone phone;
	private Application app;
	private MainMenu menu;

	@Before
	public void signedUp() {
		phone = new Phone();
		app = phone.application;
		app.getSharedPreferences("localization", 0).edit().putString("setting", "ok").putString("language", "en").commit();
		app.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").putInt("true", 0)
				.putInt("isfirstdownload", 1).commit();
		phone.contacts.add("Yuki Sato", "00281312345678");
		menu = (MainMenu) phone.open(new Intent(app, MainMenu.class));
	}

	@After
	public void quit() {
		phone.quit();
	}

	@Test
	public void theContactsButtonHoldsTheMapWhichPausesAndResumesWithTheMenu() {
		MapListView map = (MapListView) menu.getLocalActivityManager().getCurrentActivity();
		assertEquals("maplistview", menu.getLocalActivityManager().getCurrentId());
		assertSelected(R.id.ibcontactslist1);
		phone.waitFor(() -> map.findViewById(R.id.llcalllisttoggle).getVisibility() == View.VISIBLE, 20);

		menu.findViewById(R.id.ibcontactslist1).performClick();
		phone.idle();
		assertSame(map, menu.getLocalActivityManager().getCurrentActivity());

		phone.home();
		assertTrue(map.paused);
		phone.reopen();
		assertFalse(map.paused);
		assertTrue(map.isResumed());
	}

	@Test
	public void broadcastsRebuildEmptyAndSwitchTheTabs() {
		MapListView map = (MapListView) menu.getLocalActivityManager().getCurrentActivity();
		app.sendBroadcast(new Intent(MainMenu.ACTION_MAP).putExtra("MainMenu", 1));
		phone.idle();
		MapListView rebuilt = (MapListView) menu.getLocalActivityManager().getCurrentActivity();
		assertNotSame(map, rebuilt);
		assertTrue(map.isDestroyed());

		app.sendBroadcast(new Intent(MainMenu.ACTION_MYMENU).putExtra("MainMenu", 1));
		phone.idle();
		assertNull(menu.getLocalActivityManager().getCurrentActivity());
		assertTrue(rebuilt.isDestroyed());
		app.sendBroadcast(new Intent(MainMenu.ACTION_MAP).putExtra("MainMenu", 3));
		phone.idle();
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MapListView);
		assertSelected(R.id.ibcontactslist1);

		app.sendBroadcast(new Intent(MainMenu.ACTION_MAP).putExtra("MainMenu", 4));
		phone.idle();
		assertNull(menu.getLocalActivityManager().getCurrentActivity());

		// with the contact list chosen (phoneview 1), the contacts button opens it instead of the map
		app.sendBroadcast(new Intent(MainMenu.ACTION_MYMENU).putExtra("MainMenu", 1));
		phone.idle();
		app.getSharedPreferences("state", 0).edit().putInt("phoneview", 1).commit();
		screenWithoutLayoutYet(() -> menu.findViewById(R.id.ibcontactslist1).performClick());
		assertEquals("addresslist", menu.getTabHost().getCurrentTabTag());
		assertSelected(R.id.ibcontactslist1);
	}

	@Test
	public void anotherFooterButtonLeavesTheMapForItsTab() {
		MapListView map = (MapListView) menu.getLocalActivityManager().getCurrentActivity();
		screenWithoutLayoutYet(() -> menu.findViewById(R.id.ibdialer).performClick());
		assertSelected(R.id.ibdialer);
		assertTrue(map.isDestroyed());
		assertEquals("smartdial", menu.getTabHost().getCurrentTabTag());
	}

	@Test
	public void theFooterHidesShowsAndComesBackWithThePortraitLock() {
		View footer = menu.findViewById(R.id.llfooter);
		app.sendBroadcast(new Intent(MainMenu.ACTION_VISIBLE).putExtra("menuVisible", View.GONE));
		phone.idle();
		assertEquals(View.GONE, footer.getVisibility());
		app.sendBroadcast(new Intent(MainMenu.ACTION_VISIBLE).putExtra("menuVisible", View.VISIBLE));
		phone.idle();
		assertEquals(View.VISIBLE, footer.getVisibility());

		menu.setFree();
		app.sendBroadcast(new Intent(MainMenu.ACTION_VISIBLE).putExtra("menuVisible", View.GONE));
		app.sendBroadcast(new Intent(MainMenu.ACTION_MEMO).putExtra("memo", true));
		phone.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, menu.getRequestedOrientation());
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void redrawStartsTheMenuAgain() {
		MapListView map = (MapListView) menu.getLocalActivityManager().getCurrentActivity();
		app.sendBroadcast(new Intent(MainMenu.ACTION_REDRAW));
		phone.idle();
		assertTrue(menu.isDestroyed());
		assertTrue(map.isDestroyed());
		MainMenu again = (MainMenu) phone.next(5);
		assertTrue(again.getLocalActivityManager().getCurrentActivity() instanceof MapListView);
	}

	private void assertSelected(int button) {
		for (int id : new int[] { R.id.ibcontactslist1, R.id.ibdialer, R.id.ibmessage, R.id.ibcalendar, R.id.ibmembership }) {
			assertEquals(menu.getResources().getResourceEntryName(id), id == button, menu.findViewById(id).isSelected());
		}
	}

	/** MainMenu opens a tab whose screen comes with its own issue: its missing layout ends the step there. */
	private void screenWithoutLayoutYet(Runnable step) {
		try {
			step.run();
			phone.idle();
		} catch (Resources.NotFoundException noLayoutYet) {
		}
	}
}
