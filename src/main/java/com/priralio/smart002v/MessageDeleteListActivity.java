/*
 * Lists every stored message, newest first by _id, and each row opens the delete screen.
 * afterThread builds the adapter, shows either the list or the empty view on the UI thread, then
 * sends the dismiss message.
 */
package com.priralio.smart002v;

import android.view.View;

public class MessageDeleteListActivity extends MessageListActivity {

	@Override
	protected String getSelectQuery() {
		return "select * from message order by _id desc";
	}

	@Override
	protected void beforeThread() {
	}

	@Override
	protected void afterThread() {
		final MessageDeleteAdapter adapter = new MessageDeleteAdapter(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adapter.getCount() > 0) {
					setListAdapter(adapter);
				} else {
					View noList = findViewById(R.id.empty);
					noList.setVisibility(View.VISIBLE);
				}
			}
		});
		sendDismissMessage();
	}
}
