/*
 * One contact's map entry built by MapItemManager.setItems: its chosen number and latest call
 * time, flag resource id, label (country or city) and screen-scaled marker coordinates as strings.
 */
package com.priralio.smart002v;

class MapFullDataItem{
	String rowID;
	String name;
	long starttime;
	String countryName;
	String phoneNumber;
	int flagID;
	String posX;
	String posY;
	String hname;
	
	public MapFullDataItem(String _rowID, String _name , String _hname, String _phoneNumber, long _starttime, int _flagID , String _contryName, String _posX, String _posY){
		name = _name;
		phoneNumber = _phoneNumber;
		starttime = _starttime;
		flagID = _flagID;
		countryName = _contryName;
		posX = _posX;
		posY = _posY;
		rowID = _rowID;
		hname = _hname;
	}
}
