/*
 * Reports whether a number, or any number in an array, starts with one of two fixed prefixes.
 */
package com.gartatro.android;

import com.priralio.smart002v.PhoneNumberManager;

public class MMSUtils {
	/**
	 * Only the prefix matters here; phoneNumberManager is not used.
	 */
	public static boolean isPossibleMMSNations(String tel, PhoneNumberManager phoneNumberManager){
		return (tel.startsWith("00281") || tel.startsWith("00286"));
	}

	/**
	 * Stops at the first match. An empty array gives false.
	 */
	public static boolean isPossibleMMSNations(String[] tel, PhoneNumberManager phoneNumberManager){
		boolean ret = false;
		for(String s:tel){
			if(isPossibleMMSNations(s,phoneNumberManager)){
				ret = true;
				break;
			}
		}
		return ret;
	}
}
