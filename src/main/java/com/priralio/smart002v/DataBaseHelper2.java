package com.priralio.smart002v;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * One open database per file name, shared by every screen and thread. A new database is built
 * from the SQL script of the same name in the assets ("smart.sqlite" from "smart.sql").
 */
public class DataBaseHelper2 extends SQLiteOpenHelper {

	private static final HashMap<String, DataBaseHelper2> instances = new HashMap<String, DataBaseHelper2>();
	private final Context context;
	private final String fileName;

	private DataBaseHelper2(Context context, String fileName) {
		super(context, fileName, null, 1);
		this.context = context;
		this.fileName = fileName;
	}

	public static synchronized DataBaseHelper2 getInstance(Context context, String fileName) {
		DataBaseHelper2 helper = instances.get(fileName);
		if (helper == null) {
			helper = new DataBaseHelper2(context.getApplicationContext(), fileName);
			instances.put(fileName, helper);
		}
		return helper;
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	/**
	 * Runs the script one statement at a time; statements end with ";" at the end of a line, and
	 * lines starting with "--" are comments.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String script;
		try {
			InputStream in = context.getAssets().open(fileName.substring(0, fileName.lastIndexOf('.')) + ".sql");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				data.write(buffer, 0, count);
			}
			in.close();
			script = data.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("no script for " + fileName, e);
		}
		StringBuilder statement = new StringBuilder();
		for (String line : script.split("\n")) {
			if (line.trim().startsWith("--")) {
				continue;
			}
			statement.append(line).append('\n');
			if (line.trim().endsWith(";")) {
				db.execSQL(statement.toString());
				statement.setLength(0);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
