/*
 * Builds the screen from the launching intent: the contact's name and country flag from
 * PhoneNumberManager fill the header, a formatted date line is shown only for the single-day view,
 * and a PersonalCalllogManagerAdapter loaded with type, date, number and diffHour fills the list.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * One number's call history: the day it was opened from (type 0, shifted by diffHour) or all
 * dates (type 1), under the contact's name and the flag of the number's country.
 */
public class CallLogViewer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllogviewer_hd);

		Intent intent = getIntent();
		String phoneNumber = intent.getStringExtra("phonenumber");
		// Only the yyyyMMdd part is kept; a missing or shorter date extra throws here.
		String date = intent.getStringExtra("date").substring(0, 8);
		// Without the extra, type defaults to 1, the all-dates view.
		int type = intent.getIntExtra("type", 1);
		int diffHour = intent.getIntExtra("diffHour", 0);

		PhoneNumberManager manager = new PhoneNumberManager(this);
		((TextView) findViewById(R.id.tvcalllogfriendnameviewer)).setText(manager.findName(phoneNumber));
		findViewById(R.id.ivcalllogflagviewer).setBackgroundResource(manager.findFlagIdByPhonenumber(phoneNumber));
		// Month and day go through parseInt to drop leading zeros, so digits 0305 show as 3.5
		// after the year.
		if (type == 0) {
			((TextView) findViewById(R.id.tvcalllogdate)).setText(date.substring(0, 4) + "."
					+ Integer.parseInt(date.substring(4, 6)) + "." + Integer.parseInt(date.substring(6, 8)));
		} else {
			// In the all-dates view the whole date header is hidden rather than left empty.
			findViewById(R.id.llcalllogalldate).setVisibility(View.GONE);
		}

		PersonalCalllogManagerAdapter adapter = new PersonalCalllogManagerAdapter(this, R.layout.calllogviewerrow);
		adapter.setCallLogItems(type, date, phoneNumber, diffHour);
		((ListView) findViewById(R.id.lvcalllogadviewphonelist)).setAdapter(adapter);
	}
}
