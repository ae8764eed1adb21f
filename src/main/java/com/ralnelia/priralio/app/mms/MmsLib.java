package com.ralnelia.priralio.app.mms;

public final class MmsLib
{
	static
	{
		System.loadLibrary("tslguplusmms");
	}
	
	// Each request runs its native call on its own worker thread and reports through the ResultListener.
	
	private enum CallType{NONE, REG_PHONE, CHECK_PHONE_MAIL, REG_PHONE_MAIL, SEND_MMS};

	/**
	 * One-shot worker: each compose_* call starts this thread, and a Thread can be started only
	 * once, so a new Deliverer is needed per request.
	 */
	private class Deliverer extends Thread
	{
		private ResultListener resultListener = null;
		private String phone_no = null;
		private byte[] appKey = null;
		private int reqCode = 0;
		private String recipient = null;
		private String phoneMailAddr = null;
		private byte[] imgBody = null;
		private int imgType = 0;
		private CallType method = CallType.NONE;

		
		public Deliverer(ResultListener listener)
		{
			this.resultListener = listener;
		}
		
		public int compose_reg_phone(String _phone_no
			, byte[] _appKey
			, int _reqCode)
		{
			// Returns ERROR_SUCCESS only when the thread was started; null arguments or a failed
			// start give ERROR_UNKNOWN and no callback is made.
			int result = MmsLib.ERROR_UNKNOWN;
			
			if(_phone_no != null
				&& _appKey != null)
				{
					try
					{
						this.method = CallType.REG_PHONE;
						this.phone_no = _phone_no;
						this.appKey = _appKey;
						this.reqCode = _reqCode;
						this.start();
						result = MmsLib.ERROR_SUCCESS;
					}
					catch(Exception Ex)
					{
					}
				}
			
			return result;
		}
		
		public int compose_check_phoneMail(String _phone_no
			, byte[] _appKey
			, int _reqCode
			, String _recipient)
		{
			int result = MmsLib.ERROR_UNKNOWN;
			
			if(_phone_no != null
				&& _appKey != null
				&& _recipient != null)
				{
					try
					{
						this.method = CallType.CHECK_PHONE_MAIL;
						this.phone_no = _phone_no;
						this.appKey = _appKey;
						this.reqCode = _reqCode;
						this.recipient = _recipient;
						this.start();
						result = MmsLib.ERROR_SUCCESS;
					}
					catch(Exception Ex)
					{
					}
				}
			
			return result;
		}
		
		
		public int compose_reg_phoneMail(String _phone_no
			, byte[] _appKey
			, int _reqCode
			, String _recipient
			, String _phoneMailAddr)
		{
			int result = MmsLib.ERROR_UNKNOWN;
			
			if(_phone_no != null
				&& _appKey != null
				&& _recipient != null
				&& _phoneMailAddr != null)
				{
					try
					{
						this.method = CallType.REG_PHONE_MAIL;
						this.phone_no = _phone_no;
						this.appKey = _appKey;
						this.reqCode = _reqCode;
						this.recipient = _recipient;
						this.phoneMailAddr = _phoneMailAddr;
						this.start();
						result = MmsLib.ERROR_SUCCESS;
					}
					catch(Exception Ex)
					{
					}
				}
			
			return result;
		}
		
		public int compose_send_mms(String _phone_no
			, byte[] _appKey
			, int _reqCode
			, String _recipient
			, byte[] _imgBody
			, int _imgType)
		{
			int result = MmsLib.ERROR_UNKNOWN;
			
			if(_phone_no != null
				&& _appKey != null
				&& _recipient != null
				&& _imgBody != null)
				{
					try
					{
						this.method = CallType.SEND_MMS;
						this.phone_no = _phone_no;
						this.appKey = _appKey;
						this.reqCode = _reqCode;
						this.recipient = _recipient;
						this.imgBody = _imgBody;
						this.imgType = _imgType;
						this.start();
						result = MmsLib.ERROR_SUCCESS;
					}
					catch(Exception Ex)
					{
					}
				}
			
			return result;
		}


