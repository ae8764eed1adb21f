package com.priralio.smart002v;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatro.android.BitmapUtils;
import com.gartatro.android.DrawableUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.ViewUtils;
import com.priralio.smart002v.biz.BizDbManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * Shows one contact's numbers that start with "00", the flag of the country found from the first
 * matching number, and the current time in that country or in a city chosen for it.
 */
public class AddressViewer extends Activity{		//주소 정보 조회 Activity 클래스
	
	ImageView photoView,flagView;			//전화번호부 이미지와 국기 이미지 화면에 전시하기 위해 ImageView 선언
	ImageButton makeCall,sendMessage;		//전화걸기버튼, 문자보내기 버튼
	ImageButton contactEdit;				//전화번호부 정보 수정 버튼
	int rowID,difHour,difMin,position,pendingPosition;
	Bitmap mBitmap;							//전화번호부 이미지를 저장하기 위한 변수
	Timer mTimer;							//현재 시간을 출력하기 위해 Timer 사용
	TimerTask updater;						//시간 변환을 체크하기 위한 쓰레드
	TextView nameView,timeView;				//상대방 이름과 시간을 화면에 출력하기 위한 TextView 변수 선언
	boolean timetrue=false,pause=false;		//시간을 가져 왔는지 확인하기 위한 boolean 변수 선언
	String contryName="",countryHname="",cityName,displayName,tempCityName;	//국가 이름, 국가 한글 이름, 도시 이름, 상대방 이름을 저장하기 위한 변수
	PhoneNumberManager mManager;			//전화번호매니저 사용 하기 위해 선언
	AddressViewItem mItem;					//주소 정보 뷰 아이템 사용을 위한 변수
	AdrressViewAdapter mAdapter;			//주소 정보 뷰 어탭터 사용을 위한 변수
	SharedPreferences pref;					//선택한 국가와 도시 정보를 저장하기 위한 변수
	SharedPreferences.Editor editor;		//선택한 국가와 도시 정보를 수정하기 위한 변수
	ArrayList<AddressViewItem> addressViewItems;	//주소 정보 뷰 아이템 클래스를 저장하기 위한 ArrayList 클래스
	ContryTimePicker timePickerList;		//도시 리스트 사용을 위한 ContryTimePicker 클래스 선언
	Button timePicker;						//도시를 수동으로 선택하기 위한 버튼
	private boolean isBizClass;
	public String ACTION_MAP = "Pack.Smart002.ACTION.MapView";
	public String ACTION_MSG = "Pack.Smart002.ACTION.MSG";
	
	/**
	 * 사진을 로드하기 위한 메소드
	 */
	private void setPhoto(){
		mBitmap=BitmapUtils.loadContactPhoto(getApplicationContext(), rowID);	//전화번호 ID를 이용해서 사진을 불러온 후 Bitmap 변수에 저장
		photoView.setImageBitmap(mBitmap);										//Bitmap변수에 저장된 사진을 화면에 전시
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addressviewer_hd);		//주소 정보 뷰어 화면 설정
		
