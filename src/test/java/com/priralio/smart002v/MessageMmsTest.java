/*
 * Robolectric tests drive the picture message editor end to end through a simulated phone: opening
 * it from the message tab, choosing and reviewing recipients, drawing with pen, eraser, stamps and
 * photos, zooming, moving, previewing, saving and loading, and sending. Each test starts from the
 * sign-up state and two contacts made in setUp, and quit tears the phone down and resets the
 * telephony shadow, which one test changes. Tests act only through views, touch events and
 * dialogs, then check pixels, toasts, alerts, delivered files and database rows. Every tap is
 * followed by idling the phone and letting slide animations end, so assertions see the settled
 * screen.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnelia.priralio.app.mms.MmsLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Phone;
import device.TelephonyShadow;

/** The picture message editor (MessageMmsActivity) for a signed-up user with contacts in Japan and China. */
@RunWith(RobolectricTestRunner.class)
public class MessageMmsTest {
	/**
	 * The simulated device; every activity is opened, advanced to and idled through it.
	 */
	private Phone phone;
	private Application app;
	/**
	 * Contact ids of the Japanese and the Chinese contact, kept as long and cast to int where the
	 * editor's contactList extra needs them.
	 */
	private long yuki, li;

	/**
	 * Runs before each test, so every test starts signed up, in English, with exactly these two
	 * contacts plus any the test adds.
	 */
	@Before
	public void signedUpWithContactsInJapanAndChina() {
		phone = new Phone();
		app = phone.application;
		// The localization preferences fix English, so labels looked up by resource name match the
		// views on screen.
		app.getSharedPreferences("localization", 0).edit().putString("setting", "ok").putString("language", "en").commit();
		// The regist keys put the user in the signed-up state; one test later removes "true" or
		// blanks "id" to reach the register and send-failure alerts.
		app.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").putInt("true", 0)
				.putInt("isfirstdownload", 1).commit();
		yuki = phone.contacts.add("Yuki Sato", "00281312345678");
		li = phone.contacts.add("Li Wei", "0028613912345678");
	}

	@After
	public void quit() {
		// Closing the phone and resetting the shadow keeps a null device id or leftover activities
		// from leaking into the next test.
		phone.quit();
		TelephonyShadow.reset();
	}

	@Test
	public void theMessageTabOpensTheEditorWithItsRecipientsInJapanAndChina() {
		// Follows the real path: the menu tab hosts the message screen in its local activity
		// manager, which then starts the editor.
		MainMenu menu = (MainMenu) phone.open(new Intent(app, MainMenu.class));
		menu.findViewById(R.id.ibmessage).performClick();
		phone.idle();
		MessageMainActivity message = (MessageMainActivity) menu.getLocalActivityManager().getCurrentActivity();
		tap(withText(message, "CHOOSE_FROM_CONTACTS_MSG"));
		// Row 1 of the contact picker gives the first recipient; the second is typed, so its
		// contact id arrives as 0 in contactList.
		pickFirstNumber((MessageAddressListActivity) phone.next(5), 1);
		tap(withText(message, "DIRECT_INSERT_NUM_MSG"));
		type("0028613912345678");
		// With two recipients the label shows the first contact's name followed by (+1).
		assertEquals("Yuki Sato (+1)", text(message, R.id.number));

		tap(withText(message, "PICTURE_MESSAGE_MSG"));
		MessageMmsActivity editor = (MessageMmsActivity) phone.next(5);
		// The editor receives the numbers and contact ids in the order they were chosen, which is
		// what editor() copies for the other tests.
		assertEquals(Arrays.asList("00281312345678", "0028613912345678"), editor.getIntent().getStringArrayListExtra("numberList"));
		assertEquals(Arrays.asList((int) yuki, 0), editor.getIntent().getIntegerArrayListExtra("contactList"));
		assertEquals("Yuki Sato (+1)", text(editor, R.id.number));
		assertTrue(editor.MainCanvas.isEmpty());
	}

