/*
 * Shows a list of AddressViewItem entries as dialog rows, each with a phone number and its type.
 * The row layout comes from the constructor. Positions serve as item IDs, and the list is held by
 * reference rather than copied.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class CallDialogAdapter extends BaseAdapter {
	Context mContext;
	int mlayout;
	LayoutInflater mInflater;
	ArrayList<AddressViewItem> phoneNumber;
	
	
	public CallDialogAdapter(Context context, int textViewResourceId, ArrayList<AddressViewItem> objects) {
		mlayout = textViewResourceId;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		phoneNumber = objects;
	}

	@Override
	public int getCount() {
		return phoneNumber.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneNumber.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if(mView == null) {
			// Rows are inflated only when no recycled view is handed in; passing false leaves
			// attaching the row to the list.
			mView = mInflater.inflate(mlayout, parent,false);
		}
		TextView numberView = (TextView) mView.findViewById(R.id.tvdialogphonenumberrow);
		TextView typeView = (TextView) mView.findViewById(R.id.tvphonetype);
		
		// Both text views are set on every call, so a recycled row never keeps an earlier number
		// or type.
		String mNumber = phoneNumber.get(position).phoneNumber;
		String mType = phoneNumber.get(position).type;
		numberView.setText(mNumber);
		typeView.setText(mType);
		
		return mView;
	}

}
