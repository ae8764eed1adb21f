/*
 * Shows one stored message for deletion: its text, or an image board when no "content" extra is
 * given, with the creation time and number set by inherited methods. Confirming deletes the row
 * named by the "id" extra through MessageOpenHelper and goes back to the delete list.
 */
package com.priralio.smart002v;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MessageDeleteActivity extends MessageDetailActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_delete_hd);
		setBoard();
		setCreatedTime();
		setTelNumber();
	}

	private void setBoard() {
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		// With no text, setImageBoard supplies the content; the text view still receives the null
		// text.
		if(content == null) {
			setImageBoard();
		}
		TextView textBoard = (TextView) findViewById(R.id.textBoard);
		textBoard.setText(content);
	}

	public void clickDelete(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
				getString(R.string.DELETE_CONFIRM_MSG)).setPositiveButton(
				getString(R.string.YES_MSG),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						MessageOpenHelper helper = new MessageOpenHelper(
								MessageDeleteActivity.this);
						Intent i = getIntent();
						// A missing "id" extra gives 0.
						int id = i.getIntExtra("id", 0);
						helper.deleteMessage(id);
						helper.close();
						Intent d = new Intent(MessageDeleteActivity.this,
								MessageDeleteListActivity.class);
						// CLEAR_TOP removes this screen and any others above an existing delete
						// list from the stack.
						d.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(d);
					}
				}).setNegativeButton(getString(R.string.NO_MSG),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

}
