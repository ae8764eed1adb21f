/*
 * Activity that only shows the sendmsg layout and has no state or handlers of its own.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.os.Bundle;

public class SendMsg extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sendmsg);

	}

}
