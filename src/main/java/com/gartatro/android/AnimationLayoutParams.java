/*
 * Mutable state for one height animation run by AnimationHandler's CHANGE_HEIGHT messages. The
 * handler writes startTime on the first pass, so an instance serves a single run.
 */
package com.gartatro.android;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class AnimationLayoutParams {
	public View view;
	public long duration;
	public int srcWidth, destWidth, srcHeight, destHeight;
	public int srcLeft, srcTop;
	/**
	 * 0 means not yet started.
	 */
	public long startTime = 0;
	public Interpolator interpolator = new DecelerateInterpolator();

	public AnimationLayoutParams(View v, int srcWidth, int destWidth,
			int srcHeight, int destHeight, long duration) {
		this.view = v;
		this.srcWidth = srcWidth;
		this.destWidth = destWidth;
		this.srcHeight = srcHeight;
		this.destHeight = destHeight;
		this.duration = duration;
	}

	public AnimationLayoutParams(View v, int srcLeft, int srcTop) {
		this.view = v;
	}

}
