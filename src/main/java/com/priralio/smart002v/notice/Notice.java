/*
 * Reads the notice from the static NoticeManager.data, so that field must be set before this
 * activity starts, or onCreate throws. The accept button stores the notice's date and the state
 * "seen" in the noticeNever preferences; an image address starts a background download whose
 * bitmap is handed back to the UI thread.
 */
package com.priralio.smart002v.notice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.smart002v.R;
import com.priralio.smart002v.notice.data.NoticeDataInfo;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the popup notice that NoticeManager fetched last: title, date, message and its image.
 * "Don't show again" silences the notice of that date; closing writes nothing.
 */
public class Notice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mymenu);

		final NoticeDataInfo notice = NoticeManager.data;
		setTitle(notice.getTitle());
		((TextView) findViewById(R.id.TV_mymenu_message)).setText(notice.getDate() + "\n\n" + notice.getMessage());

		findViewById(R.id.diallogaccept).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// commit writes before finish runs; each accept overwrites the single stored date,
				// so only the latest silenced notice is remembered.
				SharedPreferences.Editor editor = getSharedPreferences("noticeNever", MODE_PRIVATE).edit();
				editor.putString("date", notice.getDate());
				editor.putString("state", "seen");
				editor.commit();
				finish();
			}
		});
		findViewById(R.id.diallogcancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final String imageUrl = notice.getImageUrl();
		if (imageUrl != null && imageUrl.length() > 0) {
			// The download runs off the main thread; the view is touched only inside
			// runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					try {
						InputStream in = new URL(imageUrl).openStream();
						// decodeStream gives null for data that is not an image, and
						// setImageBitmap(null) then leaves the view empty.
						final Bitmap image = BitmapFactory.decodeStream(in);
						in.close();
						runOnUiThread(new Runnable() {
							public void run() {
								((ImageView) findViewById(R.id.IV_mymenu_message)).setImageBitmap(image);
							}
						});
					} catch (Exception e) {
						// Any failure, such as a bad address or no network, is only logged and the
						// notice shows without its image.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
