/*
 * Holds one country row: its number, its local and English names, its normalized flag file name,
 * and the flag's x and y positions as strings split from one comma-separated value.
 */
package com.priralio.smart002v;

class CountryItem {
	
	String countryNum;
	String countryName;
	String countryEname;
	String flagFilename;
	String flagXPosition;
	String flagYPosition;
	
	
	public CountryItem(String _countryNum, String _countryName, String _countryEname, String _flagFileName, String _flagXPosition, String _flagYPosition){
		this.countryNum = _countryNum;
		this.countryName = _countryName;
		this.countryEname = _countryEname;
		this.flagFilename = _flagFileName;
		this.flagXPosition = _flagXPosition;
		this.flagYPosition = _flagYPosition;		
	}		
}