	@Test
	public void recipientsComeFromContactsInJapanAndChinaOrTypedAndAreReviewedAndOtherCountriesAreRefused() {
		// A third contact whose number is outside both allowed countries, so the MMS picker must
		// leave it out.
		phone.contacts.add("Amy Lee", "00212065550100");
		MessageMmsActivity editor = editor();
		tap(withText(editor, "SELECT_CONTACT_MSG_MMS"));
		MessageMMSAddressListActivity list = (MessageMMSAddressListActivity) phone.next(5);
		ListView contacts = list.findViewById(R.id.lvcontactlist);
		phone.waitFor(() -> contacts.getChildCount() > 0, 10);
		// Three rows appear, and the contact with the refused country is not among them.
		assertEquals(3, contacts.getChildCount());
		assertFalse(Phone.texts(list).contains("Amy Lee"));
		// Row 0 of this picker yields the Chinese contact, so one recipient shows as a bare name.
		pickFirstNumber(list, 0);
		assertEquals("Li Wei", text(editor, R.id.number));

		tap(withText(editor, "ENTER_CONTACT_MSG_MMS"));
		type("00281312345678");
		assertEquals("Li Wei (+1)", text(editor, R.id.number));
		// Typing a number that is already a recipient gives the alertExisted toast instead of a
		// second entry.
		tap(withText(editor, "ENTER_CONTACT_MSG_MMS"));
		type("00281312345678");
		assertEquals(string(R.string.alertExisted), ShadowToast.getTextOfLatestToast());
		tap(withText(editor, "ENTER_CONTACT_MSG_MMS"));
		type("00212065550100");
		// A number from another country is refused with an alert, and the recipient label stays as
		// it was.
		assertEquals(string(R.string.alertUnableMmsNation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Li Wei (+1)", text(editor, R.id.number));

		// reviewed: both deleted, so there is nobody to send to
		tap(editor, R.id.number);
		MessageDeleteNumberActivity recipients = (MessageDeleteNumberActivity) phone.next(5);
		ListView rows = recipients.getListView();
		assertEquals(2, rows.getChildCount());
		// Deleting row 1 first leaves the other row still at index 0 for the second delete.
		rows.getChildAt(1).findViewById(R.id.deleteButton).performClick();
		phone.idle();
		rows.getChildAt(0).findViewById(R.id.deleteButton).performClick();
		phone.idle();
		recipients.onBackPressed();
		phone.idle();
		assertEquals(string(R.string.CHOOSE_RECIEVER_MSG), text(editor, R.id.number));
		// A stroke is drawn so that the send is refused only for having no recipient, not for an
		// empty drawing.
		stroke(editor.MainCanvas, 40, 40, 80, 40);
		tap(withText(editor, "SEND_MSG"));
		assertEquals(string(R.string.CHOOSE_RECIEVER_MSG), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawsWithPenEraserStampsUndoZoomMoveAndPreview() {
		MessageMmsActivity editor = editor();
		CustomCanvas canvas = editor.MainCanvas;
		assertEquals(string(R.string.CHOOSE_RECIEVER_MSG), text(editor, R.id.number));

		// the editor opens zoomed in; back to 1x, where move is refused
		assertTrue(((ToggleButton) editor.findViewById(R.id.btnScale)).isChecked());
		// The canvas starts at scale 2 with the scale toggle checked; one tap drops it to 1.
		assertEquals(2f, canvas.getScale(), 0);
		tap(editor, R.id.btnScale);
		assertEquals(1f, canvas.getScale(), 0);

		tap(editor, R.id.btnPencil);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tab_pencil).getVisibility());
		assertEquals(string(R.string.THICKNESS_COLOR_MSG), text(editor, R.id.pencilInformationText));
		// pencolor_05 is the colour the editor exposes as RED, as the brush preview's centre pixel
		// confirms.
		tap(editor, R.id.pencolor_05);
		((SeekBar) editor.findViewById(R.id.thickBar)).setProgress(8);
		Bitmap brush = draw(editor.findViewById(R.id.thickImg));
		assertEquals(MessageMmsActivity.RED, brush.getPixel(brush.getWidth() / 2, brush.getHeight() / 2));
		// At thickness 8 a horizontal stroke along y 40 colours y 44 but not y 50, which bounds
		// the line's half-width between 4 and 10 pixels.
		stroke(canvas, 40, 40, 200, 40);
		Bitmap drawn = draw(canvas);
		assertEquals(MessageMmsActivity.RED, drawn.getPixel(120, 40));
		assertEquals(MessageMmsActivity.RED, drawn.getPixel(120, 44));
		assertEquals(Color.WHITE, drawn.getPixel(120, 50));

		tap(editor, R.id.btnEraser);
		assertEquals(string(R.string.ERASER_THICKNESS_MSG), text(editor, R.id.pencilInformationText));
		((SeekBar) editor.findViewById(R.id.ethickBar)).setProgress(12);
		// A vertical eraser stroke at thickness 12 through x 120 wipes the red line there while x
		// 80, 40 pixels away, stays red.
		stroke(canvas, 120, 10, 120, 70);
		assertEquals(Color.WHITE, draw(canvas).getPixel(120, 40));
		assertEquals(MessageMmsActivity.RED, draw(canvas).getPixel(80, 40));

		tap(editor, R.id.btnStamp);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tab_stamp).getVisibility());
		tap(editor, R.id.stamp_04);
		// A zero-length stroke acts as a tap, placing one stamp; its colour shows 30 pixels above
		// the touch point and white at 45 above.
		stroke(canvas, 200, 150, 200, 150);
		drawn = draw(canvas);
		assertEquals(Color.rgb(0xec, 0x40, 0x7a), drawn.getPixel(200, 150 - 30));
		assertEquals(Color.WHITE, drawn.getPixel(200, 150 - 45));

		// Undo removes only the last action, the stamp; the red line drawn earlier survives.
		tap(editor, R.id.btnUndo);
		assertEquals(Color.WHITE, draw(canvas).getPixel(200, 150 - 30));
		assertEquals(MessageMmsActivity.RED, draw(canvas).getPixel(80, 40));

		tap(editor, R.id.btnMove);
		// At scale 1 move is refused with a toast and the toggle springs back unchecked, so zoom
		// is re-enabled before moving.
		assertEquals(string(R.string.NO_MOVE_FUNCTION_MSG), ShadowToast.getTextOfLatestToast());
		assertFalse(((ToggleButton) editor.findViewById(R.id.btnMove)).isChecked());
		tap(editor, R.id.btnScale);
		tap(editor, R.id.btnMove);
		assertTrue(((ToggleButton) editor.findViewById(R.id.btnMove)).isChecked());
		// At scale 2 a drag of -200 by -20 screen pixels shifts the view by half that, giving left
		// -100 and top -10.
		stroke(canvas, 300, 300, 100, 280);
		assertEquals(-100f, canvas.left, 0);
		assertEquals(-10f, canvas.top, 0);
		// A canvas point maps to the screen as scale times point plus offset: the red line at x
		// 180, y 40 appears at 2*(180-100)=160, 2*(40-10)=60.
		assertEquals(MessageMmsActivity.RED, draw(canvas).getPixel(2 * (180 - 100), 2 * (40 - 10)));

		// preview at 1x, with the no-recipient notice; tapping it goes back to the zoomed drawing
		tap(withText(editor, "PREVIEW_MSG"));
		View preview = editor.findViewById(R.id.previewLayout);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// With no recipient chosen the preview also shows the noReceiver notice.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.noReceiver).getVisibility());
		// Preview always renders at 1x, and closing it restores the 2x zoom that was active
		// before.
		assertEquals(1f, canvas.getScale(), 0);
		preview.performClick();
		assertEquals(View.GONE, preview.getVisibility());
		assertEquals(2f, canvas.getScale(), 0);

		// back asks before throwing the drawing away
		tap(editor, R.id.mms_back_btn);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.alertDeleteImage), shadowOf(question).getMessage().toString());
		// The negative button keeps the editor and its drawing.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.idle();
		assertFalse(editor.isFinishing());
		tap(editor, R.id.mms_back_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the main looper is idled here, so finishing has begun but the activity is not yet
		// torn down.
		shadowOf(Looper.getMainLooper()).idle();
		// the drawing stays on the screen until the system closes it
		assertTrue(editor.isFinishing() && canvas.isAttachedToWindow());
		// A full phone idle lets the system complete the close, after which the activity is
		// destroyed.
		phone.idle();
		assertTrue(editor.isDestroyed());
	}

	@Test
	public void aPhotoFromTheAlbumIsResizedMovedAndInsertedAndOneFromTheCameraComesAt20Percent() throws IOException {
		MessageMmsActivity editor = editor("00281312345678");
		CustomCanvas canvas = editor.MainCanvas;
		tap(editor, R.id.btnScale);
		choosePhotoSource(editor, R.string.CHOOSE_FROM_ALBUM_MSG);
		// The 400x300 album photo is inserted at (30, 30) at 20 percent, 80x60, with the
		// picture-editing panel shown.
		phone.answerPicture(picture("album.jpg", Color.BLUE));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_edit_picture).getVisibility());
		assertEquals(new Rect(30, 30, 30 + 80, 30 + 60), canvas.bitmap.getDestRect());

		((SeekBar) editor.findViewById(R.id.imageSizeBar)).setProgress(40);
		// Size bar progress 40 makes the photo 200x150, half its full size, still anchored at (30,
		// 30).
		assertEquals(new Rect(30, 30, 30 + 200, 30 + 150), canvas.bitmap.getDestRect());
		draw(canvas);
		// The first drag starts on the bottom-right corner (230, 180) and resizes by +20, +20 to
		// (30, 30, 250, 200); the second starts inside and moves the photo by +20, +10, giving
		// (50, 40, 270, 210).
		stroke(canvas, 230, 180, 250, 200);
		stroke(canvas, 100, 100, 120, 110);
		assertEquals(new Rect(50, 40, 270, 210), canvas.bitmap.getDestRect());
		// picBtn commits the photo into the drawing and leaves picture-editing mode, so later
		// touches draw again.
		tap(editor, R.id.picBtn);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.layout_edit_picture).getVisibility());
		assertFalse(canvas.editPicture);
		Bitmap drawn = draw(canvas);
		assertColor(Color.BLUE, drawn.getPixel(60, 50));
		assertColor(Color.BLUE, drawn.getPixel(260, 200));
		assertEquals(Color.WHITE, drawn.getPixel(280, 200));

		choosePhotoSource(editor, R.string.TAKE_PIC_MSG);
		// A camera photo also arrives at 20 percent and (30, 30), whatever size the album photo
		// was given.
		phone.answerPicture(picture("camera.jpg", Color.GREEN));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_edit_picture).getVisibility());
		assertEquals(new Rect(30, 30, 30 + 80, 30 + 60), canvas.bitmap.getDestRect());
		assertColor(Color.GREEN, draw(canvas).getPixel(60, 50));
	}

	@Test
	public void aPictureOpenedFromAFileKeepsWhatIsDrawnOnItWhenARecipientIsAdded() throws IOException {
		File file = picture("opened.jpg", Color.BLUE);
		// Empty recipient lists plus a filename make the editor open that picture as its starting
		// drawing.
		MessageMmsActivity editor = (MessageMmsActivity) phone.open(new Intent(app, MessageMmsActivity.class)
				.putExtra("numberList", new ArrayList<String>()).putExtra("contactList", new ArrayList<Integer>())
				.putExtra("filename", file.getPath()));
		slide();
		tap(editor, R.id.btnScale);
		assertColor(Color.BLUE, draw(editor.MainCanvas).getPixel(120, 40));
		tap(editor, R.id.btnPencil);
		tap(editor, R.id.pencolor_05);
		((SeekBar) editor.findViewById(R.id.thickBar)).setProgress(8);
		stroke(editor.MainCanvas, 40, 40, 200, 40);

		tap(withText(editor, "ENTER_CONTACT_MSG_MMS"));
		type("00281312345678");
		// A single typed recipient that matches a contact shows as the contact's bare name.
		assertEquals("Yuki Sato", text(editor, R.id.number));
		// Adding the recipient must not reload the picture: the red stroke drawn over the blue
		// photo is still there.
		assertColor(MessageMmsActivity.RED, draw(editor.MainCanvas).getPixel(120, 40));
	}

	@Test
	public void aSavedDrawingIsListedWithTheSentPicturesAndLoadsBack() {
		MessageMmsActivity editor = editor("00281312345678");
		tap(editor, R.id.btnScale);
		tap(editor, R.id.btnPencil);
		// pencolor_04 is the colour the editor exposes as GREEN, checked later in the saved image.
		tap(editor, R.id.pencolor_04);
		((SeekBar) editor.findViewById(R.id.thickBar)).setProgress(10);
		stroke(editor.MainCanvas, 40, 150, 300, 150);
		tap(withText(editor, "save"));
		assertEquals(string(R.string.saveComplete), ShadowToast.getTextOfLatestToast());
		MessageOpenHelper box = new MessageOpenHelper(app);
		// A saved drawing is one message row of type 2 stored as PNG; rows() joins the two columns
		// with a space.
		assertEquals(Arrays.asList("2 " + Bitmap.CompressFormat.PNG.ordinal()),
				rows(box.getReadableDatabase(), "select type, image_type from message"));
		// The saved image keeps the canvas's full width, so pixel coordinates match the drawing.
		Bitmap saved = decode(box.getImageBytes(1));
		assertEquals(editor.MainCanvas.getWidth(), saved.getWidth());
		assertColor(MessageMmsActivity.GREEN, saved.getPixel(150, 150));
		// a picture sent earlier
		Bitmap sent = Bitmap.createBitmap(120, 85, Bitmap.Config.RGB_565);
		sent.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		sent.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// A JPEG message of type 1 to the Chinese contact, so the load list has one sent and one
		// saved entry.
		box.insertMms(MmsLib.ImgTypes.IMG_TYPE_JPEG, jpeg.toByteArray(), jpeg.toByteArray(), "0028613912345678", 0);

		// Undoing the only stroke empties the canvas, so the later load has something visible to
		// restore.
		tap(editor, R.id.btnUndo);
		assertTrue(editor.MainCanvas.isEmpty());
		tap(withText(editor, "LOAD_MSG"));
		MessageLoadListActivity list = (MessageLoadListActivity) phone.next(10);
		ListView rows = list.getListView();
		// The list fills asynchronously; both its adapter and its two rows are awaited before
		// reading them.
		phone.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 2, 10);
		// Row 0 is the sent message, labelled with its recipient's contact name; row 1 is the
		// saved drawing, dated with the SAVED_DATE prefix.
		assertEquals("Li Wei", ((TextView) rows.getChildAt(0).findViewById(R.id.number)).getText().toString());
		assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.date)).getText().toString().startsWith(string(R.string.SAVED_DATE)));
		// The row is opened by a real touch rather than performItemClick.
		touch(rows.getChildAt(1));
		MessageLoadActivity picture = (MessageLoadActivity) phone.next(10);
		// A saved drawing has no recipient, so the number field shows BLANK_MSG.
		assertEquals(string(R.string.BLANK_MSG), text(picture, R.id.telNumber));
		Bitmap shown = ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.imageBoard)).getDrawable()).getBitmap();
		assertTrue(shown.sameAs(saved));

		tap(withText(picture, "LOAD_MSG"));
		// Loading closes the list and puts the saved drawing back into the editor.
		assertTrue(list.isDestroyed());
		assertFalse(editor.MainCanvas.isEmpty());
		assertColor(MessageMmsActivity.GREEN, draw(editor.MainCanvas).getPixel(150, 150));
	}

	@Test
	public void aStrokeAndAStampReachTheJapaneseAndTheChineseRecipientAsAJpegUnder50KB() {
		// Each recipient's delivery folder is emptied first, so 1.jpg can only come from this
		// send.
		File yukis = outbox("81312345678"), lis = outbox("8613912345678");
		MessageMmsActivity editor = editor("00281312345678", "0028613912345678");
		assertEquals("Yuki Sato (+1)", text(editor, R.id.number));
		tap(editor, R.id.btnScale);
		tap(editor, R.id.btnPencil);
		tap(editor, R.id.pencolor_02);
		((SeekBar) editor.findViewById(R.id.thickBar)).setProgress(10);
		stroke(editor.MainCanvas, 40, 60, 300, 60);
		tap(editor, R.id.pencolor_05);
		stroke(editor.MainCanvas, 40, 100, 300, 100);
		tap(editor, R.id.btnStamp);
		tap(editor, R.id.stamp_02);
		stroke(editor.MainCanvas, 200, 200, 200, 200);

		tap(withText(editor, "SEND_MSG"));
		// Sending runs off the main thread; the editor closes itself once it is done.
		phone.waitFor(editor::isDestroyed, 20);
		assertEquals(string(R.string.sendComplete), ShadowToast.getTextOfLatestToast());
		for (File outbox : new File[] { yukis, lis }) {
			File sent = new File(outbox, "1.jpg");
			// Each recipient gets its own JPEG, non-empty and under 50 KB.
			assertTrue(sent.length() > 0 && sent.length() < 50 * 1024);
			Bitmap picture = BitmapFactory.decodeFile(sent.getPath());
			assertColor(MessageMmsActivity.BLUE, picture.getPixel(150, 60));
			assertColor(MessageMmsActivity.RED, picture.getPixel(150, 100));
			// The stamp placed at (200, 200) shows its colour 30 pixels above the touch point, as
			// in the drawing test.
			assertColor(Color.rgb(0xfb, 0x8c, 0x00), picture.getPixel(200, 170));
			assertColor(Color.WHITE, picture.getPixel(150, 120));
		}
		// Each delivered recipient gets a call history row of type 2 with charge 150.
		assertEquals(Arrays.asList("2 00281312345678 150", "2 0028613912345678 150"),
				rows(DataBaseHelper2.getInstance(app, "smart.sqlite").getDatabase(),
						"select type, phonenumber, charge from callHistory order by idx"));
		// The send is recorded once as a type 1 message row, its numbers joined by a newline.
		assertEquals(Arrays.asList("1 00281312345678\n0028613912345678 " + MmsLib.ImgTypes.IMG_TYPE_JPEG),
				rows(new MessageOpenHelper(app).getReadableDatabase(), "select type, phone_numbers, image_type from message"));
		// A successful send writes 0 under the mms key.
		assertEquals(0, app.getSharedPreferences("regist", 0).getInt("mms", -1));
	}

	@Test
	public void sendingNeedsARecipientADrawingAndSignUpAndReportsRegistrationPhoneMailAndFailedRecipients() {
		MessageMmsActivity editor = editor();
		stroke(editor.MainCanvas, 40, 40, 80, 40);
		// With no recipients, sending is refused before anything else is checked.
		tap(withText(editor, "SEND_MSG"));
		assertEquals(string(R.string.CHOOSE_RECIEVER_MSG), ShadowToast.getTextOfLatestToast());

		// a Japanese number with a phone mail, one without, and a malformed Chinese one
		File without = outbox("81905550000"), malformed = outbox("86123");
		editor = editor("00281312345678", "00281905550000", "00286123");
		tap(withText(editor, "SEND_MSG"));
		// Recipients but no drawing: the pleaseDraw toast.
		assertEquals(string(R.string.pleaseDraw), ShadowToast.getTextOfLatestToast());
		stroke(editor.MainCanvas, 40, 40, 80, 40);

		// Without the "true" key the user counts as not signed up, and sending shows
		// alertRegister.
		app.getSharedPreferences("regist", 0).edit().remove("true").commit();
		assertEquals(string(R.string.alertRegister), alertAfter(withText(editor, "SEND_MSG")));
		app.getSharedPreferences("regist", 0).edit().putInt("true", 0).putString("id", "").commit();
		// A blank id gives SEND_FAIL_MMS_MSG2 and leaves the mms key unwritten, still at the
		// default -1.
		assertEquals(string(R.string.SEND_FAIL_MMS_MSG2), alertAfter(withText(editor, "SEND_MSG")));
		assertEquals(-1, app.getSharedPreferences("regist", 0).getInt("mms", -1));

		app.getSharedPreferences("regist", 0).edit().putString("id", "01055501234").commit();
		// a phone with no device id sends nothing
		TelephonyShadow.deviceId = null;
		tap(withText(editor, "SEND_MSG"));
		// With no device id the send fails as a whole with the sendFail toast; the shadow is reset
		// before the next attempt.
		phone.waitFor(() -> string(R.string.sendFail).equals(ShadowToast.getTextOfLatestToast()), 20);
		TelephonyShadow.reset();
		// A partly failed send ends with an alert naming the failed numbers, comma separated,
		// after the title.
		assertEquals(string(R.string.FAIL_TITLE_MSG) + ": 00281905550000, 00286123", alertAfter(withText(editor, "SEND_MSG")));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Three alerts appear in order: the phone-mail error for the number without one, the
		// success alert naming delivered contacts, then the failure alert.
		AlertDialog phoneMail = (AlertDialog) shown.get(shown.size() - 3);
		assertEquals(String.format(string(R.string.PHONE_MAIL_ERROR_MSG), "00281905550000"), shadowOf(phoneMail).getMessage().toString());
		assertEquals(string(R.string.SUCCESS_TITLE_MSG) + ": Yuki Sato", titleAndMessage((AlertDialog) shown.get(shown.size() - 2)));
		// Confirming the phone-mail alert starts an outside activity to set one up, while the
		// editor stays open.
		phoneMail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
		assertEquals("registration.example", shadowOf(app).getNextStartedActivity().getData().getHost());
		assertFalse(editor.isFinishing());
		assertFalse(without.exists());
		assertFalse(malformed.exists());
		// Only the delivered recipient gets a call history row.
		assertEquals(Arrays.asList("2 00281312345678 150"),
				rows(DataBaseHelper2.getInstance(app, "smart.sqlite").getDatabase(),
						"select type, phonenumber, charge from callHistory order by idx"));
	}

	/** Opens the editor as the message tab does, with the recipients' numbers and contact ids. */
	private MessageMmsActivity editor(String... numbers) {
		// Mirrors the tab's contactList: known numbers map to their contact ids and any other
		// number to 0, one entry per number, in order.
		ArrayList<Integer> ids = new ArrayList<>();
		for (String number : numbers) {
			ids.add(number.equals("00281312345678") ? (int) yuki : number.equals("0028613912345678") ? (int) li : 0);
		}
		MessageMmsActivity editor = (MessageMmsActivity) phone.open(new Intent(app, MessageMmsActivity.class)
				.putExtra("numberList", new ArrayList<>(Arrays.asList(numbers))).putExtra("contactList", ids));
		// The editor's panels slide in on opening; waiting keeps the first tap from landing
		// mid-animation.
		slide();
		return editor;
	}

	/** The stand-in MMS service's deliveries for a number, emptied. */
	private static File outbox(String number) {
		// The delivery folder is named by the number without its leading "002", e.g.
		// 00281312345678 gives 81312345678, under the stubs.dir system property.
		File outbox = new File(System.getProperty("stubs.dir"), "mms/" + number);
		File[] sent = outbox.listFiles();
		// listFiles gives null when the folder doesn't exist yet, which counts as nothing to
		// delete.
		for (File file : sent == null ? new File[0] : sent) {
			file.delete();
		}
		return outbox;
	}

	/** Taps the view and waits for the alert the app then shows; returns its title and message. */
	private String alertAfter(View view) {
		// Comparing against the alert shown before the tap tells a new alert from an old one still
		// held by the shadow.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(view);
		phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 20);
		return titleAndMessage(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static String titleAndMessage(AlertDialog alert) {
		CharSequence title = shadowOf(alert).getTitle();
		String message = shadowOf(alert).getMessage().toString();
		// Alerts without a title give only the message; otherwise "title: message", matching the
		// strings the tests build.
		return title == null || title.length() == 0 ? message : title + ": " + message;
	}

	/** The rows of a query, each as its columns joined by spaces. */
	private static List<String> rows(SQLiteDatabase db, String sql) {
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Columns are read as strings, so numbers and nulls appear as their text in
					// the joined row.
					row.append(i == 0 ? "" : " ").append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** In the contact picker, the contact at this row, then its first number. */
	private void pickFirstNumber(MessageAddressListActivity list, int row) {
		ListView contacts = list.findViewById(R.id.lvcontactlist);
		// The picker fills its list asynchronously, so rows are awaited before clicking.
		phone.waitFor(() -> contacts.getChildCount() > 0, 10);
		contacts.performItemClick(contacts.getChildAt(row), row, row);
		MessageAddressViewerActivity viewer = (MessageAddressViewerActivity) phone.next(5);
		ListView numbers = viewer.findViewById(R.id.lvadviewphonelist);
		numbers.performItemClick(numbers.getChildAt(0), 0, 0);
		phone.idle();
		// Picking a number closes the picker.
		assertTrue(list.isDestroyed());
	}

	/** In the number entry, the number after the 002 the field holds, then Enter. */
	private void type(String number) {
		MessageAddPhoneNumber typing = (MessageAddPhoneNumber) phone.next(5);
		AutoCompleteTextView field = typing.findViewById(R.id.phoneNumber);
		// The field autocompletes; its adapter is set asynchronously, and typing before then could
		// be lost.
		phone.waitFor(() -> field.getAdapter() != null, 5);
		// The field already holds "002", so only the rest of the number is appended.
		field.getText().append(number.substring(3));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		phone.idle();
		assertTrue(typing.isDestroyed());
	}

	/** The photo button, then the album or the camera. */
	private void choosePhotoSource(Activity editor, int source) {
		tap(editor, R.id.toolboxAddButton);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser lists the album at index 0 and the camera at 1; the label at that index is
		// checked before it is clicked.
		assertEquals(string(source), chooser.getListView().getAdapter().getItem(source == R.string.TAKE_PIC_MSG ? 1 : 0));
		shadowOf(chooser).clickOnItem(source == R.string.TAKE_PIC_MSG ? 1 : 0);
		phone.idle();
	}

	/** A 400x300 photo in one colour, as a JPEG file. */
	private static File picture(String name, int color) throws IOException {
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		// Under target, so the files stay with the build output.
		File file = new File("target/pictures", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The colour, give or take what JPEG changes. */
	private static void assertColor(int expected, int actual) {
		// JPEG shifts colours slightly, so the summed channel distance must stay under 40, e.g.
		// expected (0, 0, 255) against (3, 2, 250) is off by 10.
		int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("#%06x is not #%06x", actual & 0xffffff, expected & 0xffffff), off < 40);
	}

	/** A finger on the view from one point to another. */
	private void stroke(View view, float x1, float y1, float x2, float y2) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// A midpoint move between down and the last move gives the canvas a real path; with equal
		// ends it is a tap at one point.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
		// Idling lets the drawing, resize or move the touch caused finish before anything is
		// checked.
		phone.idle();
	}

	/** A finger lifts off the view where it touched it. */
	private void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Touches near the view's top-left corner, inside even a short row.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		phone.idle();
	}

	private static Bitmap decode(byte[] image) {
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/** What the view shows, as pixels. */
	private static Bitmap draw(View view) {
		// Renders the view at its laid-out size into a fresh bitmap, so pixel checks see exactly
		// what the view draws.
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
		// Every tap may start a panel slide, so waiting here spares each test from doing so.
		slide();
	}

	/** The view on the screen that shows the string of this name (the layouts' labels, some of which only they name). */
	private View withText(Activity activity, String name) {
		// Looks the string up by resource name at runtime, then finds the view under the decor
		// view that shows it.
		return Phone.withText(activity.getWindow().getDecorView(), string(app.getResources().getIdentifier(name, "string", app.getPackageName())));
	}

	/** Lets the tool panels' slide animations end. */
	private void slide() {
		// One second on the main looper is taken to cover the slide animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return app.getString(id);
	}
}
