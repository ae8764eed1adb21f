/*
 * Holds a bitmap with its full source rectangle and a separate destination rectangle that callers
 * position and scale before drawing.
 */
package com.priralio.smart002v;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class CustomBitmap {

	Rect bitmapRect = new Rect();	
	Rect destRect = new Rect();
	Bitmap bitmap;
	
	/**
	 * Arguments run top, left, bottom, right, not in the Rect order of left, top, right, bottom.
	 */
	public void setDestRect(int top, int left, int bottom, int right){
		destRect.top = top;
		destRect.bottom = bottom;
		destRect.left = left;
		destRect.right = right;
	}
	
	/**
	 * Copies the source rectangle, so the bitmap draws at its own size at the origin; call it
	 * after setBitmap.
	 */
	public void setDestRect(){
		destRect.top = bitmapRect.top;
		destRect.bottom = bitmapRect.bottom;
		destRect.left = bitmapRect.left;
		destRect.right = bitmapRect.right; 
	}
	
	public void setTop(float top){
		destRect.top = (int)top;
	}
	
	public void setLeft(float left){
		destRect.left = (int)left;
	}
	
	public void setRight(float right){
		destRect.right = (int)right;
	}
	
	public void setBottom(float bottom){
		destRect.bottom = (int)bottom;
	}
	
	public Rect getDestRect(){
		return destRect;
	}
	
	public Bitmap getBitmap(){
		return this.bitmap;
	}
	
	public void setBitmap(Bitmap _bitmap){
		this.bitmap = _bitmap;
		bitmapRect.top = 0;
		bitmapRect.left = 0;
		bitmapRect.right = bitmap.getWidth();
		bitmapRect.bottom = bitmap.getHeight();
	}
	
	/**
	 * Keeps left and top and scales the size. A 200x100 bitmap at left 10, top 20 with ratio 0.5
	 * gives right 110 and bottom 70.
	 */
	public void resizeRatio(double ratio){
		destRect.right = (int)(bitmap.getWidth()*ratio) + destRect.left;
		destRect.bottom = (int)(bitmap.getHeight()*ratio) + destRect.top;	
	}
	
	public Rect getBitmapRect(){
		return this.bitmapRect;
	}
}
