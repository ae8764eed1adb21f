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
		// An empty format string is passed, so getTimeFormat decides the default format.
		String time_format = "";

		String createTime = getTimeFormat(time_format, row.time);

		i.putExtra("createdTime", createTime);
		i.putExtra("telNumber", row.mergedNumber);
		i.putExtra("id", row.id);
		i.putExtra("content", row.content);
		messageListActivity.startActivity(i);
	}

}
