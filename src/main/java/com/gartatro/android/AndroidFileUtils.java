/*
 * Places app data files in the external app files directory when external storage is mounted, and
 * in internal files storage otherwise. It can also build such a file by joining asset parts.
 */
package com.gartatro.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidFileUtils {

	/**
	 * Expects fontname.ttf to already exist in that directory, for example written earlier by
	 * createFile.
	 */
	public static Typeface getTypeface(Context c, String fontname) {
		return Typeface.createFromFile(getFile(c, fontname + ".ttf"));
	}

	public static void createFile(Context c, String destFile, int filesize,
			String... fromFiles) {
		File f = getFile(c, destFile);
		FileOutputStream fos = null;
		InputStream is = null;
		// An existing file whose length equals filesize counts as already assembled, so repeated
		// calls skip it; a file of any other length is overwritten.
		if (f.isFile() && f.length() == filesize) {
			return;
		}
		try {
			byte[] buf = new byte[4096];
			fos = new FileOutputStream(f);
			// Parts are appended in argument order, copied through a 4 KB buffer.
			for (String splittedFile : fromFiles) {
				is = c.getAssets().open(splittedFile);
				while (true) {
					int size = is.read(buf);
					if (size == -1) {
						break;
					}
					fos.write(buf, 0, size);
				}
				is.close();
			}
			fos.close();
		} catch (IOException e) {
			Log.v("FileUtils", e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static File getFile(Context c, String destFile) {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) ? new File(
				c.getExternalFilesDir(null), destFile) : new File(c
				.getFilesDir().getPath(), destFile);
	}

	public static String getFilepath(Context c, String destFile) {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) ? new File(
				c.getExternalFilesDir(null), destFile).getAbsolutePath() : new File(
				c.getFilesDir().getPath(), destFile).getAbsolutePath();
	}
}
