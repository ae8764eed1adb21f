/*
 * Holds one list row for a contact: an ID string, a name, a copy of its phone numbers (when
 * given), a flag icon ID and a position number.
 */
package com.priralio.smart002v;

class AddressItem {


	AddressItem(String _RowID, String _Name, String []_PhoneNumber, int _FlagFileID, int _rowNumber) {
		rowID = _RowID;
		name = _Name;

		if(_PhoneNumber != null) {
			phoneNumber = _PhoneNumber.clone();
		}
		flagFileID = _FlagFileID;
		
		rowNumber = _rowNumber;
	}
	
	
	String rowID;
	String name;
	
	String []phoneNumber;	//그룹연락처에 따른 번호
	
	int flagFileID;		// 국가플래그 아이콘
	int rowNumber;

}
