/*
 * Saves an explicit app language choice, "en" or "ko", in the "localization" preferences and
 * applies it to the default locale and to the given context's resources. getCurLanguage returns
 * the stored code only after a choice has been saved, and an empty string before that.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class LocalizeUtil
{
	/**
	 * The single instance is created lazily on the first getInstance call; the constructor ignores
	 * its context argument.
	 */
	static LocalizeUtil instance;
	
	private LocalizeUtil(Context ctx){

	};
	
    public static LocalizeUtil getInstance(Context ctx)
    {
        if (instance == null) {
        	instance = new LocalizeUtil(ctx);
        }
        return instance;
    }
	
	public String getCurLanguage(Context ctx)
	{
		String ret = "";
		SharedPreferences pref = ctx.getSharedPreferences("localization", Context.MODE_PRIVATE);
		String setting = pref.getString("setting", "no");
		// The "setting" flag defaults to "no" and becomes "ok" only after setLanguage has accepted
		// a language.
		if ( "ok".equals(setting) )
		{
			ret = pref.getString("language", "");
		}
		return ret;
	}

	public void setLanguage(Context ctx, String language)
	{
		
		SharedPreferences pref = ctx.getSharedPreferences("localization", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		Locale locale = null;
		// Only "en" and "ko" are recognized; any other value changes neither the setting nor the
		// locale.
		if ( language.equalsIgnoreCase("en") )
		{
			locale = new Locale("en");
			editor.putString("language", "en");
		}
		else if ( language.equalsIgnoreCase("ko") )
		{
			locale = new Locale("ko");
			editor.putString("language", "ko");
		}
		else
		{
			return;
		}
		editor.putString("setting", "ok");

		// commit writes synchronously, so a getCurLanguage call right after this one already sees
		// the new language.
		editor.commit();
		
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// After updateConfiguration, later resource lookups through this context's resources use
		// the chosen locale.
		ctx.getResources().updateConfiguration(config, null);
	}
	
}
