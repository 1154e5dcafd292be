/*
 * Stand-in for the push server (it can't be reached here). It takes the commands the push service
 * sends, keeps them in the order they came, and answers each with a result code: 0 when the command
 * names an app and carries a JSON object, GENERAL_ERROR when it doesn't.
 */
package cn.jpush.protocol;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class PushServer {

    private static final List<PushCommand> received = new ArrayList<>();

    private PushServer() {
    }

    /** Takes a command and gives the server's answer as JSON. */
    public static synchronized String answer(PushCommand command) {
        received.add(command);
        int code = 0;
        try {
            new JSONObject(command.content);
        } catch (JSONException | NullPointerException e) {
            code = JPushInterface.ErrorCode.GENERAL_ERROR;
        }
        if (command.appKey == null || command.appKey.isEmpty()) {
            code = JPushInterface.ErrorCode.GENERAL_ERROR;
        }
        try {
            // TagAliasActions reads the code under a name from its string table; the table is hidden
            // in this build and the name is empty, so the answer puts the code under the empty name.
            return new JSONObject().put("", code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The commands taken so far, oldest first. */
    public static synchronized List<PushCommand> received() {
        return new ArrayList<>(received);
    }
}
