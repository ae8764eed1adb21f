/*
 * Finds the text of the first element with a given tag name in an XML document, read either from a
 * URL stream or from an in-memory string, with an XmlPullParser. Both overloads run the same event
 * loop. They return an empty string when the tag is absent and also when setup, reading or parsing
 * fails, so callers cannot tell these cases apart.
 */
package com.gartatro;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {

	public static String getValue(URL url, String key) {
		InputStream in = null;
		try {
			XmlPullParser xpp = null;
			try {
				xpp = XmlPullParserFactory.newInstance().newPullParser();
				in = url.openStream();
				// A null encoding lets the parser detect it from the document itself.
				xpp.setInput(in, null);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}

			int eventType;
			try {
				eventType = xpp.getEventType();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return "";
			}
			// mode becomes key on a matching start tag and becomes null at any end tag. The first TEXT
			// event before such an end tag is returned, including a nested child's text or whitespace.
			String mode = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;

				case XmlPullParser.START_TAG: // start key
					String name = xpp.getName();
					if (name.equals(key)) {
						mode = key;
					}
					break;

				case XmlPullParser.TEXT: // text context
					if (mode != null && mode.equals(key)) {
						return xpp.getText();
					}
					break;

				case XmlPullParser.END_TAG: // end key
					mode = null;
					break;

				}
				try {
					eventType = xpp.next();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return "";
				} catch (IOException e) {
					e.printStackTrace();
					return "";
				}
			}

			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static String getValue(String xml, String key) {
		XmlPullParser xpp = null;
		try {
			xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "";
		}

		int eventType;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return "";
		}
		String mode = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;

			case XmlPullParser.START_TAG: // start key
				String name = xpp.getName();
				if (name.equals(key)) {
					mode = key;
				}
				break;

			case XmlPullParser.TEXT: // text context
				if (mode != null && mode.equals(key)) {
					return xpp.getText();
				}
				break;

			case XmlPullParser.END_TAG: // end key
				mode = null;
				break;

			}
			try {
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}

		return "";
	}
}
