package com.priralio.smart002v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartatro.android.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * AdressViewer의 listView에 adaptyer설정을 위한 클래스
 */

class AdrressViewAdapter extends BaseAdapter{
	/**
	 * Weak references let recycle() release the bitmaps of views made so far without keeping the
	 * views alive.
	 */
	private List<WeakReference<View>>mRecycleList = new ArrayList<WeakReference<View>>();
	int mlayout;							//주소 정보 리스트 행 레이아웃 ID
	Context mContext;						//주소 정보 리스트 뷰 컨텍스트 변수 생성
	LayoutInflater mInflater;				//주소 정보 리스트 뷰
	ArrayList<AddressViewItem> phoneNumber;	//주소 정보 리스트 뷰의 내용을 선언
	
	/**
	 * 주소 정보 리스트 뷰의 생성자 메소드
	 * @param context	주소 정보의 컨텍스트 담당
	 * @param textViewResourceId	주소 정보 행의 레이아웃 ID
	 * @param objects	주소 정보의 리스트 담당
	 */
	public AdrressViewAdapter(Context context, int textViewResourceId,ArrayList<AddressViewItem> objects) {
		mlayout=textViewResourceId;
		mContext=context;
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		phoneNumber=objects;
	}

	public void recycle() {
		for (WeakReference<View> ref : mRecycleList) RecycleUtils.recursiveRecycle(ref.get());
	}
	
	@Override
	public int getCount() {
		// Returns at least 5; for example, 2 numbers give 2 real rows plus 3 empty ones.
		return phoneNumber.size()>=5?phoneNumber.size():5;
	}

	@Override
	public Object getItem(int position) {
		// Throws for a padding position; callers check getListSize() first.
		return phoneNumber.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getListSize(){
		return phoneNumber.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is always inflated and convertView is never reused, since real rows and empty
		// rows use different layouts; each view is added to mRecycleList, which grows with every
		// call.
		View mView;
		if(position<phoneNumber.size()){
			mView=mInflater.inflate(mlayout, parent, false);
			TextView tvPhoneNumber=(TextView)mView.findViewById(R.id.tvadviewphonenumber);
			TextView tvPhoneType=(TextView)mView.findViewById(R.id.tvadviewphonetype);
			String setNumber=phoneNumber.get(position).phoneNumber;
			String setType=phoneNumber.get(position).type;
			
			tvPhoneNumber.setText(setNumber);
			tvPhoneType.setText(setType);
		}else{
			mView = mInflater.inflate(R.layout.calllistdayviewemptyerrow, parent, false);
		}
		
		mRecycleList.add(new WeakReference<View>(mView));
		return mView;
	}

}
