/*
 * Lists saved and image messages and returns the id chosen in MessageLoadActivity to this screen's
 * own caller.
 */
package com.priralio.smart002v;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class MessageLoadListActivity extends MessageListActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getSelectQuery() {
		return MessageOpenHelper.SELECT_LOAD_SQL;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 3 is forwarded, and the id defaults to 0.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			final Intent i = new Intent();

			i.putExtra("id", data.getIntExtra("id", 0));
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	protected void afterThread() {
		// The adapter is built on the worker thread and only the view change is posted. The
		// dismiss is sent in both the empty and non-empty cases.
		final MessageLoadAdapter adapter = new MessageLoadAdapter(this);

		runOnUiThread(new Runnable() {
			public void run() {
				if (adapter.getCount() > 0) {
					setListAdapter(adapter);
				} else {
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
				}
			}
		});
		sendDismissMessage();
	}

	@Override
	protected void beforeThread() {
		((ImageView) findViewById(R.id.title)).setImageResource(R.drawable.title_adressadd);
	}
}
