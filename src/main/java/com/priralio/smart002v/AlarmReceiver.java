/*
 * Handles two broadcasts. After a device boot it re-arms every alarm row stored in the alarmList
 * table. Any other action is treated as a fired memo alarm: it posts a notification with the
 * intent's message, cancels the matching alarm and deletes its row by request code. Both paths
 * share the database opened lazily through DataBaseHelper2 and build alarm intents with
 * pendingIntent.
 */
package com.priralio.smart002v;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String ALARM_ACTION = "MEMOALARM";
	
	private AlarmManager mManager;
	private SQLiteDatabase alarmDB;
	private DataBaseHelper2 dbhelper;
	private Context ctx;

	@Override
	public void onReceive(Context context, Intent intent) {
		// ctx must be set before getDataBase, which reads it to open the database.
		ctx = context;
		if(alarmDB == null) {
			getDataBase();
		}
		
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			/** Re-register all stored alarms after boot **/
			
			Cursor mCursor;
			String query;
			
			mManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			query = "select * from alarmList";
			mCursor = alarmDB.rawQuery(query,null);
			while(mCursor.moveToNext()) {
				// Columns are read by position: 3 is the trigger time in milliseconds, 2 the
				// request code, 1 the memo text, and the first eight characters of 0 are split
				// 4+2+2 and joined with dots, so "abcdefgh" becomes "abcd.ef.gh" in the message
				// label.
				mManager.set(AlarmManager.RTC_WAKEUP, mCursor.getLong(3), pendingIntent(mCursor.getInt(2),"["+mCursor.getString(0).substring(0, 4)+"."+mCursor.getString(0).substring(4, 6)+"."+mCursor.getString(0).substring(6,8)+" 메모] "+mCursor.getString(1)));
			}
			mCursor.close();
			return;
		}
		
		String mMessage;
		int mRequestCode = intent.getIntExtra("code", 0);
		mMessage = intent.getStringExtra("message");
		setNotification(mMessage);
		mManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// A null message still finds the armed alarm, because PendingIntent matching ignores
		// extras and uses the action and request code.
		mManager.cancel(pendingIntent(mRequestCode,null));
		// rCode is the same request code used for the PendingIntent, so the row and the alarm are
		// removed together.
		String query = "delete from alarmList where rCode = "+mRequestCode;
		alarmDB.execSQL(query);
	}
	
	private void getDataBase() {
		dbhelper = DataBaseHelper2.getInstance(ctx, "smart.sqlite");
		alarmDB = dbhelper.getDatabase();
	}
	
	private void setNotification(String msg) {
		final int ALARM_NOTICE_ID = 1;
		
		NotificationManager notiMsg = (NotificationManager)ctx.getSystemService(Context.
				NOTIFICATION_SERVICE);
		
		CharSequence message = new StringBuilder().append(ctx.getString(R.string.app_name)).append(ctx.getString(R.string.MEMO_ALARM_MSG)).toString();
		
		Notification noti = new Notification(R.drawable.icon,message, System.currentTimeMillis());
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		Intent intent = new Intent();
		intent.setClassName("com.priralio.smart002v", "com.priralio.smart002v.MainMenu");
		PendingIntent content = PendingIntent.getActivity(ctx, 0, intent, 0);
		
		noti.setLatestEventInfo(ctx, ctx.getString(R.string.app_name), msg, content);
		
		// The fixed ID means a newer alarm notification replaces any earlier one still shown.
		notiMsg.notify(ALARM_NOTICE_ID, noti);
	}
	
	private PendingIntent pendingIntent(int requestCode, String message) {
		Intent i = new Intent(ALARM_ACTION);
		i.putExtra("code", requestCode);
		i.putExtra("message", message);
		// The request code is what keeps alarms apart; all of them share ALARM_ACTION.
		return PendingIntent.getBroadcast(ctx, requestCode, i, 0);
	}

}
