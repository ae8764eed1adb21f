package com.gartatro.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Infers whether the soft keyboard is up from how much of the screen the window's visible frame
 * leaves out, not from the view's own height, so that views of a hosting screen that appear or go
 * (such as its footer) are not taken for the keyboard.
 */
public class SoftKeyboardDectectorView2 extends SoftKeyboardDectectorView {

	private boolean mShownKeyboard;

	public SoftKeyboardDectectorView2(Context context) {
		this(context, null);
	}

	public SoftKeyboardDectectorView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// A keyboard covers more than a quarter of the screen below the visible frame.
		boolean shown = screenHeight - rect.bottom > screenHeight / 4;
		// Each listener fires only when the state changes, not on every measure pass.
		if (shown != mShownKeyboard) {
			mShownKeyboard = shown;
			if (shown) {
				onShownSoftKeyboard();
			} else {
				onHiddenSoftKeyboard();
			}
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
}
