package com.priralio.smart002v;

import android.content.Context;

import java.util.ArrayList;

/**
 * The dial codes of the nationCode table in the table's own order, so that for a code shared by
 * several countries the first row, the main country, is found first.
 */
class ContryInfoManager {
	Context context;
	ArrayList<CountryListItem> contryList;

	public ContryInfoManager(Context _context) {
		context = _context;
	}

	public void init() {
		MakeContryList makeContryList = new MakeContryList(context);
		makeContryList.init("select NATION, NATION_NUM, flagfile from nationCode");
		contryList = makeContryList.getList();
	}

	public int getSize() {
		return contryList.size();
	}

	public String getContryNumber(int index) {
		return contryList.get(index).contryNumber;
	}

	/** The name in the current language. */
	public String getContryName(int index) {
		return contryList.get(index).contryName;
	}

	/** The Korean name, as the timezone table names the country. */
	public String getContryHname(int index) {
		return contryList.get(index).contryHname;
	}

	public int getFlagID(int index) {
		return getFlagID(context, contryList.get(index).contryFlagName);
	}

	/** The "_48" drawable of a flag file name; 0 when there is none. */
	static int getFlagID(Context context, String flagName) {
		String fileName = flagName.replace("(", "").replace(")", "").replace("&", "").replace(" ", "_")
				.replace("-", "_").toLowerCase() + "_48";
		return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
	}
}
