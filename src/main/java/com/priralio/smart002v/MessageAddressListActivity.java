/*
 * Shows a searchable contact list and relays one chosen contact back to its caller. onCreate
 * starts a background thread that builds the PhoneNumberManager and address items, then posts a UI
 * runnable that calls init to bind the list and attaches a search watcher. Tapping a row opens
 * MessageAddressViewerActivity for a result. An OK result from it is forwarded unchanged as this
 * activity's own result before it finishes.
 */
package com.priralio.smart002v;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

public class MessageAddressListActivity extends AddressList {

	protected static final int GET_CONTACT = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.message_address_list);
        
        Thread mThread = new Thread(loadAddressListContent);
        mThread.start();
         
	}
	
	private Runnable loadAddressListContent = new Runnable() {
		
		public void run() {
			mManager = new PhoneNumberManager(getApplicationContext());
			mManager.init();
			// This list is built off the main thread, then built again by init on the UI thread,
			// which also creates a fresh manager.
			addressItemList = new ArrayList<>();
			setAddressItem();
			
			AddressListLoadMethod();
		} 
	};
	
	private void AddressListLoadMethod() {	
		runOnUiThread(AddressListContent);
	}
	
	private Runnable AddressListContent = new Runnable() {
		public void run() {
			init();			
			
			searchText = (EditText) findViewById(R.id.etsearchtext);				
			searchText.addTextChangedListener(new TextWatcher(){
	
				public void onTextChanged(CharSequence s, int start, int before, int count){}
	 
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	 
				public void afterTextChanged(Editable s){
						
					// An empty query restores the full list through InitList; any other text
					// filters through searchFriend on every change.
					String query = searchText.getText().toString();
					if (query.length() == 0)
						InitList();
					else
						searchFriend(query);
				}
			});
		}
	};
		
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		// Returning true consumes every key; only Back has an effect, finishing without setting a
		// result.
		return true;
	}

	public void onResume(){  
		super.onResume();
	}

	@Override
	public void init(){		
		mManager = new PhoneNumberManager(getApplicationContext());
		mManager.init();
		
		addressItemList = new ArrayList<>();
		setAddressItem();

		mainList = (ListView) findViewById(R.id.lvcontactlist);
		
		mAdapter = new ListAdapter(this, R.layout.message_address_list_row_hd, addressItemList);
		mainList.setAdapter(mAdapter);
	   
		mainList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The appended counter row (null rowID) is no contact and opens nothing.
				if(addressItemList.get(position).rowID == null)	return;
				Intent intent = new Intent(getApplicationContext(), MessageAddressViewerActivity.class);
				// rowID is held as a string and must parse as an int, or parseInt throws.
				int value =  Integer.parseInt(addressItemList.get(position).rowID);
				intent.putExtra("rowID",value);
				startActivityForResult(intent, GET_CONTACT);       	
			}
		});
      
		addContact = (ImageButton)findViewById(R.id.ibaddcont);
		addContact.setOnClickListener(new ImageButton.OnClickListener(){
			public void onClick(View v){
				Intent addIntent = new Intent(Intent.ACTION_INSERT);
				addIntent.setType("vnd.android.cursor.dir/contact");
				// Started without a result, so adding a contact does not by itself refresh or
				// return anything.
				startActivity(addIntent);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; any OK result is forwarded, with contactId defaulting to 0
		// when absent, and non-OK results leave this screen open.
		if(resultCode == RESULT_OK) {
			int contactId = data.getIntExtra("contactId", 0);
			String contactNumber = data.getStringExtra("contactNumber");

			Intent i = new Intent();
			i.putExtra("contactId", contactId);
			i.putExtra("contactNumber", contactNumber);
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