		public void run()
		{
			int result = MmsLib.ERROR_UNKNOWN;
			
			// With method still NONE the result stays ERROR_UNKNOWN and the listener still gets a
			// callback.
			switch(method)
			{
				case REG_PHONE:
					result = regPhoneV2(phone_no, appKey, reqCode);
					break;
				case CHECK_PHONE_MAIL:
					result = checkPhoneMailV2(phone_no, appKey, reqCode, recipient);
					break;
				case REG_PHONE_MAIL:
					result = regPhoneMailV2(phone_no, appKey, reqCode, recipient, phoneMailAddr);
					break;
				case SEND_MMS:
					result = sendMmsV2(phone_no, appKey, reqCode, recipient, imgBody, imgType);
					break;
				default:
					break;
			}

			int resultCode = 0;
			int errCode = 0;
			
			// Negative results are local errors (errno style) and go into errCode; non-negative
			// ones are server answers, reported with errCode ERROR_SUCCESS and the code mapped
			// into resultCode.
			switch(result)
			{
				case -99:	// ERROR_UNKNOWN
					resultCode = ResultListener.ResultCodeSet.UNKNOWN_ERROR;
					errCode = MmsLib.ERROR_UNKNOWN;
					break;
				case -1:	// ERROR_NETWORK
					resultCode = ResultListener.ResultCodeSet.UNKNOWN_ERROR;
					errCode = MmsLib.ERROR_NETWORK;
					break;
				case 0x00:	// SUCCESS
					resultCode = ResultListener.ResultCodeSet.SUCCESS;
					errCode = ERROR_SUCCESS;
					break;
				case 0x02:	// 수신자 전화번호에 등록되어진 전화메일이 존재.
					resultCode = ResultListener.ResultCodeSet.REGISTERED_MAIL;
					errCode = ERROR_SUCCESS;
					break;
				case 0x03:	// 수신자 전화번호에 전화메일이 미등록 상태임.
					resultCode = ResultListener.ResultCodeSet.UNREGISTERED_MAIL;
					errCode = ERROR_SUCCESS;
					break;
				case 0x04:	// 서비스 미등록된 전화번호 (발신자)
					resultCode = ResultListener.ResultCodeSet.UNREGISTER_PHONE_NO;
					errCode = ERROR_SUCCESS;
					break;
				case 0x17:	// Phone No 검증 오류
					resultCode = ResultListener.ResultCodeSet.INVALIDATED_PHONE_NO;
					errCode = ERROR_SUCCESS;
					break;
				case 0x18:	// 전화메일 형식 오류
					resultCode = ResultListener.ResultCodeSet.INVALIDATED_MAIL_FORMAT;
					errCode = ERROR_SUCCESS;
					break;
				case 0x19:	// 데이터 형식 오류
					resultCode = ResultListener.ResultCodeSet.INVALIDATED_IMG_TYPE;
					errCode = ERROR_SUCCESS;
					break;
				case 0xF0:	// Server Error
					resultCode = ResultListener.ResultCodeSet.SYSTEM_ERROR;
					errCode = ERROR_SUCCESS;
					break;
				case 0xFF:
					resultCode = ResultListener.ResultCodeSet.UNKNOWN_ERROR;
					errCode = ERROR_SUCCESS;
					break;
				// An unlisted value is an unknown error: a negative one is kept as the errno.
				default:
					resultCode = ResultListener.ResultCodeSet.UNKNOWN_ERROR;
					errCode = result < 0 ? result : ERROR_SUCCESS;
					break;
			}
			
			// Runs on the worker thread, not the caller's; with no listener there is no one to tell.
			if(resultListener != null)
				resultListener.onMmsResult(reqCode, errCode, resultCode);
		}
		
	}

	
	/**
	 * Callback for the asynchronous requests; reqCode is echoed back so the caller can match
	 * answers to requests.
	 */
	public static interface ResultListener
	{
		public static class ResultCodeSet
		{
			public static int SUCCESS			       =0x00;
			public static int REGISTERED_MAIL      =0x02;   // 수신자 전화번호에 등록되어진 전화메일이 존재.
			public static int UNREGISTERED_MAIL    =0x03;   // 수신자 전화번호에 전화메일이 미등록 상태임.
			public static int UNREGISTER_PHONE_NO	 =0x04;   // Phone No 미인증 (발신자 전화번호).
			public static int INVALIDATED_PHONE_NO =0x17;	  // Phone No 검증 오류.
			public static int INVALIDATED_MAIL_FORMAT=0x18;	  // 전화메일 형식 오류.
			public static int INVALIDATED_IMG_TYPE = 0x19;   // MMS Image 포맷체크 오류.
			public static int SYSTEM_ERROR				 = 0xF0;	 // Server Error.
			public static int UNKNOWN_ERROR				 = 0xFF;
		}
		
