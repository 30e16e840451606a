/*
 * Declares an empty helper class in the bridge package, without members.
 */
package com.welrenia.txwgen2.webv;

public class NativeHelper {
	
}
