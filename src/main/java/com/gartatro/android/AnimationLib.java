/*
 * Builds view animations and starts them with visibility changes tied to their ends: fades, holds,
 * and slides measured in multiples of the view's own size. Each show or hide helper creates an
 * animation, applies an optional start offset, attaches a visibility listener, then starts it on
 * the view. Show helpers make the view VISIBLE when the animation starts. Hide helpers make it
 * INVISIBLE or GONE when it ends, so the view keeps its final state after the animation stops
 * drawing.
 */
package com.gartatro.android;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimationLib {

	public static LayoutAnimationController getCascadeAnimation() {
		// A 50 ms fade-in combined with a 100 ms slide down from one own height above; true makes
		// the children share the set's interpolator.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		// A delay of 0.5 starts each child of the laid-out group half an animation duration after
		// the previous one.
		return new LayoutAnimationController(set, 0.5f);
	}

	/**
	 * Alpha stays at 1, so nothing changes visibly; the animation only fills duration
	 * milliseconds, for example to keep a view shown for a while.
	 */
	public static final Animation newHold(int duration) {
		Animation animation = new AlphaAnimation(1.0f, 1.0f);
		animation.setDuration(duration);
		return animation;
	}

	public static final Animation newFadeInAnimation() {
		// Defaults to 200 ms, as does newFadeOutAnimation().
		return newFadeInAnimation(200);
	}

	public static final Animation newFadeInAnimation(int duration) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		return animation;
	}

	public static final Animation newFadeOutAnimation() {
		return newFadeOutAnimation(200);
	}

	public static final Animation newFadeOutAnimation(int duration) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(duration);
		return animation;
	}

	public static final void fadeIn(View v, int duration, int startOffset) {
		Animation a = newFadeInAnimation(duration);
		a.setStartOffset(startOffset);
		// The listener is attached before startAnimation so that its start callback fires; a view
		// that was INVISIBLE or GONE becomes visible as the fade begins.
		setVisible(a, v);
		v.startAnimation(a);
	}

	public static final void fadeIn(View v, int duration) {
		fadeIn(v, duration, 0);
	}

	public static final void fadeOut(View v, int duration, int startOffset) {
		Animation a = newFadeOutAnimation(duration);
		a.setStartOffset(startOffset);
		setInvisible(a, v);
		v.startAnimation(a);
	}

	public static final void fadeOut(View v, int duration) {
		fadeOut(v, duration, 0);
	}

	/**
	 * Skips views that are INVISIBLE or GONE, so an already hidden view is not faded and hidden
	 * again.
	 */
	public static final void fadeOutIfVisible(View v, int duration) {
		if (v.getVisibility() == View.VISIBLE) {
			fadeOut(v, duration, 0);
		}
	}

	/**
	 * Slides the view down by its own height, then leaves it INVISIBLE, still taking layout space.
	 */
	public static final void downOut(View v, int duration, int startOffset) {
		Animation a = newPushDownOutAnimation(duration);
		a.setStartOffset(startOffset);
		setInvisible(a, v);
		v.startAnimation(a);
	}

	public static final void downOut(View v, int duration) {
		downOut(v, duration, 0);
	}

	/**
	 * Same slide as downOut, but it ends in GONE, so the view also gives up its layout space.
	 */
	public static final void downGone(View v, int duration, int startOffset) {
		Animation a = newPushDownOutAnimation(duration);
		a.setStartOffset(startOffset);
		setGone(a, v);
		v.startAnimation(a);
	}

	public static final void downGone(View v, int duration) {
		downGone(v, duration, 0);
	}

	public static final void downIn(View v, int duration, int startOffset) {
		Animation a = newPushDownInAnimation(duration);
		a.setStartOffset(startOffset);
		setVisible(a, v);
		v.startAnimation(a);
	}

	public static final void downIn(View v, int duration) {
		downIn(v, duration, 0);
	}

	/**
	 * Only INVISIBLE triggers the slide; GONE or VISIBLE views are left as they are.
	 */
	public static final void downInIfInvisible(View v, int duration,
			int startOffset) {
		if (v.getVisibility() == View.INVISIBLE) {
			downIn(v, duration, startOffset);
		}
	}

	public static final void downInIfInvisible(View v, int duration) {
		downInIfInvisible(v, duration, 0);
	}

	public static final void upOut(View v, int duration, int startOffset) {
		Animation a = newPushUpOutAnimation(duration);
		a.setStartOffset(startOffset);
		setInvisible(a, v);
		v.startAnimation(a);
	}

	public static final void upOut(View v, int duration) {
		upOut(v, duration, 0);
	}

	/**
	 * Slides up by the view's own height and ends GONE.
	 */
	public static final void upGone(View v, int duration, int startOffset) {
		Animation a = newPushUpOutAnimation(duration);
		a.setStartOffset(startOffset);
		setGone(a, v);
		v.startAnimation(a);
	}

	public static final void upGone(View v, int duration) {
		upGone(v, duration, 0);
	}

	public static final void upIn(View v, int duration, int startOffset) {
		Animation a = newPushUpInAnimation(duration);
		a.setStartOffset(startOffset);
		setVisible(a, v);
		v.startAnimation(a);
	}

	public static final void upIn(View v, int duration) {
		upIn(v, duration, 0);
	}

	public static final void upInIfInvisible(View v, int duration,
			int startOffset) {
		if (v.getVisibility() == View.INVISIBLE) {
			upIn(v, duration, startOffset);
		}
	}

	public static final void upInIfInvisible(View v, int duration) {
		upInIfInvisible(v, duration, 0);
	}

	private static void leftIn(View v, int duration, int startOffset) {
		Animation a = newPushLeftInAnimation(duration);
		a.setStartOffset(startOffset);
		setVisible(a, v);
		v.startAnimation(a);
	}

	/**
	 * Public entry to the private leftIn, always with no start offset; the view slides in from one
	 * own width to the right.
	 */
	public static void leftIn(View v, int duration) {
		leftIn(v, duration, 0);
	}

	private static void rightOut(View v, int duration, int startOffset) {
		Animation a = newPushRightOutAnimation(duration);
		a.setStartOffset(startOffset);
		setInvisible(a, v);
		v.startAnimation(a);
	}

	/**
	 * Slides right by one own width and leaves the view INVISIBLE.
	 */
	public static void rightOut(View v, int duration) {
		rightOut(v, duration, 0);
	}

	/**
	 * setAnimationListener replaces any listener already on the animation, so only the last of
	 * setInvisible, setGone or setVisible takes effect.
	 */
	public static final void setInvisible(Animation a, final View v) {
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Without this the view would draw again at full alpha and at its original
				// position once the animation ends, since none of these animations fill after.
				v.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	public static final void setGone(Animation a, final View v) {
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	public static final void setVisible(Animation a, final View v) {
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * RELATIVE_TO_SELF values are fractions of the view's own size: this one starts one width to
	 * the left (-1.0) and ends in place (0.0).
	 */
	public static final Animation newPushRightInAnimation(int duration) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		// A factor of 1 starts fast and slows toward the end.
		animation.setInterpolator(new DecelerateInterpolator(1));
		return animation;
	}

	/**
	 * Moves from its place to one width to the right.
	 */
	public static final Animation newPushRightOutAnimation(int duration) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator(1));
		return animation;
	}

	/**
	 * Starts one width to the right and slides left into place.
	 */
	public static final Animation newPushLeftInAnimation(int duration) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator(1));
		return animation;
	}

	/**
	 * Moves from its place to one width to the left.
	 */
	public static final Animation newPushLeftOutAnimation(int duration) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator(1));
		return animation;
	}

	/**
	 * Starts one height above and drops into place.
	 */
	public static final Animation newPushDownInAnimation(int duration) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator(1));
		return animation;
	}

	/**
	 * Starts one height below and rises into place.
	 */
	public static final Animation newPushUpInAnimation(int duration) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator(1));
		return animation;
	}

	/**
	 * Moves from its place to one height below.
	 */
	public static final Animation newPushDownOutAnimation(int duration) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator(1));
		return animation;
	}

	/**
	 * Moves from its place to one height above.
	 */
	public static final Animation newPushUpOutAnimation(int duration) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator(1));
		return animation;
	}

}
