/*
 * Stand-in for the push SDK's logger used by TagAliasActions (the real SDK can't be had here): each
 * level goes to android.util.Log; the "detail" levels log like their plain ones.
 */
package cn.jpush.android.util;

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

    public static void debugDetail(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warnDetail(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errorDetail(String tag, String msg) {
        Log.e(tag, msg);
    }
}
