/*
 * Base class for screens that list stored messages. onCreate schedules a loading dialog and lets
 * the subclass prepare in beforeThread. A worker thread then reads rows using the subclass's query
 * into messagelist and hands off to afterThread. Subclasses call sendDismissMessage when done, and
 * mHandler runs both dialog steps on the main thread.
 */
package com.priralio.smart002v;

import android.app.Dialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gartatro.android.RecycleUtils;

import java.util.ArrayList;

public abstract class MessageListActivity extends ListActivity {
	protected static final int SHOW_DIALOG = 0;
	protected static final int DISMISS_DIALOG = 1;

	/**
	 * Both fields are filled on the worker thread, so read them only once afterThread has been
	 * reached.
	 */
	protected ArrayList<MessageRow> messagelist;
	protected PhoneNumberManager phoneNumberManager;

	private MessageListActivity mActivity;
	private Dialog mDialog;

	@Override
	protected void onDestroy() {
		// Cancels a delayed show that is still pending, so no dialog is created for a destroyed
		// activity.
		mHandler.removeMessages(SHOW_DIALOG);
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				mDialog = SmartLoad.show(mActivity);
				break;
			case DISMISS_DIALOG:
				// If loading ends before the 200 ms delay, the dialog was never shown, so the
				// pending show is cancelled instead. A 50 ms load therefore never shows a spinner.
				if (mDialog == null)
					this.removeMessages(SHOW_DIALOG);
				else
					mDialog.dismiss();
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);

		mActivity = this;
		mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, 200);
		beforeThread();
		new Thread() {
			@Override
			public void run() {
				MessageOpenHelper helper = new MessageOpenHelper(getApplicationContext());
				SQLiteDatabase db = helper.getReadableDatabase();
				// The subclass query must return the seven columns looked up below, because
				// getColumnIndex gives -1 for any column that is absent.
				final Cursor cursor = db.rawQuery(getSelectQuery(), null);

				messagelist = new ArrayList<MessageRow>();
				phoneNumberManager = new PhoneNumberManager(getApplicationContext());
				phoneNumberManager.init();

				final int index_id = cursor.getColumnIndex(MessageOpenHelper.ID);
				final int index_type = cursor.getColumnIndex(MessageOpenHelper.TYPE);
				final int index_phone_numbers = cursor.getColumnIndex(MessageOpenHelper.PHONE_NUMBERS);
				final int index_time = cursor.getColumnIndex(MessageOpenHelper.TIME);
				final int index_content = cursor.getColumnIndex(MessageOpenHelper.TEXT);
				final int index_image_type = cursor.getColumnIndex(MessageOpenHelper.IMAGE_TYPE);
				final int index_image_thumb = cursor.getColumnIndex(MessageOpenHelper.IMAGE_THUMB);

				while (cursor.moveToNext()) {
					int id = cursor.getInt(index_id);
					int type = cursor.getInt(index_type);
					String mergedNumber = cursor.getString(index_phone_numbers);
					long time = cursor.getLong(index_time);
					String content = cursor.getString(index_content);
					int imageType = cursor.getInt(index_image_type);
					byte[] thumb = cursor.getBlob(index_image_thumb);

					messagelist.add(new MessageRow(id, type, mergedNumber, time, content, imageType, thumb));
				}
				cursor.close();
				helper.close();
				// afterThread runs on this worker thread, not the UI thread, so any view changes
				// it makes must be posted with runOnUiThread.
				afterThread();
			}

		}.start();
	}

	void sendDismissMessage() {
		mHandler.sendEmptyMessage(DISMISS_DIALOG);
	}

	protected abstract void beforeThread();

	protected abstract String getSelectQuery();

	protected abstract void afterThread();

}
