/*
 * Stand-in for the mobile ads SDK, which no registry here serves: only the members the list
 * screens call. No ad service is reached.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
