/*
 * Guesses whether the soft keyboard is showing by watching this view's height change between
 * measure passes. When the height shrinks by more than the status bar but less than 80%,
 * mShownKeyboard becomes true. A shrink no larger than the status bar, or any growth, sets it
 * false. Each change is reported once to the registered listener. The context must be an Activity.
 */
package com.gartatro.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SoftKeyboardDectectorView extends View {

	private static final String TAG = "keyboard dectector";
	private OnShownKeyboardListener onShownKeyboardListener;
	private OnHiddenKeyboardListener onHiddenKeyboardListener;
	private boolean mShownKeyboard;
	public static Context mContext;

	public SoftKeyboardDectectorView(Context context) {
		this(context, null);
	}

	public SoftKeyboardDectectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		Activity activity = (Activity)getContext();
		int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		int actualHeight = getHeight();

		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame is used as the status bar height and serves as the noise
		// threshold.
		final int statusBarHeight = rect.top;

		// Example: current 1000, proposed 500, top 50. The shrink of 500 is more than 50 and less
		// than 800, so the keyboard counts as shown. A shrink of 850 is ignored.
		if((actualHeight != proposedheight) && actualHeight - proposedheight > statusBarHeight && (actualHeight - proposedheight) < (actualHeight*80/100)){
			// The flag makes repeated measures with the same state fire nothing.
			if(!mShownKeyboard) {
				mShownKeyboard = true;
				onShownSoftKeyboard();
			}
		}else if(actualHeight - proposedheight <= statusBarHeight){
			if(mShownKeyboard){
				mShownKeyboard = false;
				onHiddenSoftKeyboard();
			}
		}
		// Measuring must still finish through super, whatever was detected.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onHiddenSoftKeyboard() {
		Log.i(TAG,"KEYBOARD hidden");
		if(onHiddenKeyboardListener != null) {
			onHiddenKeyboardListener.onHiddenSoftKeyboard();
		}
	}

	public void onShownSoftKeyboard() {
		Log.i(TAG,"KEYBOARD shown");
		if(onShownKeyboardListener != null) {
			onShownKeyboardListener.onShowSoftKeyboard();
		}
	}

	public void setOnShownKeyboard(OnShownKeyboardListener l){
		onShownKeyboardListener = l;
	}

	public void setOnHiddenKeyboard(OnHiddenKeyboardListener l){
		onHiddenKeyboardListener = l;
	}

	public static interface OnShownKeyboardListener{
		public void onShowSoftKeyboard();
	}

	public static interface OnHiddenKeyboardListener{
		public void onHiddenSoftKeyboard();
	}

}
