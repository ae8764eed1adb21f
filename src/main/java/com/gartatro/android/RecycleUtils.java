package com.gartatro.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops the drawables of a view tree so that a finished screen or a dropped row keeps no images
 * alive. Bitmaps are not recycled: resource drawables share them with later screens.
 */
public class RecycleUtils {

	/**
	 * Accepts null. An AdapterView keeps its children, since it manages them itself.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackgroundDrawable(null);
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
