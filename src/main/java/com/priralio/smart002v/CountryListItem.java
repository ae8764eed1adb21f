/*
 * Plain holder for one country's name, number and flag name, with an optional second name.
 */
package com.priralio.smart002v;

class CountryListItem {
	String contryName;
	String contryHname;
	String contryNumber;
	String contryFlagName;
	
	public CountryListItem(String _contryName, String _contryHname, String _contryNumber, String _contryFlagName){
		this.contryName = _contryName;
		this.contryNumber = _contryNumber;
		this.contryFlagName = _contryFlagName;
		this.contryHname = _contryHname;		
	}	
	/**
	 * This constructor leaves contryHname null, so readers must allow for it.
	 */
	public CountryListItem(String _contryName, String _contryNumber, String _contryFlagName){
		this.contryName = _contryName;
		this.contryNumber = _contryNumber;
		this.contryFlagName = _contryFlagName;		
	}	
}
