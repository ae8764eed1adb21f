/*
 * Pairs one phone number string with its type string.
 */
package com.priralio.smart002v;

class AddressViewItem {
	AddressViewItem(String _phoneNumber, String _type) {
		phoneNumber = _phoneNumber;
		type = _type;
	}
	String phoneNumber;
	String type;
}
