package com.priralio.smart002v;

/**
 * Values shared across screens while the app runs.
 */
public class Constant {
	/** Screen size in pixels, stored by the first screen. */
	public static int LCD_WIDTH;
	public static int LCD_HEIGHT;
	/** Enterprise referral code from a link that started the app; null when there is none. */
	public static String EntpriseCode;
}
