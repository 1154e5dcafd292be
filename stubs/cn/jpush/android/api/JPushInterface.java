/*
 * Stand-in for the push SDK's entry point (the real SDK and its push service can't be had here).
 * init makes a registration id for this install and keeps it in the app's preferences, so that
 * getRegistrationID answers the same id across starts; before init it answers null.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static class ErrorCode {
        public static final int GENERAL_ERROR = 6001;
        public static final int EMPTY_INPUT = 6002;
        public static final int TOO_FREQUENT = 6003;
        public static final int INVALID_TIME = 6004;
        public static final int ACTION_IN_PROGRESS = 6005;
        public static final int TAG_ACTION_REJECTED = 6006;
        public static final int ALIAS_ACTION_REJECTED = 6007;
        public static final int SERVICE_STOPPED = 6008;
        public static final int PAYLOAD_TOO_LONG = 6009;
    }

    /** The stand-in has no debug output to switch. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("registration_id", null) == null) {
            sp.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }
}
