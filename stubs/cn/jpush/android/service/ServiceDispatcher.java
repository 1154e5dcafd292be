/*
 * Stand-in for the push SDK's dispatcher of tag/alias results (the real SDK can't be had here). It
 * keeps each request by its id until its result is known and hands an error to the request's callback.
 */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.api.TagAliasRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceDispatcher {

    private static final ServiceDispatcher instance = new ServiceDispatcher();

    private final Map<Long, TagAliasRequest> requests = new ConcurrentHashMap<>();

    private ServiceDispatcher() {
    }

    public static ServiceDispatcher getInstance() {
        return instance;
    }

    public void addRequest(Context context, long rid, TagAliasRequest request) {
        requests.put(rid, request);
    }

    public void notifyError(Context context, int code, long rid, TagAliasRequest request) {
        requests.remove(rid);
        if (request != null && request.callback != null) {
            request.callback.gotResult(code, request.alias, request.tags);
        }
    }

    // Nothing to set up here: callbacks are called directly on the thread that has the result.
    public void prepare(Context context) {
    }
}
