/*
 * Drives view animations by posting messages to itself. Each pass turns elapsed time into an
 * interpolated fraction, applies a layout change, and reposts a copy until the fraction reaches 1.
 * Height animations carry their state in an AnimationLayoutParams message object. Translation
 * state lives in the handler's fields, so only one translation per handler is active. The same
 * queue also runs delayed work: clearing a busy flag and removing a child from its parent.
 */
package com.gartatro.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

public class AnimationHandler extends Handler {

	public static final int CHANGE_HEIGHT = 1;
	public static final int RELEASE_ANIMATION = 2;
	private static final int TRANSLATE = 3;
	private static final int RECYCLE = 4;
	private static final int REMOVE_FROM_PARENT = 5;
	public static final long TIME_ANIMATION_LONG = 1000;

	/**
	 * Set by lockDurationAnimating and cleared when its RELEASE_ANIMATION message runs; callers
	 * poll it through isAnimating.
	 */
	private boolean mIsAnimating = false;
	private View mView;
	private int mSrcLeft, mSrcTop;
	private int mDestLeft, mDestTop;
	private long mDuration, mStartTime;
	/**
	 * Id of the newest translate call; older TRANSLATE messages stop reposting once it changes.
	 */
	private int mLastId = 0;
	private Interpolator mInterpolator;

	public AnimationHandler() {
		super();
	}

	public AnimationHandler(View v, Interpolator interpolator) {
		super();
		this.mView = v;
		this.mInterpolator = interpolator;
	}

	public void recycleDelayed(View v, long delayMillis) {
		Message msg = Message.obtain(this, RECYCLE, v);
		this.sendMessageDelayed(msg, delayMillis);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == CHANGE_HEIGHT) {
			AnimationLayoutParams param = (AnimationLayoutParams) msg.obj;
			// startTime 0 marks the first pass, so the clock starts when the first message is
			// handled, not when the params were built.
			if (param.startTime == 0) {
				param.startTime = System.currentTimeMillis();
			}
			long now = System.currentTimeMillis();
			float interpolateTime = (float) (now - param.startTime) / param.duration;
			interpolateTime = Math.min(1.0f, interpolateTime);
			// Example: src 100, dest 300 and half the duration elapsed. A DecelerateInterpolator
			// gives 0.75, so the height becomes 100 + 200 * 0.75 = 250.
			int height = (int) ((param.destHeight - param.srcHeight) * param.interpolator
					.getInterpolation(interpolateTime) + param.srcHeight);
			param.view.getLayoutParams().height = height;
			param.view.requestLayout();
			if (interpolateTime < 1.0f) {
				// Message.obtain(msg) copies what, obj and target, so the copy reposts the same
				// params to this handler for the next frame.
				Message newMsg = Message.obtain(msg);
				newMsg.sendToTarget();
			}
		} else if (msg.what == TRANSLATE) {
			long now = System.currentTimeMillis();
			float interpolateTime = (float) (now - mStartTime) / mDuration;
			interpolateTime = Math.min(1.0f, interpolateTime);

			int top = (int) ((mDestTop - mSrcTop) * mInterpolator
					.getInterpolation(interpolateTime) + mSrcTop);
			((RelativeLayout.LayoutParams) mView.getLayoutParams()).topMargin = top;

			int left = (int) ((mDestLeft - mSrcLeft) * mInterpolator
					.getInterpolation(interpolateTime) + mSrcLeft);
			((RelativeLayout.LayoutParams) mView.getLayoutParams()).leftMargin = left;

			mView.requestLayout();
			if (interpolateTime < 1.0f && msg.arg1 == this.mLastId) {
				Message newMsg = Message.obtain(msg);
				newMsg.sendToTarget();
			}
		} else if (msg.what == RECYCLE) {
			try {
				RecycleUtils.recursiveRecycle((View) msg.obj);
			} catch (NullPointerException e) {
			}
		} else if (msg.what == RELEASE_ANIMATION) {
			this.mIsAnimating = false;
		}
		if (msg.what == REMOVE_FROM_PARENT) {
			((ParentAndChild) msg.obj).remove();
		}
	}

	public void translate(int left, int top, long duration) {
		// Requires mView from the two-argument constructor, with RelativeLayout.LayoutParams; the
		// current margins become the start point.
		mSrcLeft = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).leftMargin;
		mSrcTop = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).topMargin;
		mDestLeft = left;
		mDestTop = top;
		mDuration = duration;
		mStartTime = System.currentTimeMillis();
		Message msg = Message.obtain(this, TRANSLATE, ++mLastId, 0);
		msg.sendToTarget();
	}

	public void lockDurationAnimating(long duration) {
		this.mIsAnimating = true;
		this.sendEmptyMessageDelayed(RELEASE_ANIMATION, duration);
	}

	public boolean isAnimating() {
		return this.mIsAnimating;
	}

	public void removeViewFromParent(View child, ViewGroup parent,
			long delayMillis) {
		Message msg = Message.obtain(this, REMOVE_FROM_PARENT,
				new ParentAndChild(child, parent));
		this.sendMessageDelayed(msg, delayMillis);
	}

	class ParentAndChild {

		private View mChild;
		private ViewGroup mParent;

		public ParentAndChild(View child, ViewGroup parent) {
			this.mChild = child;
			this.mParent = parent;
		}

		void remove() {
			try {
				this.mParent.removeView(mChild);
			} catch (NullPointerException e) {
			}
		}

	}
}
