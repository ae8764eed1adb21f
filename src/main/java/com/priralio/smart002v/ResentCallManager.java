/*
 * Copies recent international calls from the device call log into the local callHistory table,
 * each with a computed charge. The constructor loads the nationDial dial-code table and then runs
 * getResentCalls. That method reads the log in date order and keeps numbers starting with 002 or
 * 0033 whose country has a rate in the charge list. It then hands those calls to
 * insertResentCalls. A SharedPreferences file stores the last scan time, so each run only picks up
 * calls newer than the previous one. A separate daily timestamp triggers deleteOldCalls, which
 * prunes rows older than six months.
 */
package com.priralio.smart002v;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog.Calls;
import android.text.format.DateFormat;
import android.util.Log;

import com.priralio.smart002v.charge.ChargeManager;
import com.priralio.smart002v.charge.data.ChargeInfoData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class ResentCallManager
{
	Context context;

	ContentResolver mContentResolver;

	/**
	 * Charge entries from ChargeManager; their list positions are what checkCountry and
	 * checkArrayIDFromCountry return, and -1 means no match.
	 */
	List<ChargeInfoData> numberAndChargeItems;

	DataBaseHelper2 mBaseHelper2;

	SQLiteDatabase smartDB;

	ArrayList<ResentCallItem> resentCallItems;

	DialNoItems mDialNoItem;

	ResentCallItem mItem;

	/**
	 * Lower bound of the scan in epoch milliseconds; only log entries dated strictly after it are
	 * kept.
	 */
	long time;

	/**
	 * Pairs of dial code and country name, filled once in the constructor and searched by
	 * checkCountryName.
	 */
	ArrayList<DialNoItems> dialNoItems;

	SharedPreferences pref;

	SharedPreferences.Editor editor;

	// resentCall을 가져와서 DB에 update해주는 class
	public ResentCallManager(Context _context)
	{

		context = _context;

		mContentResolver = context.getContentResolver();

		numberAndChargeItems = ChargeManager.getCurrentChargeInfo(_context);

		mBaseHelper2 = DataBaseHelper2.getInstance(context, "smart.sqlite");

		smartDB = mBaseHelper2.getDatabase();

		String query = "select DialNo, korean from nationDial";

		dialNoItems = new ArrayList<DialNoItems>();

		// The dial table must be loaded before the scan below, because every candidate number is
		// resolved to a country through it.
		Cursor mC = smartDB.rawQuery(query, null);

		while (mC.moveToNext())
		{
			String tempConNumber = mC.getString(0);

			String tempConName = mC.getString(1);

			mDialNoItem = new DialNoItems(tempConNumber, tempConName);

			dialNoItems.add(mDialNoItem);
		}

		mC.close();

		// The first scan runs here, so constructing the manager already writes to the database.
		getResentCalls();

	}

	public void getResentCalls()
	{
		getResentCalls(0);
	}

	// 시간
	public void getResentCalls(long diffHour)
	{

		pref = context.getSharedPreferences("ResentCall", Context.MODE_PRIVATE);

		// diffHour shifts the stored start time by whole hours. For example, diffHour = -2 moves
		// it back 7,200,000 ms, so the last two hours are read again.
		time = pref.getLong("time", 0) + diffHour * 60 * 60 * 1000;

		editor = pref.edit(); // shardPreferences에 넣거나 가져올 수 있도록 하는 친구

		long today = pref.getLong("today", 0);

		// Pruning runs at most once per 24 hours. The today stamp is reset after each prune, and
		// on the first run it is only set.
		if (today != 0 && System.currentTimeMillis() > today + 24 * 60 * 60 * 1000)
		{ // 하루가 지나면 자동삭제
			deleteOldCalls(); // 삭제되는 애를꺼냄

			editor.putLong("today", System.currentTimeMillis());
			editor.commit();
		}

		else if (today == 0)
		{
			editor.putLong("today", System.currentTimeMillis());
			editor.commit();
		}

		// With no stored time, the window starts six months back, the same age that deleteOldCalls
		// keeps.
		if (time == 0)
		{ // 기록이 없으면 6개월 전부터 가져옴
			GregorianCalendar cal = new GregorianCalendar();
			cal.add(Calendar.MONTH, -6);
			time = cal.getTimeInMillis();
		}

		// The new start time is saved before the log is read, so the next run starts from this
		// moment whatever this scan finds.
		editor.putLong("time", System.currentTimeMillis());
		editor.commit(); // 시간을 편집해서 집어넣음..

		resentCallItems = new ArrayList<ResentCallItem>();

		String[] strFields = { android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.TYPE,
				android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.DURATION, };

		String strOrder = android.provider.CallLog.Calls.DATE + " asc";

		// Ascending date order means entries are visited oldest first and inserted in that order.
		Cursor mCursor = mContentResolver.query(Calls.CONTENT_URI, strFields, null, null, strOrder);

		mCursor.moveToFirst();

		String s = (String) DateFormat.format("yyyyMMddkkmmss", time);

		mCursor.moveToFirst();

		if (!mCursor.isAfterLast())
		{
			int numberColumn = mCursor.getColumnIndex(Calls.NUMBER); // 번호를 뽑아냄?

			do
			{
				String tempNumber = mCursor.getString(numberColumn);
				tempNumber = tempNumber.replace("-", "");

				// Numbers of four digits or fewer are skipped, and this length check also keeps
				// substring(0, 4) in range.
				if (tempNumber.length() > 4)
				{

					String prefix = "002";
					boolean isValidPrefix = false;

					// A number starting 0033 does not start with 002, so at most one prefix
					// matches; prefix stays "002" unless the 0033 test succeeds.
					if (StringUtils.equals("002", tempNumber.substring(0, 3)))
					{
						isValidPrefix = true;
					}
					if (StringUtils.equals("0033", tempNumber.substring(0, 4)))
					{
						prefix = "0033";
						isValidPrefix = true;
					}

					if (isValidPrefix)
					{

						// The country comes from the dial code after the prefix, then its position
						// in the charge list; a country with no charge entry gives -1 and the call
						// is skipped.
						String tempCountryName = checkCountryName(tempNumber, prefix);

						int chargeIndex = checkArrayIDFromCountry(tempCountryName);

						if (chargeIndex != -1)
						{

							int durationColumn = mCursor.getColumnIndex(Calls.DURATION);
							int dateColumn = mCursor.getColumnIndex(Calls.DATE);

							if (time < Long.parseLong(mCursor.getString(dateColumn)))
							{
								String tempDate = (String) DateFormat.format("yyyyMMddkkmmss",
										Long.parseLong(mCursor.getString(dateColumn)));

								String tempDuration = mCursor.getString(durationColumn);

								int tempDur = Integer.parseInt(tempDuration);

								// 10초당 요금을 소숫점 한자리로 맞춘 뒤 통화시간에 곱하고 반올림
								float chargePerTenSecond = NumberUtils.toFloat(numberAndChargeItems.get(chargeIndex)
										.getChargeRate());

								// Worked example: a rate of "12.34" becomes 12.3, and a 25-second
								// call counts as ceil(2.5) = 3 units, giving 36.9, which rounds to
								// a charge of "37".
								float charge = Float.parseFloat(String.format(Locale.US, "%.1f", chargePerTenSecond));

								// Any started 10-second block is billed in full, so a 1-second
								// call costs one unit and a 0-second call costs nothing.
								String tempCharge = ((Math.ceil(tempDur / 10f)) * charge) + "";

								tempCharge = "" + (Math.round(Double.parseDouble(tempCharge)));

								mItem = new ResentCallItem(tempNumber, tempDate, tempDuration, tempCharge);

								resentCallItems.add(mItem);

							}
						}
					}
				}

			} while (mCursor.moveToNext());
		}

		mCursor.close();

		insertResentCalls();

	}

	public void insertResentCalls()
	{ // 쿼리를 돌리는 부분을 트라이캐치로 묶어줌

		// An empty list writes nothing and opens no transaction.
		if (resentCallItems.size() != 0)
		{
			// All rows are inserted inside one transaction rather than one commit per row.
			smartDB.beginTransaction();

			try
			{
				for (int i = 0; i < resentCallItems.size(); i++)
				{

					// Positional insert into a nine-column row: the four placeholders take number,
					// date, duration and charge in that order, so any column change in callHistory
					// must be mirrored here.
					String query = "insert into callHistory values (null, null, 0, ?, ?, null, ?, ?, null)";

					Log.i(" recentCall", query);

					smartDB.execSQL(query, new Object[] { resentCallItems.get(i).number,
							resentCallItems.get(i).date, resentCallItems.get(i).duration,
							resentCallItems.get(i).charge });
				}

			}
			catch (Exception e)
			{
			}
			finally
			{
				// The transaction is marked successful in finally, so rows inserted before an
				// exception are still committed.
				smartDB.setTransactionSuccessful();
				smartDB.endTransaction();
			}

		}
	}

	// DB삭제 및 갱신 부분

	public void deleteOldCalls()
	{

		// Builds a yyyyMMddHHmmss number six months back to compare with starttime, which is
		// stored with the hour of day 00-23.
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.MONTH, -6);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int date = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// Each field after the year is zero-padded to two digits; for example, month 3, day 7 and
		// hour 9 become 03, 07 and 09, so later moments give larger numbers.
		StringBuffer sb = new StringBuffer();
		sb.append(year);

		if (month < 10)
		{
			sb.append("0");
		}
		sb.append(month);
		if (date < 10)
		{
			sb.append("0");
		}
		sb.append(date);
		if (hour < 10)
		{
			sb.append("0");
		}
		sb.append(hour);
		if (minute < 10)
		{
			sb.append("0");
		}
		sb.append(minute);
		if (second < 10)
		{
			sb.append("0");
		}
		sb.append(second);

		// The padded string is parsed to a long and compared numerically with starttime.
		String query = "select idx from callHistory where starttime < " + NumberUtils.toLong(sb.toString());

		Cursor mCursor = smartDB.rawQuery(query, null);

		mCursor.moveToFirst();
		if (!mCursor.isAfterLast())
		{
			do
			{
				// Rows are deleted one at a time by the idx values the select returned.
				String s = "delete from callHistory where idx = '" + mCursor.getInt(0) + "'";
				smartDB.execSQL(s);

			} while (mCursor.moveToNext());
		}

		mCursor.close();
	}

	/**
	 * Finds the first charge entry whose call band equals the digits after the prefix, trying the
	 * longest candidate first. For 00281234567 with prefix 002 it tests 8123456 (capped at index
	 * 10), then 812345, down to 8. It returns that list position, or -1 if nothing matches.
	 */
	public int checkCountry(String _PhoneNumber, String prefix)
	{
		int arrayId = -1;

		{
			int max = 10;

			if (_PhoneNumber.length() < 10)
			{
				max = _PhoneNumber.length();
			}

			int prefixLength = prefix.length();

			Log.i("numberAndChargeItems", " _PhoneNumber :: " + _PhoneNumber + "prefixLength :: " + prefixLength
					+ "   numberAndChargeItems.size() :: " + numberAndChargeItems.size());

			// The shortest candidate is one digit after the prefix; if the number is no longer
			// than the prefix, the loop does not run.
			for (int i = max; i >= prefixLength + 1; i--)
			{

				String tempArea = _PhoneNumber.substring(prefixLength, i);

				for (int k = 0; k < numberAndChargeItems.size(); k++)
				{
					if (StringUtils.equals(tempArea, numberAndChargeItems.get(k).getCallBand()))
					{
						arrayId = k;
						return arrayId;
					}
				}
			}

		}

		return arrayId;

	}

	/**
	 * Uses the same longest-first search as checkCountry, but against the dial-code table, and
	 * returns the matching country name or null.
	 */
	public String checkCountryName(String _PhoneNumber, String prefix)
	{

		int max = 10;

		if (_PhoneNumber.length() < 10)
		{
			max = _PhoneNumber.length();
		}

		int prefixLength = prefix.length();

		Log.i("numberAndChargeItems", " _PhoneNumber :: " + _PhoneNumber + "prefixLength :: " + prefixLength
				+ "   numberAndChargeItems.size() :: " + numberAndChargeItems.size());

		for (int i = max; i >= prefixLength + 1; i--)
		{

			String tempArea = _PhoneNumber.substring(prefixLength, i);

			for (int k = 0; k < dialNoItems.size(); k++)
			{

				if (StringUtils.equals(tempArea, dialNoItems.get(k).getDialNo()))
				{
					return dialNoItems.get(k).getCountryName();
				}
			}
		}

		return null;
	}

	/**
	 * Returns the position of the first charge entry with the given country name, or -1 if none
	 * has it; a null name matches only an entry whose name is also null.
	 */
	public int checkArrayIDFromCountry(String countryname)
	{
		int arrayid = -1;

		for (int k = 0; k < numberAndChargeItems.size(); k++)
		{
			if (StringUtils.equals(countryname, numberAndChargeItems.get(k).getCountryName()))
			{
				arrayid = k;

				Log.i("numberAndChargeItems", " checkArrayIDFromCountry :: "
						+ numberAndChargeItems.get(k).getCountryName());

				break;
			}
		}

		return arrayid;
	}

}
