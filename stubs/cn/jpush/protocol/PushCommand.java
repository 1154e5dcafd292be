/*
 * Stand-in for the push SDK's protocol command (the real SDK can't be had here): a command number
 * with its version, the request id, the app key and the request as JSON.
 */
package cn.jpush.protocol;

public class PushCommand {

    public final int version;
    public final int command;
    public final long rid;
    public final String appKey;
    public final String content;

    public PushCommand(int version, int command, long rid, String appKey, String content) {
        this.version = version;
        this.command = command;
        this.rid = rid;
        this.appKey = appKey;
        this.content = content;
    }

    @Override
    public String toString() {
        return "PushCommand{version=" + version + ", command=" + command + ", rid=" + rid
                + ", appKey=" + appKey + ", content=" + content + "}";
    }
}
