/*
 * One message table row as read by MessageListActivity. TEXT, IMAGE and SAVE are the values stored
 * in its type column.
 */
package com.priralio.smart002v;

public class MessageRow {
	public static final int TEXT = 0;
	public static final int IMAGE = 1;
	public static final int SAVE = 2;

	int id;
	int type;
	String mergedNumber;
	long time;
	String content;
	int imageType;
	byte[] imageThumb;

	MessageRow(int id, int type, String mergedNumber, long time, String content, int imageType, byte[] thumb) {
		this.id = id;
		this.type = type;
		this.mergedNumber = mergedNumber;
		this.time = time;
		this.content = content;
		this.imageType = imageType;
		this.imageThumb = thumb;
	}

	/**
	 * Shows raw numbers rather than names: "A\nB\nC" gives "A (+2)", and a single number gives
	 * itself.
	 */
	public String getDelegateName() {
		String name;

		if (mergedNumber.contains("\n")) {
			String[] tokens = mergedNumber.split("\n");

			name = String.format("%s (+%d)", tokens[0], tokens.length - 1);
		} else {
			name = mergedNumber;
		}
		return name;
	}
}
