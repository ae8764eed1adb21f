package com.priralio.smart002v.calllist;

/**
 * One number of one contact, in 002 form, with the contact's id and name; used to put names on
 * history rows.
 */
public class PhonenumberList {
	String contactID;
	String name;
	String phoneNumber;

	public PhonenumberList(String _contactID, String _name, String _phoneNumber) {
		contactID = _contactID;
		name = _name;
		phoneNumber = _phoneNumber;
	}

	public String getContactID() {
		return contactID;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
