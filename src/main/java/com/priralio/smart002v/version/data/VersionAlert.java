package com.priralio.smart002v.version.data;

import android.app.Activity;
import android.content.DialogInterface;

import com.gartatro.android.VersionCheckUtils;
import com.priralio.smart002v.R;

import java.lang.ref.WeakReference;

/**
 * Runnable that shows the update prompt, so it can be posted to the UI thread; the activity and
 * cancel listener are held weakly so a pending prompt does not keep them alive.
 */
public class VersionAlert implements Runnable {
	
	private final WeakReference<Activity> activity;
	private final WeakReference<DialogInterface.OnCancelListener> listener;
	private String message;
	private String updateType;
	private String url;

	public VersionAlert(Activity activity, String message,
			String updateType, String url,
			DialogInterface.OnCancelListener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.listener = new WeakReference<DialogInterface.OnCancelListener>(listener);
		this.message = message;
		this.updateType = updateType;
		this.url = url;
		// The constructor argument is overwritten here, so updateType is always "s".
		this.updateType = "s";
	}

	// Always shows the optional-update message with the store link, whatever was passed in.
	@Override
	public void run() {
		// The activity is read once; if it has been collected there is nothing to show the
		// prompt on.
		Activity context = activity.get();
		if (context == null)
			return;
		VersionCheckUtils.showAppUpdateMessage(context, context
				.getString(R.string.OPTIONAL_UPDATE_ANNOUNCE_MSG), updateType, "https://play.google.com/store/apps/details?hl=ko&id=com.priralio.smart002v", listener.get());
	}
}
