/*
 * Stand-in for the push SDK's tag/alias request (the real SDK can't be had here): what the app asked
 * for, its callback, and its action type (0 tags and alias, 1 tags, 2 alias).
 */
package cn.jpush.android.api;

import java.util.Set;

public class TagAliasRequest {

    public final String alias;
    public final Set<String> tags;
    public final TagAliasCallback callback;
    public final int actionType;

    public TagAliasRequest(int sequence, String alias, long time, int actionType, int rateLimitRes) {
        this(alias, null, null, time, actionType, rateLimitRes);
    }

    public TagAliasRequest(int sequence, Set<String> tags, long time, int actionType, int rateLimitRes) {
        this(null, tags, null, time, actionType, rateLimitRes);
    }

    public TagAliasRequest(String alias, Set<String> tags, TagAliasCallback callback, long time,
                           int actionType, int rateLimitRes) {
        this.alias = alias;
        this.tags = tags;
        this.callback = callback;
        this.actionType = actionType;
    }
}
