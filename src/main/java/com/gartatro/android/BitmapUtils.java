/*
 * Static bitmap helpers: reading an image file's size without decoding its pixels, loading a
 * contact's photo, masking a bitmap to a circle, and drawing one bitmap over another. Each drawing
 * helper renders into a new ARGB_8888 bitmap.
 */
package com.gartatro.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	private BitmapUtils() {
	}

	public static int getWidthOfBitmap(String filename) {
		int width = -1;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// decodeFile reads only the header and fills outWidth and outHeight without allocating
			// pixels; -1 is returned if anything throws.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);
			width = options.outWidth;
		} catch (Exception e) {
		}
		return width;
	}

	public static int getHeightOfBitmap(String filename) {
		int height = -1;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);
			height = options.outHeight;
		} catch (Exception e) {
		}
		return height;
	}

	public static int getWidthOfBitmap(File file) {
		return getWidthOfBitmap(file.getPath());
	}

	public static int getHeightOfBitmap(File file) {
		return getHeightOfBitmap(file.getPath());
	}

	public static Bitmap loadContactPhoto(Context c, long id) {
		ContentResolver cr = c.getContentResolver();
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(cr, uri);
		// Null when the contact has no photo stream.
		if (input == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The source is drawn unscaled at the origin and clipped to a circle, so only its top-left 2r
	 * by 2r region can show; radius 50 gives a 100 by 100 result.
	 */
	public static Bitmap makeClipCircle(Bitmap bitmap, int radius) {
		Path path = new Path();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap circleBitmap = Bitmap.createBitmap(radius * 2, radius * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleBitmap);
		path.addCircle(radius, radius, radius, Path.Direction.CCW);
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, 0f, 0f, paint);
		return circleBitmap;
	}

	public static Bitmap makeDrawCircle(Bitmap bitmap, int radius) {
		Path path = new Path();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap circleBitmap = Bitmap.createBitmap(radius * 2, radius * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleBitmap);
		path.addCircle(radius, radius, radius, Path.Direction.CCW);
		canvas.drawPath(path, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Scaled to the full 2r square, so a non-square source is stretched to fit.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, radius * 2,
				radius * 2, true);
		canvas.drawBitmap(scaledBitmap, 0, 0, paint);
		return circleBitmap;
	}

	public static Bitmap makeMergeBitmap(Bitmap bottom, Bitmap top) {
		int differentWidth = bottom.getWidth() - top.getWidth();
		int bottomX, topX, maxWidth, differentHeight = bottom.getHeight()
				- top.getHeight(), bottomY, topY, maxHeight;

		if (differentWidth > 0) {
			bottomX = 0;
			topX = differentWidth / 2;
			maxWidth = bottom.getWidth();
		} else {
			// When top is at least as wide, bottom is shifted right by half the difference: bottom
			// 60 and top 100 give -(-40 / 2) = 20, centring it on a 100-wide canvas.
			bottomX = -(differentWidth / 2);
			topX = 0;
			maxWidth = top.getWidth();
		}
		if (differentHeight > 0) {
			bottomY = 0;
			topY = differentHeight / 2;
			maxHeight = bottom.getHeight();
		} else {
			bottomY = -(differentHeight / 2);
			topY = 0;
			maxHeight = top.getHeight();
		}

		// The canvas takes the larger width and the larger height of the two.
		Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(bottom, bottomX, bottomY, paint);
		// Drawn last, so top covers bottom where they overlap.
		canvas.drawBitmap(top, topX, topY, paint);

		return bitmap;

	}
}
