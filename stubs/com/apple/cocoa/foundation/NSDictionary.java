/*
 * Stand-in for com.apple.cocoa.foundation.NSDictionary of Apple's Mac-only Cocoa-Java bridge
 * (no longer shipped, not served by any registry); wraps a dictionary parsed by dd-plist.
 */
package com.apple.cocoa.foundation;

import java.util.Enumeration;
import java.util.Vector;

import com.dd.plist.NSObject;

public class NSDictionary {

	private com.dd.plist.NSDictionary dict;

	NSDictionary(com.dd.plist.NSDictionary dict) {
		this.dict = dict;
	}

	/** the keys (Strings) */
	public Enumeration keyEnumerator() {
		return new Vector(dict.keySet()).elements();
	}

	/**
	 * the value: a nested dictionary as NSDictionary, other values as plain Java objects
	 * (String, Number, Boolean, ...), null if the key is missing
	 */
	public Object objectForKey(Object key) {
		return wrap(dict.objectForKey(key.toString()));
	}

	static Object wrap(NSObject obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof com.dd.plist.NSDictionary) {
			return new NSDictionary((com.dd.plist.NSDictionary) obj);
		}
		return obj.toJavaObject();
	}
}
