package com.priralio.smart002v;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shows a saved or sent picture with its date and recipients; "load" hands its id back so the
 * drawing can be opened in the editor.
 */
public class MessageLoadActivity extends MessageDetailActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_preview_hd);
		setImageBoard();
		setCreatedTime();
		setTelNumber();
	}

	public void clickLoad(View v) {
		Intent i = new Intent();
		i.putExtra("id", mId);
		setResult(RESULT_OK, i);
		finish();
	}
}