		isBizClass = StringUtils.equals(BizDbManager.getCurrentBizClassType(this), "biz");
		init();									//초기화 메소드 호출

	}
	
	/**
	 * 초기화를 위한 메소드
	 */
	private void init(){
		rowID=this.getIntent().getIntExtra("rowID",0);			//전 화면(전화번호부)에서 전달 받은 상대방 ID를 intent를 이용해 가져온 후 rowID변수에 저장
		nameView=(TextView)findViewById(R.id.tvfriendnameviewer);		//화면에 있는 상대방 이름을 표시할 TextView 연결
		timeView=(TextView)findViewById(R.id.tvtimeviewer);				//화면에 있 상대방 시간을 표시할 TextView 연결
		flagView=(ImageView)findViewById(R.id.ivflagviewer);			//화면에 있는 국기를 표시할 ImageView 연결
		timePicker=(Button)findViewById(R.id.ibtimepicker);				//화면에 있는 도시 선택 버튼을 timePicker에 연결
		photoView=(ImageView)findViewById(R.id.ivphotoviewer);			//화면에 있는 전화번호부 사진을 표시할 ImageView 연결	
		makeCall=(ImageButton)findViewById(R.id.ibmakecall);			//화면에 있는 전화걸기 버튼을 makeCall변수에 연결
		sendMessage=(ImageButton)findViewById(R.id.ibmakemessage);		//화면에 있는 문자보내기 버튼을 sendMessage변수에 연결
		addressViewItems=new ArrayList<AddressViewItem>();				//AddressViewItem클래스를 저장할 ArrayList 객체 생성
		mManager=new PhoneNumberManager(getApplicationContext());		//PhoneNumberManager객체 생성
		setPhoto();														//전화번호 사진 불러오기
		setPhoneNumberList();											//화면에 전화번호를 표시하는 리스트를 설정하는 메소드 호출
		
		ListView mListView=(ListView)findViewById(R.id.lvadviewphonelist);	//화면에 있는 전화번호를 표시할 ListView 연결
		if (isBizClass) 
			makeCall.setBackgroundDrawable(DrawableUtils.buildSelectorDrawables(this, R.drawable.contact_btn_biz_call, R.drawable.contact_btn_biz_call_press, R.drawable.contact_btn_biz_call_press, 0));

		mAdapter=new AdrressViewAdapter(getApplicationContext(), R.layout.addressviewerrow_hd, addressViewItems);	//AddressViewAdapter객체 생성
		mListView.setAdapter(mAdapter);					//리스트에 AddressViewAdapter를 설정

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	//리스트에 클릭 리스너 설정

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	//리스트를 클릭 했을 시 수행될 메소드
				// The adapter pads the list to five rows, so taps on padding rows are ignored
				// here.
				if(mAdapter.getListSize()>position){		//클릭한 위치가 실제 전화번호 개수보다 작으면 (빈 행 제외)
					String number=addressViewItems.get(position).phoneNumber;	//상대방의 번호를 가져옴
					onPhoneNumberClick(number);									//화면에서 클릭한 번호를 기반으로 onPhoneNumberClick메소드 호출
				}
			}
		});
		
		
		contactEdit=(ImageButton)findViewById(R.id.ibeditcontact);				//전화번호부에서 상세 정보에서 정보 수정을 위한 버튼 연결
		contactEdit.setOnClickListener(new View.OnClickListener() {			//버튼에 클릭 리스너 설정

			@Override
			public void onClick(View v) {							//버튼을 눌렀을 시 수행될 메소드
				Uri mUri = ContactsContract.Contacts.CONTENT_URI;	//contact의 Uri를 가져옴
				Intent contactEditIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(mUri + "/" + rowID));	//contact의 수정을 위힌 intent생성
				startActivity(contactEditIntent);					//상세 정보 화면에서 전화번호부의 수정 화면으로 이동
				}
		});
		// setCityTime reads countryHname and tempCityName, which setPhoneNumberList filled a few
		// steps earlier, so this call must stay after setPhoneNumberList.
		setCityTime();						//도시를 설정하기 위한 메소드 호출
		setButtonText();					//버튼 텍스트를 설정 메소드 호출
		
		
		timePicker.setOnClickListener(new View.OnClickListener() {	//timePicker(cityname을 선택하는 버튼)에 클릭 리스너 설정

			@Override
			public void onClick(View v) {					//버튼을 눌렀을 시 수행될 메소드
				// The city dialog opens only when the list has more than one city and the country
				// is one of the listed ones; a single entry or another country leaves the button
				// inert.
				if(timePickerList.getSize()>1&&((contryName.equals("미국"))||(contryName.equals("호주"))||(contryName.equals("USA"))||(contryName.equals("AUSTRALIA"))))
					setCityList();
			}
			
		});
		
		makeCall.setOnClickListener(new View.OnClickListener() {					//전화 걸기 버튼에 클릭 리스너 설정

			@Override
			public void onClick(View v) {									//버튼을 눌렀을 시 수행될 메소드
				
				makeCallDialog();											// 전화 설정을 위한 다이얼로그를 설정한 makeCallDialog() 메소드 호출
		}
	});
	sendMessage.setOnClickListener(new View.OnClickListener() {	//メッセージ送信ボタンクリックリスナー

		@Override
		public void onClick(View v) {			//メッセージ送信ボタンが押された時の処理
			if(isBizClass)
				ViewUtils.showAlertMessage(AddressViewer.this, R.string.BIZ_MODE_INFO2_MSG);
			else
				makeMessageDialog();				//メッセージボタン設定のダイアログを生成,表示
		}
	});
		
	}
	
	/**
	 * 전화 걸기를 위한 다이얼로그 설정 메소드
	 */
	private void makeCallDialog(){
		// With one number this calls at once; with none, nothing is called.
		if(addressViewItems.size()>1){				//전화번호가 2개 이상일 때만 다이얼로그를 띄우고 아닐 경우 바로 전화 걸기 진행
			final Dialog mDialog=new Dialog(this);	//다이얼로그 생성
			mDialog.setTitle(getString(R.string.CALL_TITLE_MSG));	//다이얼로그 제목 설정
			mDialog.setContentView(R.layout.dialogrow);				//다이얼로그 화면 설정
			ListView mListView=(ListView)mDialog.findViewById(R.id.lvselectphonenumber);	//리스ㅌ 생성 후 다이얼로그에 있는 Listview연결
			CallDialogAdapter mAdapter=new CallDialogAdapter(getApplicationContext(), R.layout.dialogphonenumberrow, addressViewItems); //CallDialogAdapter 객체 생성
			
			mListView.setAdapter(mAdapter);			//ListView에 Adapter 설정
			mDialog.show();							//다이얼로그 출력
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		//ListView에 클릭 리스너 설정

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	//클릭 리스너에서 수행될 메소드
					TextView tv= (TextView)view.findViewById(R.id.tvdialogphonenumberrow);	//클릭한 뷰에서 전화번호를 저장하고 있는 TextView 연결
					String phoneNumber=tv.getText().toString();		//클클랙한 뷰에서 전화번호부분을 String으로 저장
					
					phoneNumber=getPhoneNumber(phoneNumber);	//전화번호를 조작하기 위한 메소드 호출 후 String으로 저장
					Intent callIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));	//전화를 걸기 위한 intent 생성
					startActivity(callIntent);							//intent에 설정된 정보로 전화 걸기 진행
					mDialog.dismiss();
				
				}
				
			});
		}else if(addressViewItems.size()==1){			//전화번호가 1개이면
			String phoneNumber=addressViewItems.get(0).phoneNumber;		//첫 번째 전화번호를 가져옴
			Intent callIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getPhoneNumber(phoneNumber)));	//전화 걸기 인탠트 설정
			startActivity(callIntent);										//전화 걸기 진행
		}
	}
	
	/** 
	 * メッセージ送信ボタン設定のダイアログを生成,表示するメソッド
	 */
	private void makeMessageDialog(){
		// Same branch as for calls: more than one number opens a dialog, a single number is sent
		// at once and none sends nothing; the broadcast is followed by finish().
		if(addressViewItems.size()>1){				//電話番号が2個以上の時のみダイアログを表示
			final Dialog mDialog=new Dialog(this);	//ダイアログ生成
			mDialog.setTitle(getString(R.string.MESSAGE_MSG));	//ダイアログのタイトル設定
			mDialog.setContentView(R.layout.dialogrow);		//ダイアログのレイアウト設定
			ListView mListView=(ListView)mDialog.findViewById(R.id.lvselectphonenumber);	//リスト生成 ダイアログのListViewを連結
			CallDialogAdapter mAdapter=new CallDialogAdapter(getApplicationContext(), R.layout.dialogphonenumberrow, addressViewItems);	//CallDialogAdapterオブジェクト生成
			
			mListView.setAdapter(mAdapter);		//ListViewにadapterを設定
			mDialog.show();						//ダイアログ表示
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	//ListViewにクリックリスナーを設定

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	//クリックリスナーの動作
					TextView tv= (TextView)view.findViewById(R.id.tvdialogphonenumberrow);		//クリックしたrowから電話番号が書かれているTextView連結
					String phoneNumber=tv.getText().toString();			//クリックしたrowから電話番号をStringに保存
					phoneNumber=getPhoneNumber(phoneNumber);

					Intent phoneIntent = new Intent(ACTION_MSG);					//メッセージ画面へ送信する情報を含むインテント生成
					phoneIntent.putExtra("phonenumber", phoneNumber);		//intentに電話番号を含む
					sendBroadcast(phoneIntent);									//intentをブロードキャスト
					mDialog.dismiss();											//ダイアログを閉じる
					finish();													//終了
				}
				
			});
		}else if(addressViewItems.size()==1){				//電話番号が1個の時
			String phoneNumber=addressViewItems.get(0).phoneNumber;		//最初の電話番号を保存
			phoneNumber=getPhoneNumber(phoneNumber);
			Intent phoneIntent = new Intent(ACTION_MSG);		//メッセージ画面へ送信する情報を含むインテント生成
			phoneIntent.putExtra("phonenumber", phoneNumber);	//intentに電話番号を含む
			sendBroadcast(phoneIntent);			//intentをブロードキャスト
			this.finish();						//呼び出し元へ戻る
		}
	}
	
	/**
	 * 도시 선택을 위한 다이얼로그 설정 메소드
	 */
	private void setCityList(){
		
		editor = pref.edit();
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(this);	//다이얼로그 생성
		mBuilder.setTitle(getString(R.string.CHOOSE_CITY_NAME_MSG));		//다이얼로그 제목 설정
		
		String menuItem[]= new String[timePickerList.getSize()];	//도시 정보를 저장하는 String배열 생성
		
		for(int i=0;i<timePickerList.getSize();i++){
			menuItem[i]=timePickerList.getCityName(i);
		}
	
		
		mBuilder.setPositiveButton(getString(R.string.OK_MSG),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK commits the pending choice; the radio list only sets pendingPosition, so
				// Cancel keeps the old city. OK pressed with nothing selected saves the last
				// pendingPosition, which is 0 at first.
				position = pendingPosition;
				editor.putInt("time", pendingPosition);
				editor.commit();
				editor = null;
				setButtonText();
				getDifTime(position);
			}
			
		});
		
		mBuilder.setNegativeButton(getString(R.string.CANCLE_MSG),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
			
		});
		
		mBuilder.setSingleChoiceItems(menuItem,-1,new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				pendingPosition=which;
				
			}
			
		});
		mBuilder.show();
	}
	
	/**
	 * 전화번호 리스트 설정을 위한 메소드
	 */
	private void setPhoneNumberList(){
		if (addressViewItems.size() != 0) addressViewItems.clear();		//리스트 사이즈가 0이 아닌 경우 리스트를 초기화
		String[] PROJECTION_NUMBER = {			//전화번호부 number를 불러오기 위한 Column 생성
				Phone.NUMBER,Phone.TYPE}; 
		// Only numbers starting with "00" are read, so a contact with only local numbers leaves
		// the list empty.
		Cursor phoneC= this.getContentResolver().query(Phone.CONTENT_URI, PROJECTION_NUMBER,
				Phone.NUMBER+" like '00%' AND "+Phone.CONTACT_ID+" = "+rowID, null,
				Phone.CONTACT_ID);
		String tempPhoneNumber,tempPhoneType;
		// "0" means no city was derived from a number; getDifTime and setButtonText test against
		// this value.
		tempCityName="0";
		boolean countryFound=false;
		String curLan = LocalizeUtil.getInstance(getApplicationContext()).getCurLanguage(getApplicationContext());
		while(phoneC.moveToNext()){
			tempPhoneNumber = phoneC.getString(phoneC.getColumnIndex(Phone.NUMBER));//전화번호를 임시 변수에 저장
			tempPhoneNumber=mManager.clearPhoneNumber(tempPhoneNumber);		//전화번호 정리
			tempPhoneType=phoneC.getString(phoneC.getColumnIndex(Phone.TYPE));	//전화번호의 종류를 tempPhoneType에 저장
			tempPhoneType=getPhoneType(tempPhoneType);	
			if(mManager.checkNumber(tempPhoneNumber)){						//국가 코드 정보로 어떤 국가의 번호 인지 체크하기 위한 checkNUmber() 메소드 호출
				tempPhoneNumber=mManager.modifyNumber(tempPhoneNumber);
				int tempContryCode=mManager.checkCountry(0,tempPhoneNumber);
				if(tempContryCode!=-1){
					// Only the first number with a known country code sets the country, flag and
					// derived city; later numbers are still listed, even if they belong to other
					// countries.
					if(!countryFound){
						countryFound=true;
						if(StringUtils.equals(curLan, "ko"))
							contryName=mManager.getContryName(tempContryCode);		//국가 이름을 contryName변수에 저장
						else
							contryName = mManager.getContryEname(tempContryCode);
						
						countryHname=mManager.getContryName(tempContryCode);	//국가 한글 이름을 countryName변수에 저장
						flagView.setBackgroundResource(mManager.getflag(tempContryCode));	//국가 코드에 따른 국기를 flagView에 전시
						// The city is derived only for these countries.
						if(contryName.equals("미국")||contryName.equals("호주")||contryName.equals("중국")||contryName.equals("USA")||contryName.equals("AUSTRALIA")||contryName.equals("CHINA"))
							tempCityName=mManager.checkCity(tempPhoneNumber,contryName);
					}
					mItem=new AddressViewItem(tempPhoneNumber, tempPhoneType);	//AddressViewItem변수를 선언 후 전화번호부에서 통신 정보를 가져와서 저장
					addressViewItems.add(mItem);									//생성한 mItem 변수를 addressViewItems 리스트에 추가
				}
			}
		}
		phoneC.close();
		// If the display name cannot be read, the screen closes rather than show a contact without
		// a name.
		try{
			nameView.setText(mManager.getDisplayName(rowID+""));		//전화 번호ID로 전화번호부에서 정보를 추출하여 상대방 이름을 표시하는 TextVie에 상대방 이름 표시
		}catch(Exception e){
			this.finish();
		}
	}
	
	/**
	 * 전화번호를 클릭 시 동작을 설정하는 메소드
	 */
	private void onPhoneNumberClick(final String phoneNumber){
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(this);	//다이얼로그 생성
		mBuilder.setTitle(phoneNumber);				//다이얼로그 제목 설정
		
		mBuilder.setPositiveButton(getString(R.string.CALL_MSG),new DialogInterface.OnClickListener(){	//통화 버튼 설정

			@Override
			public void onClick(DialogInterface dialog, int which) {				//통화 버튼 클릭 시 수행될 메소드
				Intent callIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getPhoneNumber(phoneNumber)));	//전화 걸기 Intent 생성
				startActivity(callIntent);										//전화 걸기 intent에 설정한 것을 기반으로 전화 걸기 진행
			}
			
		});
		
		mBuilder.setNegativeButton(getString(R.string.SMS_MSG),new DialogInterface.OnClickListener(){	//문자 버튼 설정 

			@Override
			public void onClick(DialogInterface dialog, int which) {			//문자 버튼 클릭 시 수행될 메소드
				if(isBizClass)
					ViewUtils.showAlertMessage(AddressViewer.this, R.string.BIZ_MODE_INFO2_MSG);
				else{
					Intent smsIntent = new Intent(ACTION_MSG);
					smsIntent.putExtra("phonenumber", phoneNumber);
					smsIntent.putExtra("type", "1");
					sendBroadcast(smsIntent);
					finish();
				}
			}
			
		});
		
		mBuilder.setNeutralButton(getString(R.string.CANCLE_MSG), new DialogInterface.OnClickListener(){	//취소 버튼 설정

			@Override
			public void onClick(DialogInterface dialog, int which) {				//취소 버튼 클릭 시 동작될 메소드
				
			}
			
		});
		mBuilder.show();													//다이얼로그 표시
	}
	
	/**
	 * 도시 설정용 버튼에 도시 설정 전후 상태에 따라 텍스트를 설정하기 위한 메소드
	 */
	private void setButtonText(){
		String temp=null; String contryN=contryName;
		int num=0;
		// Other countries always use index 0, so any stored choice is ignored for them.
		if(contryName.equals("미국")||contryName.equals("호주")||contryName.equals("USA")||contryName.equals("AUSTRALIA"))		//도시 선택이 가능한 국가인 경우 유저가 선택한 값을 가져옴
			num=pref.getInt("time", -1);

		if(timePickerList.getSize()!=0){
			if(num==-1){													//유저가 도시 정보를 지정한 적이 없을 경우
				// With no stored choice, a city derived from the number is shown first; otherwise
				// the first city in the list is used.
				if(!tempCityName.equals("0")){								//도시 정보가 저장되어 있으면 저장되어 있는 도시 정보를 표시
					contryN=contryName;
					if(contryName.equals("미국")||contryName.equals("호주")||contryName.equals("USA")||contryName.equals("AUSTRALIA"))
						contryN+=" "+tempCityName;							//도시 정보를 통해 텍스트 표시
				}else{														//도시 정보가 없는 경우
					try{
						temp=timePickerList.getCityName(0);					//기본 도시 리스트 중 첫번째 도시 정보를 가져옴
					}catch(Exception e){}
					if(temp==null){											//도시 정보가 없을 경우
						
					}else{													//기본 도시 리스트 중 첫번째 도시 정보가 저장되어 있는 경우 해당 도시 정보를 이용해서 텍스트 표시
						if(contryN.equals("미국")||contryN.equals("호주")||contryN.equals("USA")||contryN.equals("AUSTRALIA"))
							contryN+=" "+temp;
					}
				}
			}else{															//유저가 도시 정보를 지정한 상태일 경우
				try{
					temp=timePickerList.getCityName(num);					//유저가 지정한 도시 정보를 가져옴
					if(contryN.equals("미국")||contryN.equals("호주")||contryN.equals("USA")||contryN.equals("AUSTRALIA"))
						contryN+=" "+temp;									//지정한 도시 정보를 통해 버튼 텍스트 설정
				}catch(Exception e){
					try{
						temp=timePickerList.getCityName(0);					//도시 설정 리스트에 문제가 발생해서 위에 코드가 작동되지 않을 경우 도시 첫번째 정보를 이용하는 거로 변경
						if(contryN.equals("미국")||contryN.equals("호주")||contryN.equals("USA")||contryN.equals("AUSTRALIA"))
							contryN+=" "+temp;
					}catch(Exception ne){}
				}
			}
		}
		timePicker.setText(contryN);									//버튼 텍스트 설정
	}
	
	/**
	 * 도시 관련 정보를 조회하는 메소드
	 */
	private void setCityTime(){
		// The chosen city index is stored per contact under "citytime"+rowID, so each contact
		// keeps its own choice; -1 means none chosen yet.
		pref =getSharedPreferences("citytime"+rowID, MODE_PRIVATE);			//선택한 도시 정보가 저장되어 있는 SharedPreferences 설정
		position=pref.getInt("time",-1);						//선택한 도시 위치 가져옴
		timePickerList=new ContryTimePicker(getApplicationContext());		//timePickerList(도시 리스트) 설정
		// countryHname holds the Korean country name whatever the UI language (empty when no number
		// names a country), so the city list is built from that name; setPhoneNumberList must run
		// before this call.
		timePickerList.init(countryHname);									//국가 한글 이름을 넣고 초기화
		getDifTime(position);												//국가 정보와 선택한 도시 정보를 이용하여 시간 차를 구함
		
		updater=new TimerTask(){											//시간 갱신 쓰레드 생성
			
			@Override
			public void run() {												//쓰레드 run 메소드

				TimerMethod();												//실행할 메소드를 포함한 TimerMethod 호출
			}
		};
		
		mTimer=new Timer();													//Timer 객체 생성
		// Runs every 500 ms starting at once, so the clock appears without delay; TimerMethod
		// hands the UI update to the main thread.
		mTimer.schedule(updater, 0, 500);									//updater의 스케줄을 설정(updater실행)

	}
	
	private void TimerMethod(){
		//UI 접근 시 반드시 runOnUiThread in Timer() 메소드를 사용해서 접근해야 한다.
		this.runOnUiThread(settime);	
	}
	protected Runnable settime=new Runnable() {						//setTimeView 메소드 정의
		
		@Override
		public void run() { 
			setTimeView();
		}
	};
	
	/**
	 * 시차를 구하기 위한 메소드
	 */
	private void getDifTime(int position){
		if(timePickerList.getSize()!=0){					//만약 도시 정보 리스트에 내용이 저장되어 있으면
			// With a derived city that is not in the list, the loop finds no match and difHour,
			// difMin and timetrue keep their earlier values.
			if(position==-1){								//만약 유저가 도시를 지정한 적이 없으면
				if(!tempCityName.equals("0")){				//전화번호로 도시 정보를 얻었으면
					for(int i=0;i<timePickerList.getSize();i++){
						if(tempCityName.equals(timePickerList.getCityName(i))){		//도시 이름이 리스트에 포함된 도시이면
							try{
								difHour=Integer.parseInt(timePickerList.getDifHour(i));		//그 도시 정보의 시간 차(시) 저장
								difMin=Integer.parseInt(timePickerList.getDifMin(i));		//그 도시 정보의 시간 차(분) 저장
								timetrue=true;												//시간 정보를 얻었다는 boolean값 변경
							}catch(Exception e){
								// A non-numeric offset turns the clock off instead of showing a
								// wrong time.
								timetrue=false;												//시차가 숫자가 아닌 경우 시차를 구하지 않도록 함
								difHour=0;
								difMin=0;
							}
							break;
						}
					}
					
				}else{
					try{
						difHour=Integer.parseInt(timePickerList.getDifHour(0));	//지정된 도시 정보가 없으면 국가의 기본값을 이용하여 시차를 구함 
						difMin=Integer.parseInt(timePickerList.getDifMin(0));
						timetrue=true;
					}catch(Exception e){
						timetrue=false;
						difHour=0;
						difMin=0;
					}
				}
			}else{															//유저가 도시를 지정하였고
				try{
					difHour=Integer.parseInt(timePickerList.getDifHour(position));	//유저가 지정한 도시 정보에서 시간 차를 구함
				difMin=Integer.parseInt(timePickerList.getDifMin(position));
				timetrue=true;
				}catch(Exception e){												//도시 정보를 구할 수 없으면 예외처리
					try{															
						difHour=Integer.parseInt(timePickerList.getDifHour(0));		//선택된 국가 정보의 첫 번째 값을 이용해서 시차를 구함
						difMin=Integer.parseInt(timePickerList.getDifMin(0));
						timetrue=true;
					}catch(Exception ee){
						timetrue=false;
						difHour=0;
						difMin=0;
					}
				}
			}
		}else{																//도시 정보 리스트에 아무 정보도 없을 경우
			// A stored index past the empty list (a city chosen before the contact lost its
			// numbers abroad) also leaves no time.
			if(position==-1||position>=timePickerList.getSize()||(timePickerList.getCityName(position)!=null)){
				timetrue=false;
				difHour=0;
				difMin=0;
			}
		}
		
	}
	
	/**
	 * 현재 시간을 화면에 표시하기 위한 메서드
	 */
	protected void setTimeView(){							//UI적 요소들을 표시하기 위한 메소드
		String time=TimeUtils.getTimeText(getApplicationContext(), timetrue, difHour, difMin);
		timeView.setText(time);								//화면 TextView에 time을 넣어 화면에 표시
	}


	@Override																			//현재 화면(주소 정보 전시)이 다시 실행될 때 호출되는 메소드
	protected void onResume() {	
		// Only after onPause: the list, photo and button are reloaded, since the contact may have
		// been edited from the edit button.
		if(pause){
		pause=false;
		setPhoneNumberList();
		mAdapter.notifyDataSetChanged();
		setPhoto();
		try{
				//취소된 TimerTask는 다시 스케줄할 수 없으므로 새로 생성
				updater=new TimerTask(){
					@Override
					public void run() {
						TimerMethod();
					}
				};
				mTimer=new Timer();
				mTimer.schedule(updater, 0, 500);
			
		}catch(Exception e){}
		
		setButtonText();
		
		}
		super.onResume();
	}
	
	@Override																			//현재 화면이 종료되거나 다른 화면으로 넘어갈 때 호출되는 메소드
	protected void onPause() {
		pause=true;
		try{
			mTimer.cancel();
		}catch(Exception e){}
		
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		try {
			mTimer.cancel();
		} catch (Exception e) {}
		// Bitmaps in the row views are recycled before the window views are released.
		if(mAdapter != null) mAdapter.recycle();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			ViewUnbindHelper.unbindReferences(this, R.layout.addressviewer_hd);
		else
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
		
	/**
	 * Only the part before the first comma is dialled. In biz mode a leading "002" becomes "0033";
	 * for example "0021234" becomes "00331234". Fewer than 3 characters makes substring throw.
	 */
	private String getPhoneNumber(String value) {
		String[] phoneNumber = value.split(",");
		String actualPhoneNumber = phoneNumber[0];
		if(isBizClass && StringUtils.equals(actualPhoneNumber.substring(0, 3), "002"))
			actualPhoneNumber = "0033" + actualPhoneNumber.substring(3);
		return actualPhoneNumber;
	}
	/**
	 * Needs at least three comma-separated fields, or indexing throws.
	 */
	private String getCityName(String value) {
		String[] fields = value.split(",");
		return fields[2]; // city name
	}
	/**
	 * Contact type codes: 1 maps to home, 2 to mobile, 3 to work; null or any other code maps to
	 * other.
	 */
	private String getPhoneType(String value) {
		String type = value;
		if (type == null) {
			type = getString(R.string.ETC_MSG);
		} else if (type.equals("1")) {
			type = getString(R.string.HOME_MSG);
		} else if (type.equals("2")) {
			type = getString(R.string.PHONE_MSG);
		} else if (type.equals("3")) {
			type = getString(R.string.COMPANY_MSG);
		} else {
			type = getString(R.string.ETC_MSG);
		}
		return type;
	}
}
