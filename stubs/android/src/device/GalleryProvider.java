/*
 * Part of the device stand-in: the phone's pictures, the media provider's images (authority media,
 * content://media/external/images/media). A picture is a file on the phone: the provider answers
 * its rows (_id, _data = the file's path, in the order they were added) and opens a picture by its
 * address for reading, as the album's picker hands it. Runs and tests add pictures with add(), the
 * camera adds what it takes; Phone registers it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class GalleryProvider extends ContentProvider {
	private final List<File> pictures = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Adds a picture file to the phone's pictures; returns its address. */
	public Uri add(File picture) {
		pictures.add(picture.getAbsoluteFile());
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (projection == null) {
			projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < pictures.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int column = 0; column < projection.length; column++) {
				if (MediaStore.Images.Media._ID.equals(projection[column])) {
					row[column] = i + 1;
				} else if (MediaStore.Images.Media.DATA.equals(projection[column])) {
					row[column] = pictures.get(i).getPath();
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		long id = ContentUris.parseId(uri);
		if (id < 1 || id > pictures.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(pictures.get((int) id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
