package com.priralio.smart002v;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picked or captured picture, given as a content Uri or as a bare file path, scaled
 * down by powers of two until it fits the screen.
 */
public class ImageUtil {
	Uri uri;
	Context context;
	Activity activity;

	public ImageUtil(Uri _uri, Context _context, Activity _activity) {
		uri = _uri;
		context = _context;
		activity = _activity;
	}

	/**
	 * Throws IOException when the picture cannot be read or decoded.
	 */
	public Bitmap getBitmap() throws IOException {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = open();
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > metrics.widthPixels
				|| options.outHeight / options.inSampleSize > metrics.heightPixels) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = open();
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			throw new IOException("not a picture: " + uri);
		}
		return bitmap;
	}

	private InputStream open() throws IOException {
		if (uri.getScheme() == null) {
			return new FileInputStream(uri.getPath());
		}
		return context.getContentResolver().openInputStream(uri);
	}
}
