/*
 * Edits a list of message recipients handed in by the caller. Each row shows a flag and a name
 * with a delete button. New recipients come from a chooser dialog that opens either a contacts
 * list or a manual entry screen. Pressing back returns the edited number and contact id lists.
 * Each added number is checked for duplicates, a number prefix and, for MMS, the allowed nations
 * before it is appended.
 */
package com.priralio.smart002v;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatro.android.MMSUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.ViewUtils;

import java.util.ArrayList;

public class MessageDeleteNumberActivity extends ListActivity {
	/**
	 * These are the dialog ids for showDialog, the request code shared by both add screens, and a
	 * message code the handler never reads.
	 */
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_RECEIVER = 2;
	private static final int ADD_NUMBER = 3;
	private static final int OTHER = 4;

	/**
	 * Index i in mNameList, mNumberList, mFlagList and mContactList describes the same recipient,
	 * so every add or remove must touch all four.
	 */
	private PhoneNumberManager mManager;
	private ArrayList<String> mNameList, mNumberList;
	private ArrayList<Integer> mFlagList, mContactList;
	private DeleteAdapter mAdapter;
	private boolean isMms;

	private ProgressDialog mDialog;
	/**
	 * Worker threads can close the loading dialog by posting any message here, since this handler
	 * runs on the main thread. mDialog is assigned when DIALOG_LOADING is first created.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_delete_number_hd);

		Intent i = getIntent();
		// The four lists arrive from the caller already aligned by index. The adapter and
		// onActivityResult work on them in place.
		isMms = i.getBooleanExtra("mms", false);
		mNameList = i.getStringArrayListExtra("nameList");
		mNumberList = i.getStringArrayListExtra("numberList");
		mFlagList = i.getIntegerArrayListExtra("flagList");
		mContactList = i.getIntegerArrayListExtra("contactList");
		mAdapter = new DeleteAdapter();
		setListAdapter(mAdapter);

		mManager = new PhoneNumberManager(this);
		// Used later to look up the flag id and name of each added number and to check MMS
		// nations.
		mManager.init();
	}

	@Override
	public void onBackPressed() {
		// Only numbers and contact ids go back, and they include every add and delete made on this
		// screen.
		Intent i = new Intent();
		i.putExtra("numberList", mNumberList);
		i.putExtra("contactList", mContactList);
		setResult(RESULT_OK, i);
		finish();
	};

	@Override
	protected void onDestroy() {
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is handled, whatever its request code. The checks run in this order:
		// duplicate, prefix, MMS nation. The first one that fails shows its toast and drops the
		// number, so a number already in mNumberList only shows alertExisted.
		if (RESULT_OK == resultCode) {
			String number = data.getStringExtra("contactNumber");

			if (mNumberList.contains(number)) {
				ViewUtils.showToast(this, R.string.alertExisted);
			} else {
				boolean isKoreanNumber = number.startsWith("00282");

				if (isKoreanNumber) {
					ViewUtils.showToast(this, R.string.alertKoreanNumber);
				} else {
					if (isMms && !MMSUtils.isPossibleMMSNations(number, mManager)) {
						ViewUtils.showToast(this, R.string.alertUnableMmsNation);
					} else {
						// The number, flag, name and contact id are appended in the same order so
						// the four lists stay aligned by index.
						mNumberList.add(number);
						mFlagList.add(mManager.findFlagIdByPhonenumber(number));
						mNameList.add(mManager.findName(number));
						// A result without a contactId extra stores 0.
						mContactList.add(data.getIntExtra("contactId", 0));
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;

		switch (id) {
		case DIALOG_LOADING:
			// ProgressDialog.show already displays the dialog, and keeping it in mDialog lets
			// mHandler dismiss it later.
			dlg = mDialog = ProgressDialog.show(this, null, "Now loading..");
			break;
		case DIALOG_RECEIVER:
			dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.HOW_TO_ADD_RECIEVER_MSG))
					.setItems(new String[] { getString(R.string.CHOOSE_FROM_CONTACTS_MSG), getString(R.string.DIRECT_INSERT_NUM_MSG) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									// Item 0 opens the contacts list, using the MMS variant when
									// isMms is set. Item 1 opens manual entry with the mms flag.
									// Both show the loading dialog, start the screen from a worker
									// thread, then post to mHandler to close the dialog.
									case 0:
										showDialog(DIALOG_LOADING);
										new Thread() {
											@Override
											public void run() {
												final Intent i;

												if (isMms) {
													i = new Intent(getApplicationContext(), MessageMMSAddressListActivity.class);
												} else {
													i = new Intent(getApplicationContext(), MessageAddressListActivity.class);
												}
												startActivityForResult(i, ADD_NUMBER);
												mHandler.sendEmptyMessage(OTHER);
											}
										}.start();
										break;
									case 1:
										showDialog(DIALOG_LOADING);
										new Thread() {
											@Override
											public void run() {
												final Intent i = new Intent(getApplicationContext(), MessageAddPhoneNumber.class);

												if (isMms) {
													i.putExtra("mms", true);
												}
												startActivityForResult(i, ADD_NUMBER);
												mHandler.sendEmptyMessage(OTHER);
											}
										}.start();
										break;
									}
								}
							}).create();
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	public void clickNumber(View v) {
		// showDialog builds the chooser once through onCreateDialog and reuses it on later clicks.
		showDialog(DIALOG_RECEIVER);
	}

	public void clickDelete(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
	}

	boolean isJapanOrChina(String phoneNumber) {
		return phoneNumber.startsWith("00281") || phoneNumber.startsWith("00286");

	}

	private class DeleteAdapter extends BaseAdapter {
		public int getCount() {
			return mNameList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new row. Because position is captured, the button removes that
		 * index from all four lists, and notifyDataSetChanged then rebinds every row to its new
		 * position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.message_delete_number_row_hd, null);
			final ImageView flagView = (ImageView) layout.findViewById(R.id.flag);

			flagView.setImageResource(mFlagList.get(position));

			final TextView name = (TextView) layout.findViewById(R.id.name);

			name.setText(mNameList.get(position));

			final Button deleteButton = (Button) layout.findViewById(R.id.deleteButton);

			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mNameList.remove(position);
					mNumberList.remove(position);
					mFlagList.remove(position);
					mContactList.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			});
			return layout;
		}
	}
}
