package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import device.Phone;

/** The picture message editor (MessageMmsActivity) for a signed-up user with contacts in Japan and China. */
@RunWith(RobolectricTestRunner.class)
public class MessageMmsTest {
	private Phone phone;
	private Application app;
	private long yuki, li;

	@Before
	public void signedUpWithContactsInJapanAndChina() {
		phone = new Phone();
		app = phone.application;
		app.getSharedPreferences("localization", 0).edit().putString("setting", "ok").putString("language", "en").commit();
		app.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").putInt("true", 0)
				.putInt("isfirstdownload", 1).commit();
		yuki = phone.contacts.add("Yuki Sato", "00281312345678");
		li = phone.contacts.add("Li Wei", "0028613912345678");
	}

	@After
	public void quit() {
		phone.quit();
	}

	@Test
	public void drawsWithPenEraserStampsUndoZoomMoveAndPreview() {
		MessageMmsActivity editor = editor();
		CustomCanvas canvas = editor.MainCanvas;
		assertEquals(string(R.string.CHOOSE_RECIEVER_MSG), text(editor, R.id.number));

		// the editor opens zoomed in; back to 1x, where move is refused
		assertTrue(((ToggleButton) editor.findViewById(R.id.btnScale)).isChecked());
		assertEquals(2f, canvas.getScale(), 0);
		tap(editor, R.id.btnScale);
		assertEquals(1f, canvas.getScale(), 0);

		tap(editor, R.id.btnPencil);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tab_pencil).getVisibility());
		assertEquals(string(R.string.THICKNESS_COLOR_MSG), text(editor, R.id.pencilInformationText));
		tap(editor, R.id.pencolor_05);
		((SeekBar) editor.findViewById(R.id.thickBar)).setProgress(8);
		Bitmap brush = draw(editor.findViewById(R.id.thickImg));
		assertEquals(MessageMmsActivity.RED, brush.getPixel(brush.getWidth() / 2, brush.getHeight() / 2));
		stroke(canvas, 40, 40, 200, 40);
		Bitmap drawn = draw(canvas);
		assertEquals(MessageMmsActivity.RED, drawn.getPixel(120, 40));
		assertEquals(MessageMmsActivity.RED, drawn.getPixel(120, 44));
		assertEquals(Color.WHITE, drawn.getPixel(120, 50));

		tap(editor, R.id.btnEraser);
		assertEquals(string(R.string.ERASER_THICKNESS_MSG), text(editor, R.id.pencilInformationText));
		((SeekBar) editor.findViewById(R.id.ethickBar)).setProgress(12);
		stroke(canvas, 120, 10, 120, 70);
		assertEquals(Color.WHITE, draw(canvas).getPixel(120, 40));
		assertEquals(MessageMmsActivity.RED, draw(canvas).getPixel(80, 40));

		tap(editor, R.id.btnStamp);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tab_stamp).getVisibility());
		tap(editor, R.id.stamp_04);
		stroke(canvas, 200, 150, 200, 150);
		drawn = draw(canvas);
		assertEquals(Color.rgb(0xec, 0x40, 0x7a), drawn.getPixel(200, 150 - 30));
		assertEquals(Color.WHITE, drawn.getPixel(200, 150 - 45));

		tap(editor, R.id.btnUndo);
		assertEquals(Color.WHITE, draw(canvas).getPixel(200, 150 - 30));
		assertEquals(MessageMmsActivity.RED, draw(canvas).getPixel(80, 40));

		tap(editor, R.id.btnMove);
		assertEquals(string(R.string.NO_MOVE_FUNCTION_MSG), ShadowToast.getTextOfLatestToast());
		assertFalse(((ToggleButton) editor.findViewById(R.id.btnMove)).isChecked());
		tap(editor, R.id.btnScale);
		tap(editor, R.id.btnMove);
		assertTrue(((ToggleButton) editor.findViewById(R.id.btnMove)).isChecked());
		stroke(canvas, 300, 300, 100, 280);
		assertEquals(-100f, canvas.left, 0);
		assertEquals(-10f, canvas.top, 0);
		assertEquals(MessageMmsActivity.RED, draw(canvas).getPixel(2 * (180 - 100), 2 * (40 - 10)));

		// preview at 1x, with the no-recipient notice; tapping it goes back to the zoomed drawing
		tap(withText(editor, R.string.PREVIEW_MSG));
		View preview = editor.findViewById(R.id.previewLayout);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.noReceiver).getVisibility());
		assertEquals(1f, canvas.getScale(), 0);
		preview.performClick();
		assertEquals(View.GONE, preview.getVisibility());
		assertEquals(2f, canvas.getScale(), 0);

		// back asks before throwing the drawing away
		tap(editor, R.id.mms_back_btn);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.alertDeleteImage), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertFalse(editor.isFinishing());
		tap(editor, R.id.mms_back_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertTrue(editor.isDestroyed());
	}

	@Test
	public void aPhotoFromTheAlbumIsResizedMovedAndInsertedAndOneFromTheCameraComesAt20Percent() throws IOException {
		MessageMmsActivity editor = editor("00281312345678");
		CustomCanvas canvas = editor.MainCanvas;
		tap(editor, R.id.btnScale);
		choosePhotoSource(editor, R.string.CHOOSE_FROM_ALBUM_MSG);
		phone.answerPicture(picture("album.jpg", Color.BLUE));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_edit_picture).getVisibility());
		assertEquals(new Rect(30, 30, 30 + 80, 30 + 60), canvas.bitmap.getDestRect());

		((SeekBar) editor.findViewById(R.id.imageSizeBar)).setProgress(40);
		assertEquals(new Rect(30, 30, 30 + 200, 30 + 150), canvas.bitmap.getDestRect());
		draw(canvas);
		stroke(canvas, 230, 180, 250, 200);
		stroke(canvas, 100, 100, 120, 110);
		assertEquals(new Rect(50, 40, 270, 210), canvas.bitmap.getDestRect());
		tap(editor, R.id.picBtn);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.layout_edit_picture).getVisibility());
		assertFalse(canvas.editPicture);
		Bitmap drawn = draw(canvas);
		assertColor(Color.BLUE, drawn.getPixel(60, 50));
		assertColor(Color.BLUE, drawn.getPixel(260, 200));
		assertEquals(Color.WHITE, drawn.getPixel(280, 200));

		choosePhotoSource(editor, R.string.TAKE_PIC_MSG);
		phone.answerPicture(picture("camera.jpg", Color.GREEN));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_edit_picture).getVisibility());
		assertEquals(new Rect(30, 30, 30 + 80, 30 + 60), canvas.bitmap.getDestRect());
		assertColor(Color.GREEN, draw(canvas).getPixel(60, 50));
	}

	/** Opens the editor as the message tab does, with the recipients' numbers and contact ids. */
	private MessageMmsActivity editor(String... numbers) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (String number : numbers) {
			ids.add((int) (number.startsWith("00281") ? yuki : li));
		}
		MessageMmsActivity editor = (MessageMmsActivity) phone.open(new Intent(app, MessageMmsActivity.class)
				.putExtra("numberList", new ArrayList<>(Arrays.asList(numbers))).putExtra("contactList", ids));
		slide();
		return editor;
	}

	/** The photo button, then the album or the camera. */
	private void choosePhotoSource(Activity editor, int source) {
		tap(editor, R.id.toolboxAddButton);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(source), chooser.getListView().getAdapter().getItem(source == R.string.TAKE_PIC_MSG ? 1 : 0));
		shadowOf(chooser).clickOnItem(source == R.string.TAKE_PIC_MSG ? 1 : 0);
		phone.idle();
	}

	/** A 400x300 photo in one colour, as a JPEG file. */
	private static File picture(String name, int color) throws IOException {
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		File file = new File("target/pictures", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The colour, give or take what JPEG changes. */
	private static void assertColor(int expected, int actual) {
		int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("#%06x is not #%06x", actual & 0xffffff, expected & 0xffffff), off < 40);
	}

	/** A finger on the view from one point to another. */
	private void stroke(View view, float x1, float y1, float x2, float y2) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
		phone.idle();
	}

	/** What the view shows, as pixels. */
	private static Bitmap draw(View view) {
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	private void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	private void tap(View view) {
		view.performClick();
		phone.idle();
		slide();
	}

	/** The view on the screen that shows this text. */
	private View withText(Activity activity, int text) {
		return withText(activity.getWindow().getDecorView(), string(text));
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the tool panels' slide animations end. */
	private void slide() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return app.getString(id);
	}
}
