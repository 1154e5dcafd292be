/*
 * Stand-in for the push SDK's record of tag and alias actions waiting for the push server's answer
 * (the real SDK can't be had here). Actions are kept by request id until their answer comes; at most
 * 10 of one kind (1 tags, 2 alias) wait at once.
 */
package cn.jpush.android.control;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PendingActionManager {

    private static final int MAX_PENDING = 10;
    private static final PendingActionManager instance = new PendingActionManager();

    private final Map<Long, Integer> pending = new ConcurrentHashMap<>();

    private PendingActionManager() {
    }

    public static PendingActionManager getInstance() {
        return instance;
    }

    public boolean isInProgress(Context context, int action, long rid) {
        Integer waiting = pending.get(rid);
        return waiting != null && waiting == action;
    }

    public boolean canAdd(int action) {
        int count = 0;
        for (int waiting : pending.values()) {
            if (waiting == action) {
                count++;
            }
        }
        return count < MAX_PENDING;
    }

    public void addAction(int action, int aType, long rid, ArrayList<String> tags, String alias) {
        pending.put(rid, action);
    }

    /** The answer for a request has come: it waits no more, and its result goes out as tagAliasIntent. */
    public Intent onResponse(Context context, long rid, int code, JSONObject response, Intent tagAliasIntent) {
        pending.remove(rid);
        return tagAliasIntent;
    }
}
