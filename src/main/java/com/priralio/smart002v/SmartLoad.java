/*
 * Builds, shows and returns a centered, title-less progress dialog that cannot be cancelled, so
 * the caller must dismiss it. show uses the progressimagemain layout and showMSG uses
 * progressimage.
 */
package com.priralio.smart002v;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

public class SmartLoad
{
	
	static Dialog show(Context context)
	{
		
		Dialog progressDialog = new Dialog(context);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setCancelable(false);
		// The no-title feature must be requested before setContentView, as Android requires.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progressimagemain);
		progressDialog.show();
		
		return progressDialog;
	}
	
	static Dialog showMSG(Context context)
	{
		
		Dialog progressDialog = new Dialog(context);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setCancelable(false);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progressimage);
		progressDialog.show();
		
		return progressDialog;
	}
	
}
