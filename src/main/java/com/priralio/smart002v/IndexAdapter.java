/*
 * Binds a list of charge records to rows that show a country flag, a localized country name, a
 * formatted rate and a call band. It also serves a fast-scroll section index built from a
 * caller-supplied map of section labels to list positions. The constructor sorts the map's keys
 * into the section array, and getPositionForSection maps a section index back through the same
 * map. Each view returned by getView is remembered through a weak reference, so recycle can later
 * pass it to RecycleUtils.recursiveRecycle.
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
import com.priralio.smart002v.charge.data.ChargeInfoData;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

class IndexAdapter extends BaseAdapter implements SectionIndexer {

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<ChargeInfoData> mChargeList;

	int mlayout;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	
	   /**
	    * Weak references let the framework collect row views normally while recycle can still
	    * reach the ones that remain.
	    */
	   private List<WeakReference<View>> mRecycleList;
	public IndexAdapter(Context context, int textViewResourceId, List<ChargeInfoData> objects, HashMap<String, Integer> _alphaIndexer) {
		
		mRecycleList = new ArrayList<WeakReference<View>>();

		// The caller's list is kept by reference and must really be an ArrayList, or this cast
		// throws ClassCastException.
		mChargeList = (ArrayList) objects;
		mlayout = textViewResourceId;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		alphaIndexer = _alphaIndexer;

		ArrayList<String> keyList = new ArrayList<String>();
		for (String key : alphaIndexer.keySet()) {
			keyList.add(key);
		}
		// Sorting gives the sections alphabetical order: keys "B", "A", "C" become A, B, C, so
		// section 1 maps to alphaIndexer.get("B").
		Collections.sort(keyList);

		sections = new String[keyList.size()];
		keyList.toArray(sections);
	}

	
    /**
     * A view that has already been collected yields null here, and that null is passed on as is.
     */
    public void recycle() {
    	for(WeakReference<View> ref:mRecycleList) {
    		View view = ref.get();
    		RecycleUtils.recursiveRecycle(view);
    	}    		
    }

	@Override
	public int getCount() {
		return mChargeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChargeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		// A recycled convertView is reused as is and only rebound below.
		if(mView == null) {
			mView = mInflater.inflate(mlayout, parent, false);
			mView.setFocusable(false);
		}
		
        ImageView flagView = (ImageView) mView.findViewById(R.id.rowflagview);
        
        // The flag is always looked up by the English name, even when the Korean name is
        // displayed.
        int flagID =  getFlagID(mChargeList.get(position).getCountryEname() ,42);
        

		// When no drawable matches, getIdentifier returns 0, and the row is left with no flag
		// background.
		flagView.setBackgroundResource(flagID);
        
        
        
        
        
        TextView contryName = (TextView) mView.findViewById(R.id.rowcontryname);
        TextView chargeView = (TextView) mView.findViewById(R.id.rowcharge);
        TextView contryNum = (TextView) mView.findViewById(R.id.rownum);
        
        // The Korean name is used only when "ko" has been explicitly saved. An unset preference
        // returns an empty string, so the English name is used.
        if(StringUtils.equals(LocalizeUtil.getInstance(mContext).getCurLanguage(mContext), "ko")) {
            contryName.setText(mChargeList.get(position).getCountryName());
        } else
        	contryName.setText(mChargeList.get(position).getCountryEname());

        // Pattern "0.0" keeps one decimal and a leading zero, so 0.5 shows as "0.5" and 12.34 as
        // "12.3".
        DecimalFormat df = new DecimalFormat("0.0");
        // A rate that does not parse as a number becomes 0, shown as "0.0".
        float charge = NumberUtils.toFloat(mChargeList.get(position).getChargeRate());

        // If the localized currency string equals "원", the unit follows the amount, as in "12.3원".
        // Any other string is placed in front of the amount.
        if(mContext.getString(R.string.WON_MSG).equals("원"))
        	chargeView.setText(new StringBuilder(String.valueOf(df.format(charge))).append(mContext.getString(R.string.WON_MSG)).toString());	
        else
        	chargeView.setText(new StringBuilder(String.valueOf(mContext.getString(R.string.WON_MSG))).append(df.format(charge)).toString());
        
		contryNum.setText(mChargeList.get(position).getCallBand());
        
		mRecycleList.add(new WeakReference<View>(mView));
        return mView;

	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section outside 0..sections.length-1 throws ArrayIndexOutOfBoundsException. Because
		// the sections come from alphaIndexer's own keys, the lookup finds a value as long as the
		// map is not changed after construction.
		String letter = sections[section];

		return alphaIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}
	
	public String clearText(String target) {
		// Turns a name into a drawable resource name by dropping parentheses and ampersands,
		// turning spaces and hyphens into underscores, and lowercasing. For example, "Bosnia &
		// Herzegovina_48" becomes "bosnia__herzegovina_48".
		return target.replace("(","").replace(")","").replace("&","").replace(" ","_").replace("-","_").toLowerCase();
	}

	public int getFlagID(String _FileName , int size) {
    	String flagSuffix = "_48";
    	// String.valueOf turns a null name into "null", so a missing name looks up "null_48"
    	// instead of throwing.
    	String fileName = new StringBuilder(String.valueOf(_FileName)).append(flagSuffix).toString();
    	
    	fileName = clearText(fileName);

    	// The cleaned name "falkland_48" is redirected to the "england_48" drawable.
    	if(fileName.equals("falkland_48")) {
    		fileName = "england_48";
    	}   	

	    String packageName = mContext.getPackageName();

	    return mContext.getResources().getIdentifier(fileName, "drawable",packageName);
    }
}