		void onMmsResult(int reqCode, int errorCode, int resultCode);
	}
	
	
	
	
	// result (+) : app_error  
	// result (-) : errno 
	public static int ERROR_NETWORK = -1; // (errno) 
	public static int ERROR_SUCCESS = 0; 
	public static int ERROR_UNKNOWN = -99;
	
	
	public static final class ImgTypes
	{
		public static int IMG_TYPE_PNG = 0x10001000;
		public static int IMG_TYPE_GIF = 0x20002000;
		public static int IMG_TYPE_JPEG = 0x40004000;
	}
	
	
	private String mPhoneNo = null;
	private byte[] mAppKey = null;
	private ResultListener mResListener = null;
	

	/*  전화번호를 등록하기위하여 전화번호를 전송한다.
	 */
	public static native int register(String phoneNo, byte[] appkey);
	
	
	/*  해당 전화번호의 전화메일 등록 유무를 판별한다.
	 */	
	public static native int checkPhoneMail(String mePhoneNo,  byte[] meAppKey, String otherPhoneNo);
	
	
	/*  회원정보(전화번호 + 전화메일) 등록
	 *  회원 전화번호와 회원 전화메일을 페어링한다.
	 */	
	public static native int regPhoneMail(String mePhoneNo,  byte[] meAppKey, String otherPhoneNo, String otherMailAddr);
	
	
	/*  이미지 MMS 전송.
	 */	
	public static native int sendMms(String mePhoneNo, byte[] meAppKey, String otherPhoneNo, byte[] imgBody, int imgType);
	
	
	
	// Variants used by Deliverer; results are reported through the ResultListener.
	private native int regPhoneV2(String phoneNo, byte[] appkey, int reqCode);
	private native int checkPhoneMailV2(String mePhoneNo,  byte[] meAppKey, int reqCode, String otherPhoneNo);
	private native int regPhoneMailV2(String mePhoneNo, byte[] meAppKey, int reqCode, String otherPhoneNo, String otherMailAddr);
	private native int sendMmsV2(String mePhoneNo, byte[] meAppKey, int reqCode, String otherPhoneNo, byte[] imgBody, int imgType);
	
	
	
	/**
	 * The phone number and key are shared by every request; the listener must be set through
	 * addResultListener before a request is made, or its result goes to no one.
	 */
	public MmsLib(String phone_no, byte[] appKey)
	{
		mPhoneNo = phone_no;
		mAppKey = appKey;
	}
	
	public int check_phoneMail(int reqCode, String recipient)
	{
		// Each request gets its own Deliverer, so several requests can run at once and their
		// callbacks may arrive in any order.
		return new Deliverer(mResListener).compose_check_phoneMail(mPhoneNo, mAppKey, reqCode, recipient);
	}
	
	public int reg_phoneMail(int reqCode, String recipient, String phoneMailAddr)
	{
		return new Deliverer(mResListener).compose_reg_phoneMail(mPhoneNo, mAppKey, reqCode, recipient, phoneMailAddr);
	}

	public int reg_phoneNo(int reqCode)
	{
		return new Deliverer(mResListener).compose_reg_phone(mPhoneNo, mAppKey, reqCode);
	}

	public int send_mms(int reqCode, String recipient, byte[] imgBody, int imgType)
	{
		return new Deliverer(mResListener).compose_send_mms(mPhoneNo, mAppKey, reqCode, recipient, imgBody, imgType);
	}
	
	public void addResultListener(ResultListener listener)
	{
		// Replaces any earlier listener; requests already started keep the listener they were
		// created with.
		this.mResListener = listener;
	}
	
}
