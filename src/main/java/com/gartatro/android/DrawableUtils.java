/*
 * Builds state-dependent drawables and text colors for views that look different when focused,
 * selected, pressed or disabled. A StateListDrawable or ColorStateList uses the first entry whose
 * state set matches the view, so the order of the entries decides which image or color wins.
 */
package com.gartatro.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {
	/**
	 * Passes 0 as the disabled ID, so no disabled entry is added and the normal entry does not
	 * depend on the enabled state.
	 */
	public static StateListDrawable buildSelectorDrawables(Context cxt
			, int normalDrawableID, int selectDrawableID, int pressdDrawableID, int focusedDrawableID){
		return buildSelectorDrawables(cxt, normalDrawableID, selectDrawableID, pressdDrawableID, focusedDrawableID, 0);
	}

	public static StateListDrawable buildSelectorDrawables(Context cxt 
			, int normalDrawableID, int selectDrawableID, int pressdDrawableID, int focusedDrawableID, int disabledDrawableID){
		int focused = android.R.attr.state_focused;
		int pressd = android.R.attr.state_pressed;
		int selected = android.R.attr.state_selected;
		// A negative value in a state set means that state must be absent, so this stands for "not
		// enabled" and -disabled stands for "enabled".
		int disabled = -android.R.attr.state_enabled;
		StateListDrawable states = new StateListDrawable();
		// With a disabled image, the normal entry also requires enabled; otherwise an idle
		// disabled view would match it first and never reach the disabled entry.
		if(disabledDrawableID > 0) states.addState(new int[]{-focused, -selected, -pressd, -disabled}, getDrawableSafty(cxt, normalDrawableID));
		else states.addState(new int[]{-focused, -selected, -pressd}, getDrawableSafty(cxt, normalDrawableID));
		if(focusedDrawableID > 0) {
			Drawable dr = cxt.getResources().getDrawable(focusedDrawableID);
			states.addState(new int[]{focused, -selected, -pressd}, dr);
			states.addState(new int[]{focused, selected, -pressd}, dr);
		}
		if(selectDrawableID > 0) states.addState(new int[]{-focused, selected, -pressd}, getDrawableSafty(cxt, selectDrawableID));
		// Every earlier entry requires "not pressed", so any pressed view lands here, including
		// one that is also focused.
		if(pressdDrawableID > 0) states.addState(new int[]{pressd}, getDrawableSafty(cxt, pressdDrawableID));
		if(disabledDrawableID > 0) states.addState(new int[]{disabled}, getDrawableSafty(cxt, disabledDrawableID));

		return states;
	}

	private static Drawable getDrawableSafty(Context cxt, int id) {
		if(cxt == null || id == 0) return null;
		return cxt.getResources().getDrawable(id);
	}

	public static ColorStateList buildSelectorColors(int normalID, int selectedID, int pressdID, int focusedID, int disabledID){
		int focus = android.R.attr.state_focused;
		int pressd = android.R.attr.state_pressed;
		int selected = android.R.attr.state_selected;
		int disabled = -android.R.attr.state_enabled;
		int[][] states = new int[][] {
				new int[]{ disabled }, 
				new int[]{pressd}, 
				new int[]{-focus, -pressd, -selected} ,
				new int[]{-focus, selected, -pressd} ,
				new int[]{focus, -selected, -pressd} ,
				new int[]{focus, selected, -pressd} };

		// Colors line up by index with the state rows, and focusedID serves both focused rows; the
		// ints are used directly as color values.
		int[] colors = new int[] { disabledID, pressdID, normalID, selectedID, focusedID, focusedID};
		return new ColorStateList(states,colors);
	}
}
