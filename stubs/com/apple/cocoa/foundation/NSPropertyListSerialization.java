/*
 * Stand-in for com.apple.cocoa.foundation.NSPropertyListSerialization of Apple's Mac-only
 * Cocoa-Java bridge (no longer shipped, not served by any registry). Property lists (binary,
 * XML, ASCII) are parsed by dd-plist (com.dd.plist.PropertyListParser).
 */
package com.apple.cocoa.foundation;

import com.dd.plist.PropertyListParser;

public class NSPropertyListSerialization {

	private NSPropertyListSerialization() {
	}

	/**
	 * Parses the property list in data. Returns the root object (a dictionary as NSDictionary),
	 * or null on failure with the reason in errorString[0]. The mutability option and the
	 * format array are not used here.
	 */
	public static Object propertyListFromData(NSData data, int mutability, int[] format, String[] errorString) {
		try {
			// format stays unset here; Cocoa stores the detected format in it.
			Object result = NSDictionary.wrap(PropertyListParser.parse(data.bytes()));
			if (result == null && errorString != null && errorString.length > 0) {
				errorString[0] = "empty property list";
			}
			return result;
		} catch (Exception e) {
			if (errorString != null && errorString.length > 0) {
				errorString[0] = e.toString();
			}
			return null;
		}
	}
}
