/*
 * Stand-in for com.apple.cocoa.foundation.NSAutoreleasePool of Apple's Mac-only Cocoa-Java bridge
 * (no longer shipped, not served by any registry). Java objects need no autorelease pool, so push
 * only hands out a handle and pop does nothing.
 */
package com.apple.cocoa.foundation;

public class NSAutoreleasePool {

	private static int handles = 0;

	private NSAutoreleasePool() {
	}

	public static synchronized int push() {
		return ++handles;
	}

	/**
	 * Unlike Cocoa, which releases the pool's autoreleased objects here, this stub does nothing.
	 */
	public static void pop(int handle) {
	}
}
