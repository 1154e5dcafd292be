/*
 * Stand-in for the push SDK's logger used by HttpFetcher (the real SDK can't be had here): each level
 * goes to android.util.Log.
 */
package cn.jpush.android.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
