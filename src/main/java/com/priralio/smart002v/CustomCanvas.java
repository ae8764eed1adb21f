/*
 * Implements a zoomable, pannable drawing surface whose content is an ordered list of entries,
 * each either a pen stroke (path, thickness, color) or a placed bitmap, replayed in order by
 * onDraw. Touch handling depends on the current mode: pen mode builds a Path, picture mode moves
 * or resizes one pending bitmap through eight handles, stamp mode drops copies of the stamp
 * bitmap, and move mode pans. Touch positions become content coordinates by dividing by mScale and
 * subtracting the pan offset, which undoes the scale-then-translate in onDraw. The pending picture
 * stays outside the list until changeStatus commits it. undo pops the newest entry, and saveCanvas
 * renders everything at zoom 1 into PNG bytes stored in the database.
 */
package com.priralio.smart002v;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Class that represents the custom canvas used to draw/erase/insert object over the canvas.
 * Main functions are two: draw and manage ArrayList of objects.
 * Objects are saved as Pair, that are appended to the list and removed by undo.
 *
 * In some functions you find the switch condition
 * Status = 0:  Disabled mode
 *        = 1:  pen Mode
 *        = 2:  image mode
 *        = 3:  stamp mode
 *        = 4:  move mode
 *
 */

public class CustomCanvas extends ImageView {
	
	private static final int THUMBNAIL_WIDTH_SIZE = 120;
	private static final int THUMBNAIL_HEIGHT_SIZE = 85;
	
	static final int STATUS_DISABLED    = 0x0;
	static final int STATUS_DRAWABLE    = 0x1;
	static final int STATUS_EDIT_PICTURE= 0x2;
	static final int STATUS_STAMP       = 0x3;
	static final int STATUS_MOVE        = 0x4;
	final int multiTouchSensitivity     = 125;
	final String directoryName          = "s002";
	/**
	 * Current interaction mode, one of the STATUS_ constants; onTouchEvent picks its branch from
	 * it on every event, and saveStatus/restoreStatus copy it to and from SavedStatus without
	 * committing or clearing a pending picture.
	 */
	int Status                          = STATUS_DRAWABLE;
	int SavedStatus                     = STATUS_DRAWABLE;	// Temporal status
	
	Context mContext;
	
	public CustomBitmap bitmap;
	CustomBitmap stamp;
	private MessageMmsActivity mMain;
	
	static final int eraserColor = Color.WHITE;
	/**
	 * Keeps the pen color while mColor is switched to eraserColor: savePen copies mColor here and
	 * restorePen copies it back, so savePen must run before restoreEraser or the pen color is
	 * lost.
	 */
	int penColor                 = Color.BLACK;
	int penThickness             = 2;
	
	String filename;
	
	int mColor                    = Color.BLACK;
	int mThickness                = 3;
	Bitmap saveBitmap;
	Path path;
	
	double dist            = 0;
	
