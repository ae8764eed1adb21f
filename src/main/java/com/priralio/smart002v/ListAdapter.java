/*
 * Shows address items as contact rows, each with a flag, a name, a call button and a message
 * button, and shows the last item as a footer with a contact count. A call tap dials at once when
 * the item has exactly one number, and otherwise opens a chooser dialog listing its numbers. A
 * message tap shows an info dialog in biz mode, and otherwise broadcasts a message request. Biz
 * mode is read once in the constructor; it also swaps the call button's drawable and makes
 * getPhoneNumber rewrite a leading "002". Rows are tracked through weak references so recycle can
 * release them.
 */
package com.priralio.smart002v;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatro.android.DrawableUtils;
import com.gartatro.android.RecycleUtils;
import com.priralio.smart002v.biz.BizDbManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class ListAdapter extends BaseAdapter  {
	
	Context context;
	LayoutInflater mInflater;
	ArrayList<AddressItem> arSrc;
	int layout;
	/**
	 * Message requests and the map-view switch are sent with sendBroadcast on these actions, so
	 * nothing happens unless a receiver is registered for them.
	 */
	public String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
	public String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
	
	HashMap<String, Integer> alphaIndexer;
	boolean isBizClass;
	
	private static final char HANGUL_BEGIN_UNICODE = 0xAC00; // 가
	private static final char HANGUL_LAST_UNICODE = 0xD7A3;//힣
	/**
	 * Holds 19 entries, one for each block of 21 x 28 = 588 syllables; 19 x 588 = 11172 covers
	 * 0xAC00 through 0xD7A3 exactly.
	 */
	private static final char[] INITIAL = {
        0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146,
        0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };
	
   private List<WeakReference<View>> mRecycleList;
	
	/**
	 * The source list is kept by reference, so addItem also changes the caller's list.
	 */
	public ListAdapter(Context context, int alayout, ArrayList<AddressItem> aarSrc) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = aarSrc;
		layout = alayout;
		mRecycleList = new ArrayList<WeakReference<View>>();

		alphaIndexer = new HashMap<String, Integer>();
		// Biz mode is read only once, here, so a later change to the stored class type does not
		// reach an adapter that already exists.
		isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(this.context),"biz");
	}

	
    public void recycle() {
    	for(WeakReference<View> ref:mRecycleList) {
    		View view = ref.get();
    		RecycleUtils.recursiveRecycle(view);
    	}    		
    }
	
	@Override
	public int getCount() {
		return arSrc.size();
	}


	@Override
	public AddressItem getItem(int position) {
		return arSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addItem(AddressItem item) {
		arSrc.add(item);
	}

	/**
	 * A non-Hangul character comes back unchanged as a one-character string. For a syllable, each
	 * initial owns 588 consecutive code points: 0xAC00 + 600 gives index 600 / 588 = 1 and returns
	 * INITIAL[1].
	 */
	public  String getInitial(char _name) {
	
	    char name = _name;
	
	    if (isHangul(name)) {
	        int _index = (name - HANGUL_BEGIN_UNICODE) / (21 * 28);
	        name = INITIAL[_index];
	    }
	    return ""+name;
	}
	
	/**
	 * Both bounds are inclusive, so the first and last syllables both count.
	 */
	public static boolean isHangul(char c) {
	    return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
	}
	
	public String clearText(String target) {
		return target.replace("(","").replace(")","").replace("&","").replace(" ","_").replace("-","_").toLowerCase();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = null;
		// The last position always gets the footer layout, so arSrc must end with a footer item
		// whose rowNumber holds the count. convertView is ignored, and every call inflates a new
		// row.
		if(position != arSrc.size()-1) {
		    row = mInflater.inflate(layout, parent, false);
		} else if(position == arSrc.size()-1) {
			row = mInflater.inflate(R.layout.addresslistemptyrow_hd, parent, false);
		}

        if(position != arSrc.size()-1) {
        // Any exception while binding a contact row is printed and swallowed, and the partly bound
        // row is still returned.
        try {
        ImageView flagView = (ImageView) row.findViewById(R.id.ivrowflag);
        flagView.setBackgroundResource(arSrc.get(position).flagFileID);
        
        TextView nameView = (TextView) row.findViewById(R.id.tvrowname);
        Log.i("" , " LIST View name  "+position+"] ::" + arSrc.get(position).name);
        nameView.setText(arSrc.get(position).name);
        
        ImageButton makeCall = (ImageButton) row.findViewById(R.id.ibrowcall);
        
        if(isBizClass) {
        	makeCall.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(context,R.drawable.contact_list_btn_biz_call,R.drawable.contact_list_btn_biz_call_press,R.drawable.contact_list_btn_biz_call_press,0));
        }
        makeCall.setTag(""+position);
                // Non-focusable buttons leave the ListView able to receive row clicks; a focusable
                // child would take focus and block item clicks.
                makeCall.setFocusable(false);
        makeCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The final position is captured, so the listener reads whatever item sits at that
				// index when tapped, not when the row was bound.
				String[] phoneNumber = arSrc.get(position).phoneNumber;
				
                // Exactly one entry calls at once. Zero entries, or several, open the chooser
                // dialog, which shows an empty list for zero.
                if(phoneNumber.length == 1) {

	       			String _phonenumber = getPhoneNumber(phoneNumber[0]);
	       			
					//make call
					Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ _phonenumber));
					// ACTION_CALL dials without confirmation and needs the CALL_PHONE permission;
					// without it, startActivity throws SecurityException.
					context.startActivity(callIntent); 
                } else {
                	//make dailog
                	makeDialog(phoneNumber,1);
                }
			}
		});   

        ImageButton makeMessage = (ImageButton) row.findViewById(R.id.ibrowmessage);
        makeMessage.setFocusable(false);
        makeMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
                // In biz mode, messaging is replaced by a non-cancelable dialog whose only button,
                // OK, closes it without other action.
                if(isBizClass) {
        			AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
                	
        			mAlertDialog.setMessage(context.getString(R.string.BIZ_MODE_INFO2_MSG));
        			
        			mAlertDialog.setCancelable(false);
        			
        			mAlertDialog.setPositiveButton(context.getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        						
        				}
        		  	  });
        			
        			mAlertDialog.show();
                } else {
		       		String[] phoneNumber = arSrc.get(position).phoneNumber;
					
	                if(phoneNumber.length == 1) {

	                    String _phonenumber = getPhoneNumber(phoneNumber[0]);
						
	            		// The cleaned number goes out in a broadcast rather than an activity
	            		// start, so the message screen is opened by whichever receiver listens for
	            		// ACTION_MSG.
	            		Intent smsIntent = new Intent(ACTION_MSG);
	            		smsIntent.putExtra("phonenumber", _phonenumber);
	            		
	            		smsIntent.putExtra("type", "1");//1 : 일반메시지 
	            		context.sendBroadcast(smsIntent);
	    				
	                } else {
	                	//make dailog
	                	makeDialog(phoneNumber,2);
	                }
                }
                
			}
		});
        } catch(Exception e) {
        	e.printStackTrace();
        }

        } else {
        	// The footer shows rowNumber followed by the count suffix; for example, rowNumber 25
        	// gives "25" plus CONTACTS_COUNT_MSG.
        	TextView counter = (TextView) row.findViewById(R.id.tvrowcount);
        	
        	ImageButton mButton = (ImageButton) row.findViewById(R.id.ibdecoy);
        	
        	
        	// An empty listener makes the decoy button consume taps without doing anything.
        	mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
        	counter.setText(new StringBuilder(String.valueOf(arSrc.get(position).rowNumber)).append(context.getString(R.string.CONTACTS_COUNT_MSG)).toString());
        	//하단 바 추가
        	
        }


        // Footer rows are tracked for recycle just like contact rows.
        mRecycleList.add(new WeakReference<View>(row));

        return row;
	}
	
	
    /**
     * _type chooses what happens to the picked number: 1 places a call and 2 broadcasts a message
     * request. Any other value just closes the dialog.
     */
    private void makeDialog(String[] _phoneNumber ,final int _type) {
        final Dialog mDialog = new Dialog(context);
        mDialog.setTitle(context.getString(R.string.MAKING_CALL));
        mDialog.setContentView(R.layout.dialogrow);
        
        ListView mListView = (ListView) mDialog.findViewById(R.id.lvselectphonenumber);
      
        ArrayList<String> phoneNumber = new ArrayList<String>();
        for(int i =0;i<_phoneNumber.length;i++) {
                phoneNumber.add(_phoneNumber[i]);
        }
            
            DialogAdapter mAdapter = new DialogAdapter(context, R.layout.dialogphonenumberrow,phoneNumber);   
            mListView.setAdapter(mAdapter);

            mDialog.show();
                         
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    	// The number is read back from the tapped row's TextView, so the text
                    	// DialogAdapter displays is what getPhoneNumber cleans and what gets used.
                    	TextView numberView = (TextView) view.findViewById(R.id.tvdialogphonenumberrow);

                       String number = numberView.getText().toString();
                       
                       number = getPhoneNumber(number);
                       
                       if(_type == 1) {
                       //전화 걸기
                       
                       
                   	Intent intent = new Intent(ACTION_MAP); 
            		// The map-view broadcast with MainMenu 1 is sent before the call activity
            		// starts.
            		intent.putExtra("MainMenu", 1); 
            		context.sendBroadcast(intent); 
                       
					//make call
					Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ number));
					context.startActivity(callIntent); 
                       } else if (_type == 2) {
                       //SMS 보내기
	            		Intent smsIntent = new Intent(ACTION_MSG);
	            		smsIntent.putExtra("phonenumber", number);
	            		
	            		smsIntent.putExtra("type", "1");//1 : 일반메시지 
	            		context.sendBroadcast(smsIntent);
                       
                       }
                       
                       // The dialog is dismissed after every pick, whatever the type.
                       mDialog.dismiss();
                         
                    }
            });
    }
    
    /**
     * Only the text before the first comma is used, so "0021234,home" yields "0021234". In biz
     * mode a leading "002" becomes "0033", giving "00331234". In biz mode, a number shorter than
     * three characters makes substring throw StringIndexOutOfBoundsException.
     */
    private String getPhoneNumber(String _set) {
        String[] phoneNumber = _set.split(",");
        
        String actualPhoneNumber = phoneNumber[0];
        
        if(this.isBizClass) 
        	if(StringUtils.equals(actualPhoneNumber.substring(0,3), "002"))
        		actualPhoneNumber = "0033"+actualPhoneNumber.substring(3);
        
        return actualPhoneNumber;
    }


    

}
