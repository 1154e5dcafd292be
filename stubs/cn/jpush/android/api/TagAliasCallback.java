/*
 * Stand-in for the push SDK's tag/alias callback (the real SDK can't be had here): the app gets the
 * result code of a tag/alias request with the alias and tags it asked for.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