	boolean imageMoveMode  = false;
	boolean drawing        = false;
	public  boolean editPicture  = false;
	boolean touchScale     = false;
	boolean keepDrawing    = false;
	float mScale           = 1;
	/**
	 * Pan offset in content units, applied by onDraw after scaling; kept between -size +
	 * size/mScale and 0, e.g. width 400 at mScale 2 allows left from -200 to 0.
	 */
	float top              = 0f;
	float left             = 0f;
	/**
	 * Uncommitted pan of a move-mode drag; onDraw adds it for the preview and ACTION_UP folds it
	 * into left/top.
	 */
	float dx               = 0f;
	float dy               = 0f;
	/**
	 * Screen position where the current drag started, shared by move mode and picture dragging.
	 */
	float fx, fy;
	/**
	 * Uncommitted offset of the pending picture while dragged, in content units; onDraw shifts the
	 * image and handles by it until ACTION_UP writes it into the destination rectangle.
	 */
	float idx = 0f;
	float idy = 0f;
	/**
	 * Handle centres in content coordinates, written by onDraw in the order top-left, top-middle,
	 * top-right, middle-left, middle-right, bottom-left, bottom-middle, bottom-right;
	 * touchedInEditBox reads them, so hit-testing uses the positions from the last draw.
	 */
	int[] moveBoxX         = new int[8];
	int[] moveBoxY         = new int[8];
	/**
	 * Handle number 1-8 grabbed on ACTION_DOWN, 0 when none; reset on every ACTION_UP.
	 */
	int scaleMode          = 0;
	long lastTouchTime;
	int stampNum = 0;
	/**
	 * Drawing history in paint order. A stroke entry holds path, thickness and color with a null
	 * fourth value; an image entry holds only the CustomBitmap, and onDraw tells them apart by
	 * whether the path is null.
	 */
	ArrayList< Pair<Path, Integer, Integer, CustomBitmap> > _pathList = new ArrayList< Pair<Path, Integer, Integer, CustomBitmap> >();

	
	public CustomCanvas(Context context) {
		super(context);
		mContext = context;
		this.setBackgroundColor(eraserColor); // White
	}
	
	public CustomCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void setStamp(CustomBitmap _stamp) {
		this.stamp = _stamp;
	}

	public void setMain(MessageMmsActivity main) {
		mMain = main;
	}
	
	public String getFilename(){
		return filename;
	}
	
	// When we enter in image modality, image already inserted or nothing, we have to save status
	public void saveStatus() {
		SavedStatus = Status;
	}
	
	public void restoreStatus() {
		Status = SavedStatus;
	}
	
	//  Change the status, disable image edit if present
	public void changeStatus(int status){
		// Leaving picture mode for anything but move mode commits the pending picture as a history
		// entry, making it undoable and removing its handles; move mode keeps editing active so
		// the view can be panned mid-edit.
		if( editPicture && status != STATUS_MOVE) {
			editPicture = false;
			Pair<Path, Integer, Integer, CustomBitmap> pair = new Pair<Path, Integer, Integer, CustomBitmap>();
			pair.makePair(null, null, null, bitmap);
			_pathList.add(pair);
		}
		Status = status;
		invalidate();
	}
	
	public void setPenThickness(int thick) {
		mThickness = thick;
	}
	
	public void savePen(){
		penColor = mColor;
	}
	
	public void restorePen(){
		mColor = penColor;
	}
	
	public void restoreEraser(){
		mColor = eraserColor;
	}
	
	public void setPenColor(int color) {
		// Switching to pen mode first may commit a pending picture.
		changeStatus(STATUS_DRAWABLE);
		mColor = color;
	}
	
	public int getPenColor() {
		return mColor;
	}
	
	//  Add bitmap in edit mode
	public void addBitmap(Bitmap _bitmap) {
		// changeStatus runs before editPicture is set, so only a previously pending picture is
		// committed, not the one being added.
		changeStatus(STATUS_EDIT_PICTURE);
		//-- we must be on "edit picture" mode
		editPicture = true;
		bitmap = new CustomBitmap();
		bitmap.setBitmap ( _bitmap);
		// Places the picture 30 units inside the visible top-left corner at natural size,
		// arguments in top, left, bottom, right order; e.g. top -100 and left -50 give a top edge
		// at 130 and a left edge at 80.
		bitmap.setDestRect( (int)(-top) + 30, (int)(-left) + 30, (int)(-top) + 30 + _bitmap.getHeight(), (int)(-left) + 30 + _bitmap.getWidth());
	}
	
	//  Retouch bitmap size
	public void resizeBitmap(double ratio) {
		bitmap.resizeRatio(ratio);
	}
	
	//  Load bitmap
	public void loadBitmap(Bitmap _bitmap) {
		// Unlike addBitmap, the image goes straight into the history as a committed entry and
		// never gets handles.
		Pair<Path, Integer, Integer, CustomBitmap> pair = new Pair<Path, Integer, Integer, CustomBitmap>();
		CustomBitmap bitmap = new CustomBitmap();
		bitmap.setBitmap(_bitmap);
		bitmap.setDestRect();
		pair.makePair(null, null, null, bitmap);
		_pathList.add(pair);
	}
	
