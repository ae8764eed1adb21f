/*
 * One map marker: its label, its scaled position, and the indexes into mapFullDataItems of the
 * entries grouped under it.
 */
package com.priralio.smart002v;

import java.util.ArrayList;

class MapItem{
	ArrayList<Integer> rowIndex;
	String countryName;
	String posX;
	String posY;

	public MapItem( String _conName, ArrayList<Integer> _rowIndex, String _posX, String _posY) {
		countryName = _conName;
		rowIndex = _rowIndex;
		posX = _posX;
		posY = _posY;
	}
}
