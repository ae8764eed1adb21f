/*
 * Fills views from intent extras: the stored image for the message id, the creation time, and the
 * recipients. clickReceiver lists every recipient name in a dialog.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatro.android.RecycleUtils;

public class MessageDetailActivity extends Activity {
	private PhoneNumberManager mManager;
	int mId;

	@Override
	protected void onDestroy() {
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	protected void setImageBoard() {
		final ImageView imageBoard = (ImageView) findViewById(R.id.imageBoard);

		// The id extra defaults to 0. The helper is closed once the bytes are in memory, before
		// they are decoded.
		mId = getIntent().getIntExtra("id", 0);

		MessageOpenHelper helper = new MessageOpenHelper(this);
		byte[] bytes = helper.getImageBytes(mId);

		helper.close();
		final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		imageBoard.setImageBitmap(bitmap);
	}

	protected void setCreatedTime() {
		TextView createdTime = (TextView) findViewById(R.id.createdTime);
		String time = getIntent().getStringExtra("createdTime");

		createdTime.setText(time);
	}

	protected void setTelNumber() {
		TextView view = (TextView) findViewById(R.id.telNumber);
		String telNumber = getIntent().getStringExtra("telNumber");

		if (telNumber == null) {
			view.setText(getString(R.string.BLANK_MSG));
		} else {
			view.setText(getDelegateName(telNumber));
		}
	}

	/**
	 * The merged string holds numbers separated by newlines. For example, "A\nB\nC" gives
	 * findName(A) + " (+2)", while a single number gives just its name. This method also creates
	 * mManager, which getNames relies on.
	 */
	private String getDelegateName(String mergedNumber) {
		if (mergedNumber == null)
			return null;
		mManager = new PhoneNumberManager(this);
		mManager.init();
		String[] numberTokens = mergedNumber.split("\n");

		return numberTokens.length == 1 ? mManager.findName(numberTokens[0]) : String.format("%s (+%d)", mManager.findName(numberTokens[0]),
				numberTokens.length - 1);
	}

	/**
	 * Relies on the mManager created in getDelegateName, so setTelNumber must have run first with
	 * a non-null number. Names are joined with ", " and the last two characters are trimmed, so
	 * "A\nB" gives "nameA, nameB".
	 */
	private String getNames(String mergedNumber) {
		String[] numberTokens = mergedNumber.split("\n");
		final StringBuilder sb = new StringBuilder();

		for (String number : numberTokens) {
			String name = mManager.findName(number);

			sb.append(name + ", ");
		}
		return sb.delete(sb.length() - 2, sb.length()).toString();
	}

	public void clickReceiver(View v) {
		final String numbers = getIntent().getStringExtra("telNumber");

		if (numbers != null) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.RECIEVER_MSG)).setMessage(getNames(numbers))
					.setPositiveButton(getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).show();
		}
	}
}
