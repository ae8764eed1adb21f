/*
 * Checks that the bundled SQLite reference tables agree with each other and with the app's
 * resources. load() reads them through CountryListManager, ContryInfoManager and
 * PhoneNumberManager, and the tests query smartBiz.sqlite and smart.sqlite directly where the
 * managers expose nothing. Most tests walk a manager's rows by index from 0 to getSize(), so each
 * manager's index-based getters must stay aligned with its own rows. The checks cover flag
 * drawables, map positions inside the map's pixel bounds, timezone rows for countries and cities,
 * dial-code lookup of numbers with carrier prefixes, and the Korean and English names that other
 * screens compare literally.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The reference tables of smartBiz.sqlite and smart.sqlite, read through the app's own managers:
 * CountryListManager (nationDial, nationFlag) for contacts and the map, ContryInfoManager
 * (nationCode) for the dialer, the time pickers (timezone), PhoneNumberManager for numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryDataTest {
	Context app;
	CountryListManager countries;
	ContryInfoManager codes;
	PhoneNumberManager numbers;

	/**
	 * Runs before every test, so each test gets freshly constructed managers; each manager is
	 * initialised before any of its getters is called.
	 */
	@Before
	public void load() {
		app = RuntimeEnvironment.getApplication();
		countries = new CountryListManager(app);
		countries.initList();
		codes = new ContryInfoManager(app);
		codes.init();
		numbers = new PhoneNumberManager(app);
		numbers.initCountryList(app);
	}

	@Test
	public void everyFlagNameResolvesToADrawable() {
		for (int i = 0; i < countries.getSize(); i++) {
			// The message argument comes first, so a failure prints the flag file name; an id of 0
			// means no drawable was found for row i. The row index from countries is passed to
			// numbers, so both must list the same rows in the same order.
			assertNotEquals(countries.getCountryFlagFileName(i), 0, numbers.getflag(i));
		}
		for (int j = 0; j < codes.getSize(); j++) {
			assertNotEquals(codes.getContryHname(j), 0, codes.getFlagID(j));
		}
		// The dialer's fallback flag and the charge list's stand-in for the Falklands, by their ids.
		assertTrue(app.getDrawable(R.drawable.south_korea_48) instanceof BitmapDrawable);
		// getResourceEntryName maps the id back to its exact name; getIdentifier returns 0 when no
		// drawable of the given name exists, which makes the next assertion fail if england_48 is
		// removed.
		assertEquals("south_korea_48", app.getResources().getResourceEntryName(R.drawable.south_korea_48));
		assertNotEquals(0, app.getResources().getIdentifier("england_48", "drawable", app.getPackageName()));
	}

	@Test
	public void everyCountryHasAMapPositionAndALocalTime() {
		DialContryTimePicker times = new DialContryTimePicker(app);
		times.init();
		Set<String> timed = new HashSet<String>();
		for (int k = 0; k < times.getSize(); k++) {
			timed.add(times.getCityName(k));
			int hour = Integer.parseInt(times.getDifHour(k));
			int min = Integer.parseInt(times.getDifMin(k));
			// hour * min >= 0 requires both parts of an offset to share a sign, or one of them to
			// be zero: -9 with -30 passes, -9 with 30 fails. The hour range -21 to 5 fits offsets
			// from Seoul (UTC+9) to zones from UTC-12 to UTC+14.
			assertTrue(times.getCityName(k), hour * min >= 0 && Math.abs(min) < 60 && hour >= -21 && hour <= 5);
		}
		for (int i = 0; i < countries.getSize(); i++) {
			String name = countries.getCountryName(i);
			// The null check comes before parseInt, so a country without a position fails with its
			// name instead of with a NumberFormatException.
			assertNotNull(name, countries.getCountryFlagXPosition(i));
			int x = Integer.parseInt(countries.getCountryFlagXPosition(i));
			int y = Integer.parseInt(countries.getCountryFlagYPosition(i));
			// The bounds are the 1880 x 940 map, measured in the 480 x 800 layout that the
			// positions are written for.
			assertTrue(name, x >= 0 && x <= 1880 && y >= 0 && y <= 940);
			// A country's Korean name must also appear among the timezone city names, so the
			// country itself has a time row.
			assertTrue(name, timed.contains(name));
		}
		for (int j = 0; j < codes.getSize(); j++) {
			assertTrue(codes.getContryHname(j), timed.contains(codes.getContryHname(j)));
		}
	}

	@Test
	public void citiesFromAreaCodesHaveAPlaceAndATime() {
		// The two other constructor arguments are null; only getCitySet is called, and it is
		// expected to work without them.
		MapItemManager map = new MapItemManager(app, null, null);
		SQLiteDatabase biz = DataBaseHelper2.getInstance(app, "smartBiz.sqlite").getDatabase();
		// In each row the first entry is the Korean nation name and the rest are area codes; dial
		// holds the country calling code for the row at the same position.
		String[][] areas = { { "미국", "206", "212", "213", "215", "312", "404", "202", "415" },
				{ "중국", "10", "20", "21", "22", "811", "532" }, { "호주", "2", "7", "89", "62", "39" } };
		String[] dial = { "1", "86", "61" };
		for (int c = 0; c < areas.length; c++) {
			for (int a = 1; a < areas[c].length; a++) {
				// For example, "002" + "1" + "206" + "5550100" gives "00212065550100". A result of
				// "0" means checkCity matched no city for that area code.
				String city = numbers.checkCity("002" + dial[c] + areas[c][a] + "5550100", areas[c][0]);
				assertNotEquals(areas[c][a], "0", city);
				assertNotNull(city, map.getCitySet(areas[c][0], city));
				// The timezone row found for the returned city must belong to the same nation that
				// was passed to checkCity.
				assertEquals(city, areas[c][0], nationOfCity(biz, city));
			}
		}
		// Cities that MapListView asks for by a contact's saved choice alone.
		assertEquals("미국", nationOfCity(biz, "덴버(Denver)"));
		assertEquals("호주", nationOfCity(biz, app.getString(R.string.AUSTRALIA_GOLD_COAST)));
	}

	@Test
	public void koreanNamesAgreeAcrossTables() {
		for (int i = 0; i < countries.getSize(); i++) {
			boolean found = false;
			for (int j = 0; j < codes.getSize() && !found; j++) {
				// A row matches only when the dial code, the Korean name and the English name are
				// all equal.
				found = codes.getContryNumber(j).equals(countries.getCountryNum(i))
						&& codes.getContryHname(j).equals(countries.getCountryName(i))
						&& codes.getContryName(j).equals(countries.getCountryEname(i));
			}
			assertTrue(countries.getCountryName(i), found);
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < countries.getSize(); i++) {
			names.add(countries.getCountryName(i));
		}
		for (int j = 0; j < codes.getSize(); j++) {
			String name = codes.getContryHname(j);
			// "한국" is the only nationCode name allowed outside the nationFlag list, and a later
			// assertion checks that it is really absent from that list.
			assertTrue(name, names.contains(name) || name.equals("한국"));
		}
		// The call-log import reads smart.sqlite's copy of the dial codes.
		List<String> smart = dialNames(DataBaseHelper2.getInstance(app, "smart.sqlite").getDatabase());
		// List.equals compares order, and the query has no ORDER BY, so both databases must return
		// the same rows in the same order.
		assertEquals(dialNames(DataBaseHelper2.getInstance(app, "smartBiz.sqlite").getDatabase()), smart);
		// dialNames joins each row as "DialNo korean", with a single space between the two.
		assertTrue(smart.containsAll(Arrays.asList("82 한국", "8816 이리듐", "247 아센시온", "870 인말새트가상국가")));
		assertFalse(names.contains("한국"));
		assertTrue(names.containsAll(Arrays.asList("미국", "호주", "중국", "스위스")));
		// The English names the code compares literally.
		int usa = names.indexOf("미국"), aus = names.indexOf("호주"), china = names.indexOf("중국");
		assertEquals("USA AUSTRALIA CHINA", countries.getCountryEname(usa) + " " + countries.getCountryEname(aus) + " "
				+ countries.getCountryEname(china));
	}

	@Test
	@Config(qualifiers = "+ko")
	public void featuredCountriesOfTheDialerAreFoundByName() {
		// Under the +ko qualifier, getString resolves the Korean-locale values, and each one must
		// equal the getContryName value of some nationCode row.
		int[] featured = { R.string.USA_MSG, R.string.JAPAN_MSG, R.string.CHINA_MSG, R.string.PHILIPPINE_MSG,
				R.string.AUSTRALIA_MSG, R.string.THAI_MSG, R.string.VIETNAM_MSG };
		for (int id : featured) {
			boolean found = false;
			for (int j = 0; j < codes.getSize(); j++) {
				// The |= operator keeps found true once it is set; the loop does not stop early.
				found |= codes.getContryName(j).equals(app.getString(id));
			}
			assertTrue(app.getString(id), found);
		}
	}

	@Test
	public void numberWithCarrierPrefixFindsItsCountry() {
		// Carrier prefixes differ from entry to entry (001, 002, 00345, 00700, 005, 006, 008).
		// Shared codes are split by the digits that follow: 1 242 must give 바하마 while 1 604 stays
		// 미국.
		String[][] calls = { { "001-1-212-555-0100", "미국" }, { "002 1 604 555 0100", "미국" },
				{ "00345 81 3 1234 5678", "일본" }, { "00700 33 1 4000 0000", "프랑스" }, { "005 44 20 7946 0000", "영국" },
				{ "006 7 495 123 4567", "러시아" }, { "008 61 2 9000 0000", "호주" }, { "002 34 91 123 4567", "스페인" },
				{ "002 351 21 000 0000", "포르투갈" }, { "002 212 5 2200 0000", "모로코" }, { "002 262 262 00 0000", "레위니옹" },
				{ "002 39 06 6988 0000", "이탈리아" }, { "002 1 242 555 0100", "바하마" }, { "002 90 392 000 0000", "북키프로스" },
				{ "002 55 11 3000 0000", "브라질" }, { "002 254 20 000 0000", "케냐" }, { "002 64 9 300 0000", "뉴질랜드" },
				{ "002 91 11 2300 0000", "인도" }, { "002 20 2 2300 0000", "이집트" }, { "002 679 330 0000", "피지" } };
		for (String[] call : calls) {
			// Every number goes through the same chain of calls: clearPhoneNumber, checkNumber to
			// accept it, then modifyNumber before both checkCountry and findFlagIdByPhonenumber.
			String number = numbers.clearPhoneNumber(call[0]);
			assertTrue(call[0], numbers.checkNumber(number));
			int index = numbers.checkCountry(0, numbers.modifyNumber(number));
			assertEquals(call[0], call[1], numbers.getcontry(index));
			assertNotEquals(call[0], 0, numbers.findFlagIdByPhonenumber(numbers.modifyNumber(number)));
		}
		// A number dialled to code 82 must be rejected by checkNumber.
		assertFalse(numbers.checkNumber(numbers.clearPhoneNumber("002 82 10 1234 5678")));
		// The dialer takes the first nationCode row with the code.
		String[][] shared = { { "1", "미국" }, { "7", "러시아" }, { "44", "영국" }, { "34", "스페인" }, { "351", "포르투갈" },
				{ "61", "호주" }, { "212", "모로코" }, { "262", "레위니옹" }, { "39", "이탈리아" } };
		for (String[] code : shared) {
			int j = 0;
			// Stops at the lowest index that holds the code, so the expected name is the one for
			// the first of the rows that share that code.
			while (!codes.getContryNumber(j).equals(code[0])) {
				j++;
			}
			assertEquals(code[1], codes.getContryHname(j));
		}
	}

	private static String nationOfCity(SQLiteDatabase db, String city) {
		// The city is bound as a parameter, which lets names with parentheses or quotes pass
		// unchanged.
		Cursor c = db.rawQuery("select NATION, DIFF_HOUR, DIFF_MIN from timezone where CITY = ?", new String[] { city });
		String nation = null;
		if (c.moveToFirst()) {
			// The parsed values are discarded; parseInt is called only so that a non-integer
			// offset fails the test with a NumberFormatException.
			Integer.parseInt(c.getString(1));
			Integer.parseInt(c.getString(2));
			nation = c.getString(0);
		}
		c.close();
		// Null when no timezone row has this city.
		return nation;
	}

	private static List<String> dialNames(SQLiteDatabase db) {
		List<String> rows = new ArrayList<String>();
		Cursor c = db.rawQuery("select DialNo, korean from nationDial", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + " " + c.getString(1));
		}
		c.close();
		return rows;
	}
}
