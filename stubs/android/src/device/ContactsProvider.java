/*
 * Part of the device stand-in: the phone's address book, the Contacts provider (authority
 * com.android.contacts), kept in an SQLite database in memory. It answers what the app reads and
 * writes: data/phones (phone numbers with contact_id, display_name, data1 = number, data2 = type),
 * data (update, as the number write-back does it), contacts (_id, display_name) and
 * contacts/<id>/photo (data15). Selections and sort orders go to SQLite as the app writes them.
 * Runs and tests fill it with add(), addNumber() and setPhoto(); Phone registers it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	/** The database of the phone made last; a new phone's provider closes its predecessor's. */
	private static SQLiteDatabase last;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		if (last != null) {
			last.close();
		}
		db = last = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data15 BLOB)");
		db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, mimetype, data1, data2, display_name"
				+ " FROM data JOIN contacts ON contacts._id = contact_id WHERE mimetype = '"
				+ CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	/** Adds a contact with the given mobile numbers; returns its id. */
	public long add(String name, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		long id = db.insert("contacts", null, contact);
		for (String number : numbers) {
			addNumber(id, CommonDataKinds.Phone.TYPE_MOBILE, number);
		}
		return id;
	}

	/** Adds a number of a type (CommonDataKinds.Phone.TYPE_*) to a contact. */
	public void addNumber(long contact, int type, String number) {
		ContentValues phone = new ContentValues();
		phone.put("contact_id", contact);
		phone.put("mimetype", CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		phone.put("data1", number);
		phone.put("data2", String.valueOf(type));
		db.insert("data", null, phone);
	}

	/** Gives a contact its photo, stored as a PNG as the address book keeps it. */
	public void setPhoto(long contact, Bitmap photo) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues row = new ContentValues();
		row.put("contact_id", contact);
		row.put("mimetype", CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		row.put("data15", png.toByteArray());
		db.insert("data", null, row);
	}

	/** The numbers of a contact as the address book holds them now, in the order they were added. */
	public List<String> numbers(long contact) {
		List<String> numbers = new ArrayList<>();
		try (Cursor c = db.query("phones", new String[] { "data1" }, "contact_id = " + contact, null, null, null, "_id")) {
			while (c.moveToNext()) {
				numbers.add(c.getString(0));
			}
		}
		return numbers;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals("photo")) {
			String photo = "contact_id = " + Long.parseLong(path.get(1)) + " AND mimetype = '"
					+ CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
			return db.query("data", projection, selection == null ? photo : photo + " AND (" + selection + ")",
					selectionArgs, null, null, sortOrder);
		}
		return db.query(table(path), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri.getPathSegments()), values, selection, selectionArgs);
	}

	private static String table(List<String> path) {
		String joined = String.join("/", path);
		switch (joined) {
		case "data/phones":
			return "phones";
		case "data":
			return "data";
		case "contacts":
			return "contacts";
		default:
			throw new IllegalArgumentException("no such address book table: " + joined);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app adds no contacts through the provider");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no contacts");
	}
}
