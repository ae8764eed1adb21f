/*
 * Keeps the downloaded call-rate list and its server version in a local SQLite database with two
 * tables: a rate table with one row per country and band, and a version table holding one version
 * string. Each static method builds its own helper, opens the database, works and closes it, so no
 * connection is shared between calls. A refresh runs in a set order: chargeTableUpgrade empties
 * the rate table, updateChargeDataVersion records the new version, and updateChargeDatas then
 * inserts the parsed rows in one transaction. getCountryCharge reads the rows back for display.
 */
package com.priralio.smart002v.charge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.priralio.smart002v.R;
import com.priralio.smart002v.charge.data.ChargeInfoData;

import java.util.ArrayList;

public class ChargeDBManager extends SQLiteOpenHelper {
    public ChargeDBManager(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static final int DATABASE_VERSION        = 1;

    public static final String DATABASE_NAME         = "CHARGEDB";
    /**
     * Column names for the rate table; every column but _id is TEXT, so codes and rates come back
     * as strings.
     */
    public static final String COUNTRY_CODE          = "code";
    public static final String COUNTRY_NAME          = "name";
    public static final String COUNTRY_ENAME         = "ename";
    public static final String CALL_BAND             = "band";
    public static final String CALL_UNIT             = "unit";
    public static final String CHARGE_RATE           = "charge";
    public static final String TABLE                 = "charge";
    public static final String ID                    = "_id";
    public static final String VER                   = "ver";
    public static final String VERSION_TABLE         = "version";

    /**
     * Six TEXT columns follow _id in the order code, name, ename, band, unit, charge; the INSERT
     * in updateChargeDatas names the same six columns.
     */
    static final String CREATE_TABLE =
            String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT);",
            TABLE,
            ID,
            COUNTRY_CODE,
            COUNTRY_NAME,
            COUNTRY_ENAME,
            CALL_BAND,
            CALL_UNIT,
            CHARGE_RATE);

    /**
     * Meant to hold one row whose ver column is the last stored server version.
     */
    static final String CREATE_TABLE_VERION_INFO =
            String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT);",
            VERSION_TABLE,
            ID,
            VER);

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat run harmless; an SQLiteException is only logged, so the
        // database can open without its tables and later queries then fail.
        try {
            db.execSQL(CREATE_TABLE);
            db.execSQL(CREATE_TABLE_VERION_INFO);
        } catch (SQLiteException e) {
            Log.e("DATABASE CREATE ERROR", e.getLocalizedMessage());
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Runs only when DATABASE_VERSION rises above the stored version; a missing table makes
        // the drop throw, which is ignored, and only the rate table is rebuilt while the version
        // table keeps its row.
        try {
            db.execSQL("drop table " + TABLE);
        }
        catch (SQLiteException e) {
        }
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Empties the rate table by dropping and recreating it. It is called once all rows of a newer
     * server version are parsed, just before they are inserted.
     */
    public static void chargeTableUpgrade(final Context context) {
        ChargeDBManager dbManger = new ChargeDBManager(context);
        SQLiteDatabase db = dbManger.getWritableDatabase();
        try {
            // The drop fails if the table does not exist yet; that is ignored so the CREATE below
            // still runs.
            db.execSQL("drop table " + TABLE);
        }
        catch (SQLiteException e) {
        }
        db.execSQL(CREATE_TABLE);
        db.close();
    }

    public static void updateChargeDataVersion(final Context context, String _version) {
        ChargeDBManager dbManger = new ChargeDBManager(context);
        SQLiteDatabase db = dbManger.getWritableDatabase();
        try {
            String sql = String.format("select %s from %s ", VER, VERSION_TABLE);
            Cursor cur = db.rawQuery(sql, null);
            cur.moveToFirst();
            // The row count alone picks insert or update; the cursor is closed before either
            // statement runs.
            final int count = cur.getCount();
            cur.close();
            if(count == 0) {
                sql = String.format("insert into %s(%s)values(?)", VERSION_TABLE, VER);
                db.execSQL(sql, new Object[] {_version});
            }
            else {
                // The first insert into a fresh AUTOINCREMENT table gets _id 1, so this update
                // rewrites that single row.
                sql = String.format("update %s SET %s=? WHERE %s=1", VERSION_TABLE, VER, ID);
                db.execSQL(sql, new Object[] {_version});
            }
        }
        catch (SQLiteException e) {
        }
        finally{
            // Any SQLiteException above is ignored, leaving the old version in place, and the
            // database is closed either way.
            db.close();
        }
    }

    public static String getChargeDataVersion(final Context context) {
        ChargeDBManager dbManger = new ChargeDBManager(context);
        SQLiteDatabase db = dbManger.getWritableDatabase();
        // Stays empty when the version table has no row or the query fails, so the caller then
        // finds no stored version.
        String version = "";
        try {
            String sql = String.format("select %s from %s ", VER, VERSION_TABLE);
            Cursor cur = db.rawQuery(sql, null);
            cur.moveToFirst();
            final int count = cur.getCount();
            if(count != 0) {
                cur.moveToFirst();
                // Only the first row's ver is read.
                version = cur.getString(0);
            }
            cur.close();
        }
        catch (SQLiteException e) {
        }
        finally{
            db.close();
        }
        return version;
    }

    public static ArrayList<ChargeInfoData> getCountryCharge(final Context context) {
        ArrayList<ChargeInfoData> result = new ArrayList<ChargeInfoData>();
        ChargeDBManager dbManager = new ChargeDBManager(context);
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = String.format("select %s, %s, %s, %s, %s from %s ",
                COUNTRY_CODE, COUNTRY_NAME,COUNTRY_ENAME, CALL_BAND, CHARGE_RATE,
                TABLE);
        // Rows are sorted by English name only when the LOCALE string resource is "en"; otherwise
        // the query has no ORDER BY and SQLite returns them in its own order.
        if(context.getString(R.string.LOCALE).equals("en")) {
        	sql = String.format("select %s, %s, %s, %s, %s from %s order by %s asc",
                    COUNTRY_CODE, COUNTRY_NAME,COUNTRY_ENAME, CALL_BAND, CHARGE_RATE,
                    TABLE, COUNTRY_ENAME);
        }

        Cursor cur = db.rawQuery(sql, null);
        while (cur.moveToNext()) {
            ChargeInfoData charge = new ChargeInfoData();
            // Indexes 0 to 4 follow the SELECT list; the unit column is not selected, so callUnit
            // stays null in the returned objects.
            charge.setCountryCode(cur.getString(0));
            charge.setCountryName(cur.getString(1));
            charge.setCountryEname(cur.getString(2));
            charge.setCallBand(cur.getString(3));
            charge.setChargeRate(cur.getString(4));
            result.add(charge);
        }

        cur.close();
        db.close();
        return result;
    }

    /**
     * Appends rows without clearing the table; old rows are removed only because
     * chargeTableUpgrade ran earlier during the fetch.
     */
    public static void updateChargeDatas(final Context context, final ArrayList<ChargeInfoData> charges) {
        ChargeDBManager dbManger = new ChargeDBManager(context);
        SQLiteDatabase db = dbManger.getWritableDatabase();
        String insertSql =
                String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES(?,?,?,?,?,?);",
                        TABLE,
                        COUNTRY_CODE, COUNTRY_NAME, COUNTRY_ENAME, CALL_BAND, CALL_UNIT, CHARGE_RATE );
        db.beginTransaction();
        try {
            for (ChargeInfoData charge : charges) {
                db.execSQL(insertSql, new Object[] {
                        charge.getCountryCode(),
                        charge.getCountryName(),
                        charge.getCountryEname(),
                        charge.getCallBand(),
                        charge.getCallUnit(),
                        charge.getChargeRate()
                });
            }
            // Reached only when every insert succeeded; if row 5 of 10 throws, endTransaction
            // rolls back and none of the 10 rows stay.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e("DATABASE ERROR", e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }

        db.close();
    }

    /**
     * Writes each stored row to the log for inspection; ename and unit are not included.
     */
    public static void showTable(final Context context) {
        ChargeDBManager dbManger = new ChargeDBManager(context);
        SQLiteDatabase db = dbManger.getReadableDatabase();
        String sql = String.format("select %s, %s, %s, %s from %s ",
                COUNTRY_CODE, COUNTRY_NAME, CALL_BAND, CHARGE_RATE,
                TABLE);

        Cursor cur = db.rawQuery(sql, null);
        while (cur.moveToNext()) {
            Log.i("code:", "code:" + cur.getString(0) + " name:" + cur.getString(1) + " band:" + cur.getString(2)
                            + " charge:" + cur.getString(3));
        }

        cur.close();
        db.close();
    }
}
