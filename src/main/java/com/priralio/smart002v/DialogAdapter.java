/*
 * Lists one contact's numbers in a dialog. Each entry is a "number,typeCode" string: the part
 * before the first comma is shown as the number, and the second part becomes a localized type
 * label. getView reuses convertView when it is given one.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class DialogAdapter extends BaseAdapter {
    ArrayList<String> phoneNumber;
    LayoutInflater mInflater;
    Context mContext;
    int mlayout;

    public DialogAdapter(Context context, int textViewResourceId,
            ArrayList<String> objects) {
        mlayout = textViewResourceId;
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        phoneNumber = objects;
    }

    public int getCount() {
        return phoneNumber.size();
    }

    public Object getItem(int position) {
        return phoneNumber.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;

        if (mView == null) {
            mView = mInflater.inflate(mlayout, parent, false);
        }

        String mNumber;
        String mType;

        TextView number = (TextView) mView
                .findViewById(R.id.tvdialogphonenumberrow);
        TextView type = (TextView) mView.findViewById(R.id.tvphonetype);

        mNumber = getPhoneNumber(phoneNumber.get(position));
        mType = getPhoneType(phoneNumber.get(position));

        number.setText(mNumber);
        type.setText(mType);

        return mView;
    }

    /**
     * Returns the text before the first comma; an entry without a comma is returned whole.
     */
    private String getPhoneNumber(String _set) {
        String tempString[] = null;
        String result = null;

        tempString = _set.split(",");
        result = tempString[0];

        return result;
    }

    /**
     * "1" maps to home, "2" to mobile and "3" to company, and any other code to the other label.
     * An entry without a comma has no second part, so the index 1 lookup throws. For example,
     * "0101234,2" is labelled with MOBILE_PHONE_MSG.
     */
    private String getPhoneType(String _set) {
        String tempString[] = null;
        String result = null;

        tempString = _set.split(",");

        if (tempString[1].equals("1")) {
            result = mContext.getString(R.string.HOME_MSG);
        } else if (tempString[1].equals("2")) {
            result = mContext.getString(R.string.MOBILE_PHONE_MSG);
        } else if (tempString[1].equals("3")) {
            result = mContext.getString(R.string.COMPANY_MSG);
        } else {
            result = mContext.getString(R.string.ETC_MSG);
        }

        return result;
    }

}
