package com.priralio.smart002v;

import android.content.Intent;
import android.view.View;

public class MessageDeleteAdapter extends MessageAdapter {

	public MessageDeleteAdapter(MessageListActivity messageListActivity) {
		super(messageListActivity);
	}

	/**
	 * Opens the delete screen for the tapped row, passing the extras that MessageDeleteActivity
	 * reads.
	 */
	protected void clickRow(View v) {
		Intent i = new Intent(messageListActivity,
				MessageDeleteActivity.class);
		MessageRow row = (MessageRow) v.getTag();
		// An empty prefix is passed, so only the date and time are shown.
		i.putExtra("createdTime", getTimeFormat("", row.time));
		i.putExtra("telNumber", row.mergedNumber);
		i.putExtra("id", row.id);
		i.putExtra("content", row.content);
		messageListActivity.startActivity(i);
	}

}
