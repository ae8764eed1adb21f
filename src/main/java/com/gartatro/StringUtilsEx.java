package com.gartatro;

import org.apache.commons.lang.StringUtils;

import java.util.List;

public class StringUtilsEx {

	/**
	 * Joins the items with the separator between them; an empty list gives "".
	 */
	public static String mergeFromList(List<String> list, String separator) {
		return StringUtils.join(list, separator);
	}
}
