/*
 * Turns the caller's country list into rows and the index map into fast-scroll sections. The
 * section array is built once in the constructor, so keys added to the map later never become
 * sections. Every row it inflates is tracked weakly, so recycle() can strip their drawables
 * without keeping the rows alive.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartatro.android.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the dialer's country list: flag, name and dial code per row. The list is shared
 * with the caller, which refills it and then notifies. Sections are the sorted keys of the index
 * map, each mapped to a list position.
 */
class CountryListAdapter extends BaseAdapter implements SectionIndexer {

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<CountryListItem> mContryList;

	int mlayout;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;

	/**
	 * Rows the garbage collector has taken come back as null, which recursiveRecycle accepts.
	 */
	private List<WeakReference<View>> mRecycleList;

	public CountryListAdapter(Context context, int textViewResourceId, ArrayList<CountryListItem> objects,
			HashMap<String, Integer> _alphaIndexer) {
		mRecycleList = new ArrayList<WeakReference<View>>();
		mContryList = objects;
		mlayout = textViewResourceId;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		alphaIndexer = _alphaIndexer;
		// Keys sort in natural String order, so uppercase Latin comes before lowercase and before
		// Hangul; index i of sections is section i.
		ArrayList<String> keyList = new ArrayList<String>(alphaIndexer.keySet());
		Collections.sort(keyList);
		sections = new String[keyList.size()];
		keyList.toArray(sections);
	}

	public void recycle() {
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}

	@Override
	public int getCount() {
		return mContryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		if (mView == null) {
			// Only newly inflated rows are registered; a convertView is already in the list, so
			// each row is tracked once.
			mView = mInflater.inflate(mlayout, parent, false);
			mRecycleList.add(new WeakReference<View>(mView));
		}
		CountryListItem item = mContryList.get(position);
		((ImageView) mView.findViewById(R.id.ivdialrowflag))
				.setImageResource(ContryInfoManager.getFlagID(mContext, item.contryFlagName));
		((TextView) mView.findViewById(R.id.tvdialrowcontryname)).setText(item.contryName);
		((TextView) mView.findViewById(R.id.tvdialrownumber)).setText(item.contryNumber);
		return mView;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Looks the position up by the section's key; a section outside the array throws, as does
		// a key missing from the map when null is unboxed.
		return alphaIndexer.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}
}
