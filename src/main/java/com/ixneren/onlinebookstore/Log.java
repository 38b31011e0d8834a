/*
 * Static wrapper over android.util.Log whose logging methods all do nothing once init(false) has
 * cleared the shared debug flag; out prints to standard output instead of logcat.
 */
package com.ixneren.onlinebookstore;

/**
 * 日志工具类
 * 
 */
public class Log {
	/**
	 * Starts as true, so logging stays on until init(false) is called.
	 */
	private static boolean mDebug = true;

	public static void init(boolean debug) {
		mDebug = debug;
	}

	/**
	 * 输出到标准输出的日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void out(String tag, String msg) {
		if (mDebug) {
			// Tag and message are wrapped with nine asterisks each: tag Net and message ok print
			// *********Net*********ok.
			System.out.println("*********" + tag + "*********" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (mDebug)
			android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable e) {
		if (mDebug)
			android.util.Log.e(tag, msg, e);
	}

	public static void w(String tag, String msg) {
		if (mDebug)
			android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable e) {
		if (mDebug)
			android.util.Log.w(tag, msg, e);
	}

	public static void d(String tag, String msg) {
		if (mDebug)
			android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable e) {
		if (mDebug)
			android.util.Log.d(tag, msg, e);
	}

	public static void v(String tag, String msg) {
		if (mDebug)
			android.util.Log.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable e) {
		if (mDebug)
			android.util.Log.v(tag, msg, e);
	}

	public static void i(String tag, String msg) {
		if (mDebug)
			android.util.Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable e) {
		if (mDebug)
			android.util.Log.i(tag, msg, e);
	}
}
