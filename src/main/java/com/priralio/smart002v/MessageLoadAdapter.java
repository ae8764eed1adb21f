/*
 * Opens MessageLoadActivity for a tapped row, passing its formatted time, id and numbers under
 * request code 3, the code MessageLoadListActivity checks.
 */
package com.priralio.smart002v;

import android.content.Intent;
import android.view.View;

public class MessageLoadAdapter extends MessageAdapter {
	public MessageLoadAdapter(MessageListActivity activity) {
		super(activity);
	}

	@Override
	protected void clickRow(View v) {
		final Intent i = new Intent(messageListActivity, MessageLoadActivity.class);
		final MessageRow item = (MessageRow) v.getTag();

		i.putExtra("createdTime", getTimeFormat("", item.time));
		i.putExtra("id", item.id);
		i.putExtra("telNumber", item.mergedNumber);
		messageListActivity.startActivityForResult(i, 3);
	}

}
