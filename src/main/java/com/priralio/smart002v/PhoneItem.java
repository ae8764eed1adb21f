/*
 * Holds one contact: an ID, a name, a list of phone numbers and the integer userContryCode, all
 * set only by the constructor.
 */
package com.priralio.smart002v;

import java.util.ArrayList;

class PhoneItem {

	String userID;
	String userName;
	ArrayList<String> userPhoneNumber;
	int userContryCode;

	public PhoneItem(String _userID, String _userName, ArrayList<String> _userPhoneNumber, int _userContryCode) {
		super();
		this.userID = _userID;
		this.userName = _userName;
		this.userPhoneNumber = _userPhoneNumber;
		this.userContryCode = _userContryCode;
	}
}
