/*
 * Stand-in for the Umeng analytics SDK's log class, which no registry serves: d() hands the
 * message on to android.util.Log.
 */
package com.umeng.common;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