	public void setScale(float scale) {
		mScale = scale;
		// At zoom 1 the pan returns to the origin; at other zooms the old pan is kept and onDraw
		// clamps it.
		if( mScale == 1 ){
			left = 0;
			top  = 0;
		}
		invalidate();
	}
	
	//  Undo
	//  Simple remove objects from stack
	public void undo() {
		// Removes the newest entry, stroke or image alike; an empty history is left as is without
		// a redraw.
		if(!_pathList.isEmpty()){
			_pathList.remove( _pathList.size() - 1 );
			invalidate();
		}
	}
	
	//  Returns the touched resize handle (1-8), 0 inside the image, -1 outside
	private int touchedInEditBox(float x, float y){
		   // Hit squares are 2*offset content units wide and shrink as zoom grows, e.g. mScale 2
		   // gives offset 13 and a 26-unit square. Handles are tested before the image body, so a
		   // touch on a handle resizes rather than moves.
		   int offset = 15 - (int)mScale;
		   for(int i=0; i<8; i++){
		    if(new Rect(moveBoxX[i]-offset, moveBoxY[i]-offset,moveBoxX[i]+offset,moveBoxY[i]+offset).contains((int)x,(int)y))
		    {
		     return i+1;
		    }
		   }
		   if(bitmap.getDestRect().contains((int)x, (int)y)) return 0;
		   return -1;
	}
	
