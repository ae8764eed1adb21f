/*
 * List adapter that renders the activity's messagelist, choosing a text, image or saved-image
 * layout by row type. What a tap does is left to subclasses through clickRow. Count and items are
 * read directly from messageListActivity.messagelist on each call. Every row gets a touch listener
 * that highlights the whole row while pressed and treats a lift inside its bounds as a click.
 */
package com.priralio.smart002v;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract class MessageAdapter extends BaseAdapter{

	protected final MessageListActivity messageListActivity;
	/**
	 * This is taken from the activity once at construction and is used to turn numbers into
	 * display names.
	 */
	protected final PhoneNumberManager manager;

	MessageAdapter(MessageListActivity messageListActivity) {
		this.messageListActivity = messageListActivity;
		manager = messageListActivity.phoneNumberManager;
	}

	@Override
	public int getCount() {
		return messageListActivity.messagelist.size();
	}

	@Override
	public Object getItem(int position) {
		return messageListActivity.messagelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh layout on every call, chosen by row.type, and does not reuse convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageRow row = messageListActivity.messagelist.get(position);
		RelativeLayout layout = null;
		switch (row.type) {
		case MessageRow.TEXT:
			layout = newTextMessageLayout(row);
			break;
		case MessageRow.IMAGE:
			layout = newImageMessageLayout(row);
			break;
		case MessageRow.SAVE:
			layout = newSaveMessageLayout(row);
			break;
		}
		return layout;
	}

	private RelativeLayout newTextMessageLayout(MessageRow row) {
		RelativeLayout layout = (RelativeLayout) messageListActivity.getLayoutInflater().inflate(R.layout.sms_row_text_hd, null);

		TextView numberView = (TextView) layout.findViewById(R.id.number);
		numberView.setText(getDelegateName(row.mergedNumber));

		TextView dateView = (TextView) layout.findViewById(R.id.date);
		dateView.setText(getTimeFormat(messageListActivity.getString(R.string.SENDED_DATE)+" : ", row.time));

		layout.setOnTouchListener(touchListener());
		// The row is stored as the view's tag so clickRow can recover the MessageRow from the
		// view.
		layout.setTag(row);
		return layout;
	}

	private RelativeLayout newImageMessageLayout(MessageRow row) {
		RelativeLayout layout = (RelativeLayout) messageListActivity.getLayoutInflater().inflate(R.layout.sms_row_image_hd, null);

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		// imageThumb holds encoded image bytes, which are decoded again each time this row's view
		// is built.
		image.setImageBitmap(BitmapFactory.decodeByteArray(row.imageThumb, 0, row.imageThumb.length));

		TextView numberView = (TextView) layout.findViewById(R.id.number);
		numberView.setText(getDelegateName(row.mergedNumber));

		TextView dateView = (TextView) layout.findViewById(R.id.date);
		dateView.setText(getTimeFormat(messageListActivity.getString(R.string.SENDED_DATE)+" : ", row.time));

		layout.setOnTouchListener(touchListener());
		layout.setTag(row);
		return layout;
	}

	private RelativeLayout newSaveMessageLayout(MessageRow row) {
		RelativeLayout layout = (RelativeLayout) messageListActivity.getLayoutInflater().inflate(R.layout.sms_row_save_hd, null);

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeByteArray(row.imageThumb, 0, row.imageThumb.length));

		TextView dateView = (TextView) layout.findViewById(R.id.date);
		dateView.setText(getTimeFormat(messageListActivity.getString(R.string.SAVED_DATE)+" : ", row.time));

		layout.setOnTouchListener(touchListener());
		layout.setTag(row);
		return layout;
	}

	/**
	 * Formats in the device's default time zone with US AM/PM markers: month and day have no
	 * leading zeros, and the hour uses a 12-hour clock.
	 */
	protected static String getTimeFormat(final String prefix, final long time) {
		Date d = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d h:mm a", Locale.US);
		return prefix + sdf.format(d);
	}

	protected View.OnTouchListener touchListener() {		
		return new View.OnTouchListener() {

			// Pressed state is set by hand on the row and every child so the whole row highlights;
			// returning true keeps the touch on the row, so it gets the lift, or the cancel when the
			// list scrolls.
			public boolean onTouch(final View v, MotionEvent event) {
				// The listener is attached to the RelativeLayout rows built above, so the cast
				// holds for them.
				ViewGroup vg = (ViewGroup) v;
				int size = vg.getChildCount();
				switch ( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					for(int i=0; i<size; i++) {
						vg.getChildAt(i).setPressed(true);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setPressed(false);
					for(int i=0; i<size; i++) {
						vg.getChildAt(i).setPressed(false);
					}
					// A tap is a lift inside the row; a cancel (the list scrolls) only releases it.
					if(event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() < v.getWidth()
							&& event.getY() >= 0 && event.getY() < v.getHeight()) {
						clickRow(v);
					}
					break;
				}
				return true;
			}
		};
	}

	/**
	 * Called on a tap inside a row; the view's tag holds its MessageRow.
	 */
	protected abstract void clickRow(final View view);

	/**
	 * mergedNumber lists numbers one per line. A single number shows its name, and several numbers
	 * show the first name plus the count of the others, so three lines give "Name (+2)".
	 */
	private String getDelegateName(final String mergedNumber) {
		String[] strings = mergedNumber.split("\n");
		return strings.length == 1 ? manager.findName(strings[0]) : String.format("%s (+%d)", manager.findName(strings[0]), strings.length - 1);
	}
}
