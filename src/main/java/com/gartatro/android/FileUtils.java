/*
 * Stores app files in the external files directory when external storage is mounted, and in the
 * internal files directory otherwise. getFile picks that location both for loading a .ttf font and
 * for rebuilding a file by joining asset pieces.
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

public class FileUtils {
	public static Typeface getTypeface(Context context, String fontname){
		File file = getFile(context, fontname+".ttf");
		// Falls back to SANS_SERIF when the font file is not there.
		if(file.exists())return Typeface.createFromFile(file);
		else return Typeface.SANS_SERIF;
	}

	public static void createFile(Context context, String targetName, int filesize, String ...sourceName) {
		InputStream inputReader = null;
		FileOutputStream fout = null;
		File file = getFile(context, targetName);
		// Skips the copy when a file with exactly the expected byte length already exists, so a
		// call with an unchanged size does no work.
		if(file.isFile() && file.length() == filesize) return;
		try {
			byte[] buffer = new byte[4096];
			int readcount = -1;
			fout = new FileOutputStream(file);
			// Pieces are appended in the order given, copied in 4096-byte chunks. If an error
			// stops the copy, the file keeps a different length and is rebuilt on the next call.
			for(String splittedFile : sourceName) {
				inputReader = context.getAssets().open(splittedFile);
				while((readcount = inputReader.read(buffer)) != -1)  fout.write(buffer, 0, readcount);
				inputReader.close();
			}
			fout.close();
		} catch (IOException e) {
			Log.v("FileUtils", e.getMessage());
		} finally {
			try {
				if(inputReader != null) inputReader.close();
				if(fout != null) fout.close();
			} catch (IOException e) {
			}
		}
	}

	private static File getFile(Context context, String filename) {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)?
				new File(context.getExternalFilesDir(null), filename):
				new File(context.getFilesDir().getPath(), filename);
	}
}