	//  Core of the class: handles touch actions for each status
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchTime = System.currentTimeMillis();
			switch(Status)
			{
			case STATUS_DRAWABLE:
				// mMain must have been set via setMain before a pen stroke starts.
				mMain.closeAllLayout();
				path = new Path();
				drawing = true;
				// Points are stored in content coordinates: mScale 2 and left -50 turn a touch at
				// x 100 into 100. The lineTo to the same point gives a tap without movement a
				// segment to draw.
				path.moveTo(event.getX(0)/mScale - left,event.getY(0)/mScale - top);
				path.lineTo(event.getX(0)/mScale - left,event.getY(0)/mScale - top);
				break;
			case STATUS_EDIT_PICTURE:
				   // Converted to content coordinates because handle and image rectangles are
				   // stored in them; -1 (outside) leaves the picture untouched.
				   int t = touchedInEditBox(event.getX(0)/mScale - left,event.getY(0)/mScale - top);
				   switch( t ) 
				   {
				   case -1:
					   break;
				   case 0:
					   idx = 0;
					   idy = 0;
					   // The raw screen start point is kept; the drag offset is divided by mScale
					   // on ACTION_MOVE.
					   fx = event.getX(0);
					   fy = event.getY(0);
					   imageMoveMode = true;
					   break;
				   default:
					   scaleMode = t;
					   break;
				   }
				break;
			case STATUS_MOVE:
				dx=0; dy=0;
				fx = event.getX(0);
				fy = event.getY(0);
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch(Status)
			{
			case STATUS_DRAWABLE:
				if( drawing )
					path.lineTo(event.getX(0)/mScale - left,event.getY(0)/mScale - top);
				break;
			case STATUS_EDIT_PICTURE:
				if(imageMoveMode) {
					// Only the preview offset changes while dragging; the picture's rectangle is
					// updated once on ACTION_UP.
					idx = (event.getX(0) - fx)/mScale;
					idy = (event.getY(0) - fy)/mScale;
				}
				else if (scaleMode != 0){
					// Each case moves only the edges of the grabbed handle, and only while the
					// pointer has not crossed the opposite edge, so the rectangle cannot turn
					// inside out; e.g. handle 1 follows the pointer only while it stays left of
					// the right edge and above the bottom.
					float x = event.getX()/mScale - left;
					float y = event.getY()/mScale - top;
					float bl = bitmap.getDestRect().left;
					float bt = bitmap.getDestRect().top;
					float bb = bitmap.getDestRect().bottom;
					float br = bitmap.getDestRect().right;

					switch(scaleMode){
					case 1:
						if(x<=br && y<=bb){
							bitmap.setLeft(event.getX(0)/mScale - left);
							bitmap.setTop(event.getY(0)/mScale - top);
						}
						break;
					case 2:
						if (y<=bb) {
							bitmap.setTop(event.getY(0)/mScale - top);
						}
						break;
					case 3:
						if(x>=bl && y<=bb){
							bitmap.setTop(event.getY(0)/mScale - top);
							bitmap.setRight(event.getX(0)/mScale - left);
						}
						break;						
					case 4:
						if (x<=br) {
							bitmap.setLeft(event.getX(0)/mScale - left);
						}
						break;
					case 5:
						if (x>=bl) {
							bitmap.setRight(event.getX(0)/mScale - left);
						}
						break;
					case 6:
						if(x<=br && y>=bt){
							bitmap.setBottom(event.getY(0)/mScale - top);
							bitmap.setLeft(event.getX(0)/mScale - left);
						}
						break;						
					case 7:
						if (y>=bt) {
							bitmap.setBottom(event.getY(0)/mScale - top);
						}
						break;	
					case 8:
						if(x>=bl && y>=bt){
							bitmap.setBottom(event.getY(0)/mScale - top);
							bitmap.setRight(event.getX(0)/mScale - left);
						}
						break;
					}
				}
				break;
			case STATUS_MOVE:
				// Only the pending pan changes during the drag; top and left change on ACTION_UP.
				dx = (event.getX(0)-fx)/mScale;
				dy = (event.getY(0)-fy)/mScale;
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			scaleMode = 0; 
			switch(Status){
				case STATUS_DRAWABLE:
					// The finished stroke keeps the thickness and color current at release, so
					// later pen changes do not alter it.
					if( drawing ){
						path.lineTo(event.getX(0)/mScale - left,event.getY(0)/mScale - top);
						Pair<Path, Integer, Integer, CustomBitmap> pair = new Pair<Path, Integer, Integer, CustomBitmap>();
						pair.makePair(path, mThickness, mColor, null);
						_pathList.add(pair);
						drawing = false;
						keepDrawing = false;
					}
					break;
				case STATUS_EDIT_PICTURE:
					if(imageMoveMode) {
						Rect tmp = bitmap.getDestRect();
						// Commits the dragged offset, truncated to whole units, in top, left,
						// bottom, right order, then clears the preview offset.
						bitmap.setDestRect(tmp.top + (int)idy, tmp.left + (int)idx, tmp.bottom + (int)idy, tmp.right + (int)idx);
						idy = idx = 0; 
						fy = fx = 0; 
					}
					imageMoveMode = false;
					break;
				case STATUS_STAMP:
					// Drops an 80-by-80 copy of the stamp centred on the release point in content
					// coordinates; stamp must have been set via setStamp.
					if( touchScale == false ){
						Pair<Path, Integer, Integer, CustomBitmap> pair = new Pair<Path, Integer, Integer, CustomBitmap>();
						CustomBitmap newStamp = new CustomBitmap();
						newStamp.setBitmap( stamp.getBitmap() );
						newStamp.setDestRect((int)(event.getY(0)/mScale - top) - 40, (int)(event.getX(0)/mScale - left) - 40,
											 (int)(event.getY(0)/mScale - top + 40), (int)(event.getX(0)/mScale - left + 40));
						pair.makePair(null, null, null, newStamp);
						_pathList.add(pair);
					}
					break;
					
				case STATUS_MOVE:
					// Same clamping as onDraw, so the stored pan stays within the content; the
					// pending pan is then cleared.
					top  += dy;
					left += dx;
					if (top > 0) top = 0;
					if (left > 0) left = 0;
					if( left < -getWidth() + getWidth()/mScale )
						left = -getWidth() + getWidth()/mScale;
					if( top < -getHeight() + getHeight()/mScale )
						top = -getHeight() + getHeight()/mScale;
					dy = dx = 0f;
				break;
			}
			touchScale = false;
			break;
		}
		// Every event triggers a redraw and is reported as consumed, so the view keeps receiving
		// the rest of the gesture.
		invalidate();
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Scaling comes before translation, so tx and ty are in content units, matching the
		// conversion in onTouchEvent.
		canvas.scale(mScale, mScale); //Scale canvas
		float ty = top + dy;
		float tx = left + dx;
		// Clamps the pan including any pending drag; at mScale 1 both bounds are 0, pinning the
		// view to the origin.
		if (tx > 0) tx = 0;
		if (ty > 0) ty = 0;
		if( tx < -getWidth() + getWidth()/mScale )
			tx = -getWidth() + getWidth()/mScale;
		if( ty < -getHeight() + getHeight()/mScale )
			ty = -getHeight() + getHeight()/mScale;
		canvas.translate( tx,  ty); //Translate canvas
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		for (Pair<Path, Integer, Integer, CustomBitmap> pair : _pathList) {
			if(pair.first() != null) {
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				// A stored color of 0 is painted white with square caps and bevel joins; other
				// colors use round caps and joins.
				if ( pair.third() == 0 ) { //eraserColor
					paint.setColor(eraserColor);
         			paint.setStrokeCap(Paint.Cap.SQUARE);
    	    		paint.setStrokeJoin(Paint.Join.BEVEL);
				} else paint.setColor(pair.third());
				paint.setStrokeWidth(pair.second());
				canvas.drawPath(pair.first(), paint);
			}
			else {

				// Image entries are drawn from their source rectangle into their destination
				// rectangle.
				canvas.drawBitmap(pair.fourth().getBitmap(), pair.fourth().getBitmapRect(), pair.fourth().getDestRect(), null);
			}
		}
		// The in-progress stroke is drawn over the stored entries with the current pen settings.
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mThickness);
		if ( mColor == 0 ) { //eraserColor
			paint.setColor(eraserColor);
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.BEVEL);
		} else paint.setColor(mColor);
		if( drawing ){
			canvas.drawPath(path, paint);
		}
		// The pending picture is drawn last, shifted by the drag offset, with eight gray handle
		// squares around it.
		if( editPicture ) {
			Rect tmp = bitmap.getDestRect();
			Rect dtmp = new Rect(tmp.left + (int)idx, tmp.top + (int)idy, tmp.right + (int)idx, tmp.bottom + (int)idy);
				canvas.drawBitmap(bitmap.getBitmap(), bitmap.getBitmapRect(), dtmp, null);

				paint.setColor( Color.GRAY );
				paint.setStrokeJoin(Paint.Join.BEVEL);
     		    paint.setStrokeCap(Paint.Cap.SQUARE);
     		    paint.setStrokeWidth(1);
     		    Rect rect = new Rect();
     		    int t = dtmp.top;
     		    int b = dtmp.bottom;
     		    int l = dtmp.left;
     		    int r = dtmp.right;
     		    // Handle half-size shrinks with zoom: 3 units at mScale 1, 2 units at mScale 2,
     		    // keeping the squares roughly similar on screen.
     		    int bs = 4 - (int)mScale;
     		    rect.set(l-bs,t-bs,l+bs,t+bs);
     		    canvas.drawRect(rect, paint);
     		    // Recorded centres feed touchedInEditBox, matching the 1-8 handle numbering in
     		    // onTouchEvent.
     		    moveBoxX[0] = l; moveBoxY[0] = t;
     		    rect.set((l+r)/2 - bs,t-bs,(l+r)/2 + bs,t+bs);
     		    canvas.drawRect(rect, paint);
     		    moveBoxX[1] = (l+r)/2; moveBoxY[1] = t;
     		    rect.set(r-bs,t-bs,r+bs,t+bs);
     		    canvas.drawRect(rect, paint);
     		    moveBoxX[2] = r; moveBoxY[2] = t;
     		    rect.set(l-bs,(t+b)/2 - bs,l+bs,(t+b)/2 + bs);
     		    canvas.drawRect(rect, paint);
     		    moveBoxX[3] = l; moveBoxY[3] = (t+b)/2;
     		    rect.set(r-bs,(t+b)/2 - bs,r+bs,(t+b)/2 + bs);
     		    canvas.drawRect(rect, paint);
     		    moveBoxX[4] = r; moveBoxY[4] = (t+b)/2;
     		    rect.set(l-bs,b-bs,l+bs,b+bs);
     		    canvas.drawRect(rect, paint);
     		    moveBoxX[5] = l; moveBoxY[5] = b;
     		    rect.set((l+r)/2 - bs,b-bs,(l+r)/2 + bs,b+bs);
     		    canvas.drawRect(rect, paint);
     		    moveBoxX[6] = (l+r)/2; moveBoxY[6] = b;
     		    rect.set(r-bs,b-bs,r+bs,b+bs);
     		    canvas.drawRect(rect, paint);
     		    moveBoxX[7] = r; moveBoxY[7] = b;
		 }
		// super.onDraw runs on the same scaled, translated canvas, so any drawable of the
		// ImageView is painted over the strokes.
		super.onDraw(canvas);
	}
	
	//  Save canvas image and thumbnail into DB
	public boolean saveCanvas(long time) {
		
		// Resetting zoom also moves the pan to the origin and requests a redraw, so the capture
		// covers the content from the origin at view size.
		setScale(1); //Standard zoom for the canvas
		
		int width = this.getWidth();
		int height = this.getHeight();
		 
		// create a bitmap object
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// create a canvas to draw the bitmap on.
		Canvas c = new Canvas(b);
		// Draws the view (background, history, any in-progress stroke, and a pending picture with
		// its handles) into the off-screen bitmap.
		this.draw(c);
			
		//Convert bitmap into Byte array
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The stored image_type is the enum ordinal of the PNG format.
		int imageType = Bitmap.CompressFormat.PNG.ordinal();
		b.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] imageBytes = stream.toByteArray();
		
		//Convert bitmap into thumbnail
		Bitmap resized = Bitmap.createScaledBitmap(b, THUMBNAIL_WIDTH_SIZE, THUMBNAIL_HEIGHT_SIZE, true);
		// Clearing the stream lets it be reused, so thumbBytes holds only the 120-by-85 thumbnail.
		stream.reset();
		resized.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] thumbBytes = stream.toByteArray();
		
		
		// INSERT database

		MessageOpenHelper messageOpenHelper = new MessageOpenHelper(mContext);
		// Stores one row of type MessageRow.SAVE with the full image, thumbnail and
		// caller-supplied time in the message table.
		SQLiteDatabase db = messageOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("type", MessageRow.SAVE);
		values.put("image_type", imageType);
		values.put("image", imageBytes);
		values.put("image_thumb", thumbBytes);

		values.put("time", time);
		
		// EXEC query
		db.insert("message", null, values);
		
		// close database 
		messageOpenHelper.close();
		
		// The result is true on every path that returns; the insert's return value is not read.
		return true;
	}
	
	/**
	 * True only when the history is empty; a pending picture not yet committed does not count.
	 */
	public boolean isEmpty(){
		return _pathList.size() == 0;
	}
	public float getScale(){
		return mScale;
	}
	/**
	 * Resets zoom and pan like saveCanvas, then returns a new RGB_565 bitmap at the view's size
	 * without drawing into it.
	 */
	public Bitmap getBitmap() {
		//Standard screen size
		setScale(1); //Standard zoom for the canvas
		int width = this.getWidth();
		int height = this.getHeight();
		 
		// create a bitmap object
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		return b;
	}
}
