/*
 * Rebuilds addressItemList from every manager entry, keeping only numbers that MMSUtils accepts
 * for MMS, then updates the counter. Each item keeps its manager index i.
 */
package com.priralio.smart002v;

import com.gartatro.android.MMSUtils;

public class MessageMMSAddressListActivity extends MessageAddressListActivity {

	@Override
	public void setAddressItem() {
		int n = mManager.getSize();
		if (addressItemList.size() != 0)
			addressItemList.clear();
		for (int i = 0; i < n; i++) {
			int flagID = mManager.getFlagID(mManager.getContryFlagFileNameKor(i), 48);
			addressItem = new AddressItem(mManager.getID(i), mManager.getName(i), mManager.getPhoneNumber(i), flagID, i);
			if (MMSUtils.isPossibleMMSNations(addressItem.phoneNumber, mManager))
				addressItemList.add(addressItem);
		}
		addCounter();
	}

}
