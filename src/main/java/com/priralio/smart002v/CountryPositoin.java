/*
 * Pairs a normalized flag file name with its comma-separated position text.
 */
package com.priralio.smart002v;

class CountryPositoin {
	String flagFilename;
	String flagPosition;
	
	public CountryPositoin(String _flagFilename, String _flagPosition){
		this.flagFilename = _flagFilename;
		this.flagPosition = _flagPosition;		
	}
}
