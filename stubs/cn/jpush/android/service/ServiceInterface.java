/*
 * Stand-in for the app's side of the push service (the SDK's service can't be had here). The service
 * counts as stopped until JPushInterface.init has made a registration id. The SDK's service hands a
 * request on to TagAliasActions.handleAction in a Bundle whose names are hidden in this build (all
 * empty, so they could not keep the values apart): sendTagAlias therefore hands the request no further
 * than the log, and handleAction is called directly with such a Bundle.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasRequest;

import java.util.Set;

public final class ServiceInterface {

    private ServiceInterface() {
    }

    public static boolean isStopped(Context context) {
        return JPushInterface.getRegistrationID(context) == null;
    }

    public static void sendTagAlias(Context context, String alias, Set<String> tags, long rid,
                                    TagAliasRequest request) {
        Log.i("ServiceInterface", "tag/alias request " + rid + ": alias=" + alias + ", tags=" + tags);
    }
}
