/*
 * Stand-in for the push service's sender (the SDK's link to the push server can't be had here). send
 * hands the command to the PushServer stand-in, which answers at once, and gives the answer back to
 * TagAliasActions as the answer to that command's request.
 */
package cn.jpush.android.control;

import android.content.Context;

import cn.jpush.android.AppUtil;
import cn.jpush.protocol.PushCommand;
import cn.jpush.protocol.PushServer;

public final class MessageSender {

    private final Context context;

    private MessageSender(Context context) {
        this.context = context;
    }

    public static MessageSender getInstance(Context context) {
        // answers are addressed to the app: the service side knows its package as the SDK does
        if (AppUtil.packageName == null) {
            AppUtil.packageName = context.getPackageName();
        }
        return new MessageSender(context);
    }

    /** The stand-in server answers at once, so the wait limit (timeout, ms) is never reached. */
    public void send(PushCommand command, int timeout) {
        String answer = PushServer.answer(command);
        TagAliasActions.sendActionBroadcast(context, answer, actionType(command.command), command.rid);
    }

    // Command numbers as TagAliasActions builds them: 10 tags and alias (0), 28 tags (1), 29 alias (2).
    private static int actionType(int command) {
        return command == 28 ? 1 : command == 29 ? 2 : 0;
    }
}
