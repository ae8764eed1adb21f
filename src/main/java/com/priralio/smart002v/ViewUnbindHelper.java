package com.priralio.smart002v;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartatro.android.RecycleUtils;

/**
 * Releases the listeners and drawables of a destroyed activity's views, so that nothing they hold
 * keeps the activity alive. Safe to call more than once.
 */
public class ViewUnbindHelper {

	/**
	 * layoutResId names the layout the activity was built from; the views are taken from the
	 * activity's content, which holds that layout.
	 */
	public static void unbindReferences(Activity activity, int layoutResId) {
		try {
			View root = activity.findViewById(android.R.id.content);
			unbindListeners(root);
			RecycleUtils.recursiveRecycle(root);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static void unbindListeners(View view) {
		if (view == null) {
			return;
		}
		view.setOnTouchListener(null);
		view.setOnFocusChangeListener(null);
		if (view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemClickListener(null);
			((AdapterView<?>) view).setOnItemLongClickListener(null);
		} else {
			view.setOnClickListener(null);
			view.setOnLongClickListener(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindListeners(group.getChildAt(i));
			}
		}
	}
}
