/*
 * Shows a brush preview: a filled circle centred in the view, its color and thickness set through
 * setColor and setThickness and its radius scaled by the linked canvas's zoom.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Class that handle the thickness of the brush.
 *
 */
public class CustomThicknessCanvas extends ImageView {
	static final int MIN_PEN_THICKNESS = 2;
	static final int MIN_ERASER_THICKNESS = 8;
	
	private float mThickness = MIN_PEN_THICKNESS;
	private int mColor = Color.BLACK;
	private CustomCanvas mCanvas;
	
	public CustomThicknessCanvas(Context context){
		super(context);
	}
	public CustomThicknessCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setCanvas(CustomCanvas c) {
		this.mCanvas = c;
	}
	public void setThickness(int t){
		this.mThickness = t;
	}
	public void setColor(int c){
		this.mColor = c;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		float scale;
		// Without a linked canvas the zoom counts as 1; radius is zoom * thickness * 0.6, e.g.
		// thickness 10 at zoom 2 gives 12.
		scale = mCanvas == null? 1.0f : mCanvas.getScale();
		int x = getWidth();
		int y = getHeight();
		Paint paint = new Paint();
		paint.setColor(mColor);
		canvas.drawCircle(x/2, y/2, (float)(scale*mThickness*0.6), paint);	
	}
	
	/**
	 * drawBrushColor and drawBrushThickness store the value and request a redraw; plain setColor
	 * and setThickness do not redraw.
	 */
	void drawBrushColor( int color ) {
		setColor(color);
		invalidate();
	}
	
	void drawBrushThickness( int thickness ) {
		setThickness(thickness);
		invalidate();
	}
}
