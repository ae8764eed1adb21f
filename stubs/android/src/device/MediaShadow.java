/*
 * Part of the device stand-in: a picture read from the gallery. Robolectric answers
 * MediaStore.Images.Media.getBitmap with a blank 100 x 100 bitmap whatever the address; a phone
 * decodes the picture behind it, as this one does through the content resolver.
 */
package device;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class MediaShadow {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri address) throws IOException {
		try (InputStream picture = resolver.openInputStream(address)) {
			return BitmapFactory.decodeStream(picture);
		}
	}
}
