/*
 * Turns tag and alias operations into PushCommand messages and reports outcomes back to the app as
 * broadcast Intents. setAlias, setTags and setTagAliasWithCallback wrap input in a TagAliasRequest
 * under a fresh rid and pass it to ServiceInterface. handleAction takes one operation described by
 * a Bundle, applies a shared limit of 10 calls per 10 seconds, refuses a rid already in progress,
 * and picks a builder by action (0 combined, 1 tags, 2 alias). Builders validate, deduplicate and
 * size-check input, broadcasting their own error code and returning null on rejection; built tag
 * and alias commands are recorded with PendingActionManager and sent through MessageSender, while
 * server replies return through sendActionBroadcast. Log texts, JSON keys, Intent actions and
 * extra names are read from a string table that the static initializer fills during class
 * initialization, before any method can use it.
 */
package cn.jpush.android.control;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.protocol.PushCommand;
import cn.jpush.android.AppUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.TagAliasRequest;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.TagAliasValidator;
import cn.jpush.android.service.ServiceDispatcher;
import cn.jpush.android.service.ServiceInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the string table and the rate-limit queue are shared by all
 * callers in the process.
 */
public final class TagAliasActions {
    /**
     * Table of 62 strings read by fixed index throughout the class; it is assigned only once all
     * 62 slots have been produced.
     */
    private static final String[] strings;

    static {
        // Slots 0 to 61 are filled strictly in order, one slot per pass of the outer loop.
        String[] decoded = new String[62];
        // Starting at -1 sends the first pass into the default branch of the switch below, which
        // writes slot 0.
        int index = -1;
        String str = "";
        outer:
        while (true) {
            // Each pass copies the current string into a char array and rewrites that array in
            // place.
            char[] chars = str.toCharArray();
            int length = chars.length;
            int position = 0;
            // A one-character string starts directly in the XOR step; a longer one first goes
            // through the bounds check in the else branch.
            boolean finished = length == 1;
            while (true) {
                if (finished) {
                    int keyIndex = position;
                    do {
                        char c = chars[position];
                        char key;
                        // The key is chosen by the character's position modulo 5, so positions 0,
                        // 5, 10 share one key, positions 1, 6, 11 the next, and so on through five
                        // values.
                        switch (keyIndex % 5) {
                            case 0:
                                key = (char) 15;
                                break;
                            case 1:
                                key = (char) 126;
                                break;
                            case 2:
                                key = (char) 28;
                                break;
                            case 3:
                                key = (char) 69;
                                break;
                            default:
                                key = '.';
                                break;
                        }
                        chars[position] = (char) (c ^ key);
                        keyIndex++;
                        // For a non-empty array only one character is rewritten per visit; control
                        // goes back to the else branch, which advances position and re-checks it
                        // against length.
                        if (length != 0) {
                            break;
                        }
                        position = length;
                    } while (true);
                    position = keyIndex;
                    finished = false;
                } else {
                    // Leaves the inner loop once every character position has been visited.
                    if (length <= position)
                        break;
                    finished = true;
                }
            }

            // Interned so that equal table entries share one instance.
            String value = new String(chars).intern();
            // The default branch writes slot 0 and case k writes slot k + 1, so the n-th pass
            // (counting from 0) fills slot n.
            switch (index) {
                case 0:
                    decoded[1] = value;
                    index = 1;
                    str = "";
                    break;
                case 1:
                    decoded[2] = value;
                    index = 2;
                    str = "";
                    break;
                case 2:
                    decoded[3] = value;
                    index = 3;
                    str = "";
                    break;
                case 3:
                    decoded[4] = value;
                    index = 4;
                    str = "";
                    break;
                case 4:
                    decoded[5] = value;
                    index = 5;
                    str = "";
                    break;
                case 5:
                    decoded[6] = value;
                    index = 6;
                    str = "";
                    break;
                case 6:
                    decoded[7] = value;
                    index = 7;
                    str = "";
                    break;
                case 7:
                    decoded[8] = value;
                    index = 8;
                    str = "";
                    break;
                case 8:
                    decoded[9] = value;
                    index = 9;
                    str = "";
                    break;
                case 9:
                    decoded[10] = value;
                    index = 10;
                    str = "";
                    break;
                case 10:
                    decoded[11] = value;
                    index = 11;
                    str = "";
                    break;
                case 11:
                    decoded[12] = value;
                    index = 12;
                    str = "";
                    break;
                case 12:
                    decoded[13] = value;
                    index = 13;
                    str = "";
                    break;
                case 13:
                    decoded[14] = value;
                    index = 14;
                    str = "";
                    break;
                case 14:
                    decoded[15] = value;
                    index = 15;
                    str = "";
                    break;
                case 15:
                    decoded[16] = value;
                    index = 16;
                    str = "";
                    break;
                case 16:
                    decoded[17] = value;
                    index = 17;
                    str = "";
                    break;
                case 17:
                    decoded[18] = value;
                    index = 18;
                    str = "";
                    break;
                case 18:
                    decoded[19] = value;
                    index = 19;
                    str = "";
                    break;
                case 19:
                    decoded[20] = value;
                    index = 20;
                    str = "";
                    break;
                case 20:
                    decoded[21] = value;
                    index = 21;
                    str = "";
                    break;
                case 21:
                    decoded[22] = value;
                    index = 22;
                    str = "";
                    break;
                case 22:
                    decoded[23] = value;
                    index = 23;
                    str = "";
                    break;
                case 23:
                    decoded[24] = value;
                    index = 24;
                    str = "";
                    break;
                case 24:
                    decoded[25] = value;
                    index = 25;
                    str = "";
                    break;
                case 25:
                    decoded[26] = value;
                    index = 26;
                    str = "";
                    break;
                case 26:
                    decoded[27] = value;
                    index = 27;
                    str = "";
                    break;
                case 27:
                    decoded[28] = value;
                    index = 28;
                    str = "";
                    break;
                case 28:
                    decoded[29] = value;
                    index = 29;
                    str = "";
                    break;
                case 29:
                    decoded[30] = value;
                    index = 30;
                    str = "";
                    break;
                case 30:
                    decoded[31] = value;
                    index = 31;
                    str = "";
                    break;
                case 31:
                    decoded[32] = value;
                    index = 32;
                    str = "";
                    break;
                case 32:
                    decoded[33] = value;
                    index = 33;
                    str = "";
                    break;
                case 33:
                    decoded[34] = value;
                    index = 34;
                    str = "";
                    break;
                case 34:
                    decoded[35] = value;
                    index = 35;
                    str = "";
                    break;
                case 35:
                    decoded[36] = value;
                    index = 36;
                    str = "";
                    break;
                case 36:
                    decoded[37] = value;
                    index = 37;
                    str = "";
                    break;
                case 37:
                    decoded[38] = value;
                    index = 38;
                    str = "";
                    break;
                case 38:
                    decoded[39] = value;
                    index = 39;
                    str = "";
                    break;
                case 39:
                    decoded[40] = value;
                    index = 40;
                    str = "";
                    break;
                case 40:
                    decoded[41] = value;
                    index = 41;
                    str = "";
                    break;
                case 41:
                    decoded[42] = value;
                    index = 42;
                    str = "";
                    break;
                case 42:
                    decoded[43] = value;
                    index = 43;
                    str = "";
                    break;
                case 43:
                    decoded[44] = value;
                    index = 44;
                    str = "";
                    break;
                case 44:
                    decoded[45] = value;
                    index = 45;
                    str = "";
                    break;
                case 45:
                    decoded[46] = value;
                    index = 46;
                    str = "";
                    break;
                case 46:
                    decoded[47] = value;
                    index = 47;
                    str = "";
                    break;
                case 47:
                    decoded[48] = value;
                    index = 48;
                    str = "";
                    break;
                case 48:
                    decoded[49] = value;
                    index = 49;
                    str = "";
                    break;
                case 49:
                    decoded[50] = value;
                    index = 50;
                    str = "";
                    break;
                case 50:
                    decoded[51] = value;
                    index = 51;
                    str = "";
                    break;
                case 51:
                    decoded[52] = value;
                    index = 52;
                    str = "";
                    break;
                case 52:
                    decoded[53] = value;
                    index = 53;
                    str = "";
                    break;
                case 53:
                    decoded[54] = value;
                    index = 54;
                    str = "";
                    break;
                case 54:
                    decoded[55] = value;
                    index = 55;
                    str = "";
                    break;
                case 55:
                    decoded[56] = value;
                    index = 56;
                    str = "";
                    break;
                case 56:
                    decoded[57] = value;
                    index = 57;
                    str = "";
                    break;
                case 57:
                    decoded[58] = value;
                    index = 58;
                    str = "";
                    break;
                case 58:
                    decoded[59] = value;
                    index = 59;
                    str = "";
                    break;
                case 59:
                    decoded[60] = value;
                    index = 60;
                    str = "";
                    break;
                // The final pass fills slot 61, publishes the whole table and creates the
                // rate-limit queue, then leaves the loop; checkRateLimit depends on this queue,
                // which has no other initializer.
                case 60:
                    decoded[61] = value;
                    strings = decoded;
                    recentCallTimes = new ConcurrentLinkedQueue<>();
                    break outer;
                default:
                    decoded[0] = value;
                    index = 0;
                    str = "";
                    break;
            }
        }
    }

    // 最近调用时间队列
    private static ConcurrentLinkedQueue<Long> recentCallTimes;

    /**
     * 检查是否超过调用频率限制。
     *
     * @return 0: 未超限制, 1: 10 秒内已调用 10 次, 2: 与最早记录的时间差为负
     */
    private static int checkRateLimit(long currentTime) {
        // Keeps up to 10 timestamps of accepted calls, oldest at the head, and tests the window
        // only once 10 are stored. With the oldest at 1000 ms, a call at 9000 ms (difference 8000)
        // returns 1 and is not recorded, while a call at 12000 ms (difference 11000) drops the
        // oldest and is stored, keeping the count at 10.
        if (recentCallTimes.size() >= 10) {

            long earliestCallTime = recentCallTimes.element();
            long timeDiff = currentTime - earliestCallTime;
            // A clock that moved backwards leaves the oldest entry in the future; the whole
            // history is dropped and this call is rejected without being recorded, so the next
            // call starts a fresh window.
            if (timeDiff < 0) {
                // 清空记录，重新计算
                recentCallTimes.clear();
                return 2;
            }
            if (timeDiff <= 10 * 1000L) { // 10 秒内已调用 10 次
                return 1;
            }
            // Polling in a loop brings the queue down to 9 entries even if more than 10 are
            // present, so the offer below leaves 10.
            while (recentCallTimes.size() >= 10) {
                recentCallTimes.poll();
            }
        }

        // A call that reaches here counts toward the limit even if handleAction later refuses it
        // as in progress or a builder rejects its input.
        recentCallTimes.offer(currentTime);
        return 0;
    }

    /**
     * Send Action to handler
     */
    protected static long sendActionBroadcast(Context context, String response, int actionType, long rid) {
        // Handles a server reply: the response is parsed as JSON and its result code read, falling
        // back to GENERAL_ERROR when the key is missing. For action 0 the rid comes from the reply
        // itself; for other actions the caller's rid is kept. Returns that rid, or -1 when parsing
        // or any later step throws, in which case nothing is broadcast.
        Logger.debug(strings[1], strings[58]);
        long outRid;
        try {
            JSONObject resObj = new JSONObject(response);

            int code = resObj.optInt(strings[57], JPushInterface.ErrorCode.GENERAL_ERROR);
            if (actionType == 0) {
                outRid = resObj.optLong(strings[59]);
            } else {
                outRid = rid;
            }

            // Uses the same action names and extras as sendResultBroadcast, so receivers see
            // server replies and local rejections in one shape; here, though, the category is
            // AppUtil.packageName and an action 0 Intent gets no target package.
            Intent tagAliasIntent = new Intent();
            tagAliasIntent.addCategory(AppUtil.packageName);
            tagAliasIntent.putExtra(strings[23], actionType);

            if (actionType == 0) {
                tagAliasIntent.setAction(strings[50]);
            } else {
                tagAliasIntent.setAction(strings[51]);
                tagAliasIntent.setPackage(context.getPackageName());
                // Extra value 1 marks a tag result; any other non-zero action is sent as 2.
                if (actionType == 1) {
                    tagAliasIntent.putExtra(strings[53], 1);
                } else {
                    tagAliasIntent.putExtra(strings[53], 2);
                }
            }
            tagAliasIntent.putExtra(strings[49], code);
            tagAliasIntent.putExtra(strings[54], outRid);

            // PendingActionManager receives the raw reply and returns the Intent to broadcast, or
            // null, in which case nothing is sent here.
            Intent broadcastResult = PendingActionManager.getInstance().onResponse(context, outRid, code, resObj,
                    tagAliasIntent);
            if (broadcastResult != null) {
                context.sendBroadcast(broadcastResult);
            }
            return outRid;
        } catch (Throwable e) {
            Logger.warn(strings[1], new StringBuilder(strings[56]).append(response).toString());
            return -1;
        }
    }

    /**
     * Build request alias
     */
    protected static PushCommand buildAliasRequest(Context context, String alias, long rid, int aType) {
        // Builds the alias command for operation types 2, 3 and 5; only type 2 carries an alias,
        // the others send just the operation name from buildRequestJson. Failures inside the
        // type-2 branch broadcast their own code and return early, while an unsupported type or a
        // thrown exception falls through to the single GENERAL_ERROR broadcast at the end.
        boolean isValidType = false;
        // 检查 action type 是否合法
        if (aType == 2 || aType == 3 || aType == 5) {
            isValidType = true;
        }

        if (!isValidType) {
            Logger.error(strings[1], strings[46]);
        } else {
            try {
                JSONObject jsonObject = buildRequestJson(aType);

                // 类型 2 时添加 alias
                if (aType == 2) {
                    // TextUtils.isEmpty covers both null and "", so a missing alias is reported as
                    // EMPTY_INPUT before the validator sees it.
                    if (TextUtils.isEmpty(alias)) {
                        Logger.errorDetail(strings[1], strings[47]);
                        sendResultBroadcast(context, 2, JPushInterface.ErrorCode.EMPTY_INPUT, rid);
                        return null;
                    }

                    // checkAlias has already broadcast the validator's code on failure, so this
                    // returns without a second broadcast.
                    if (!checkAlias(context, 2, alias, rid)) {
                        return null;
                    }
                    jsonObject.put(strings[14], alias); // 设置 alias
                }

                String content = jsonObject.toString();
                Logger.debug(strings[1], new StringBuilder(strings[48]).append(content).toString());
                if (!TextUtils.isEmpty(content)) {
                    return new PushCommand(1, 29, rid, JCoreInterface.getAppKey(),
                            content);
                } else {
                    Logger.debug(strings[1], strings[45]);
                    return null;
                }
            } catch (Throwable e) {
                Logger.warn(strings[1], new StringBuilder(strings[44]).append(e).toString());
            }
        }
        sendResultBroadcast(context, 2, JPushInterface.ErrorCode.GENERAL_ERROR, rid);
        return null;
    }

    /**
     * Build request tags
     */
    protected static PushCommand buildTagRequest(Context context, List<String> tags, long rid, int aType,
                                                 int page) {
        // Builds the tag command. Type 0 is refused with GENERAL_ERROR; types 1, 2, 3 and 6 must
        // carry tags, which are deduplicated, validated and size-checked; any other non-zero type,
        // such as 5, sends no tags. Example: tags [a, b, a] with type 1 become {a, b} sent as a
        // JSON array, while type 6 sends the single string from joinTags. handleAction always
        // passes page -1, so its type 5 requests ask for page 1.
        boolean isValidType = false;

        if (aType == 1 || aType == 2 || aType == 3
                || aType == 6) { // 类型 1, 2, 3, 6 需要验证 tags
            isValidType = true;
        }

        if (aType == 0) {
            Logger.error(strings[1], strings[25]);
        } else {
            try {
                JSONObject jsonObject = buildRequestJson(aType);

                if (isValidType) {
                    // 检查 tags 是否为空
                    if (tags == null || tags.isEmpty()) {
                        Logger.errorDetail(strings[1], strings[28]);
                        sendResultBroadcast(context, 1, JPushInterface.ErrorCode.EMPTY_INPUT, rid);
                        return null;
                    }

                    // 检验 tag 合法性
                    Set<String> tagSet = new HashSet<>(tags); // 去重
                    if (!checkTags(context, 1, tagSet, rid)) {
                        return null;
                    }

                    // 检查 payload 大小
                    String tagsPayload = joinTags(tagSet); // tagsPayload 可能为空字符串
                    // Action 1 selects the 5000-byte limit, measured on the joined string even for
                    // types that send the tags as an array.
                    if (!checkPayloadSize(context, tagsPayload, rid, 1)) {
                        return null;
                    }

                    if (aType == 6) {
                        // joinTags skips invalid tags and returns null when none remain; isEmpty
                        // catches both that and an empty result.
                        if (TextUtils.isEmpty(tagsPayload)) {
                            Logger.errorDetail(strings[1], strings[27]);
                            sendResultBroadcast(context, 1, JPushInterface.ErrorCode.EMPTY_INPUT, rid);
                            return null;
                        }

                        jsonObject.put(strings[13], tagsPayload); // 设置 tags
                    } else { // 其他类型时 tags 为 JSONArray
                        JSONArray jsArray = new JSONArray();
                        // HashSet iteration order is not the caller's order, so the array can list
                        // tags differently from the input.
                        for (String tag : tagSet) {
                            jsArray.put(tag);
                        }
                        jsonObject.put(strings[13], jsArray); // 设置 tags
                    }
                }

                // 类型 5 时，设置查询 page
                if (aType == 5) {
                    // 如果没有传 page，则默认设置成 1
                    jsonObject.put(strings[31], (page == -1 ? 1 : page));
                }

                String content = jsonObject.toString();
                Logger.debug(strings[1], new StringBuilder(strings[26]).append(content).toString());
                if (!TextUtils.isEmpty(content)) {
                    return new PushCommand(1, 28, rid, JCoreInterface.getAppKey(),
                            content);
                } else {
                    Logger.debug(strings[1], strings[29]);
                    return null;
                }
            } catch (Throwable e) {
                Logger.warn(strings[1], new StringBuilder(strings[30]).append(e).toString());
            }
        }
        // Reached for type 0 or after a thrown exception; the early returns above have already
        // broadcast their own codes.
        sendResultBroadcast(context, 1, JPushInterface.ErrorCode.GENERAL_ERROR, rid);
        return null;
    }

    /**
     * Build request tags and alias
     */
    private static PushCommand buildTagAliasRequest(Context context, List<String> tags, String alias, long rid) {
        // Builds the combined command for action 0. Either part may be null, but not both: the
        // alias is validated first, then the tags, then the joined tag string against the
        // 7000-byte limit. Tags are sent as one joined string rather than an array.
        Set<String> tagSet = null;
        String tagsPayload = null;

        if (tags != null) {
            tagSet = new HashSet<String>(tags);// 去重
        }

        // A null alias skips validation and is left out of the JSON.
        if (alias != null && !checkAlias(context, 0, alias, rid)) {
            return null;
        }

        // 检验 tag 合法性
        if (tagSet != null && !checkTags(context, 0, tagSet, rid)) {
            return null;
        }

        // A null tagSet gives a null payload here, which checkPayloadSize lets through unchecked.
        tagsPayload = joinTags(tagSet);
        if (!checkPayloadSize(context, tagsPayload, rid, 0)) {
            return null;
        }

        // Example: alias null with tags null gives EMPTY_INPUT; alias "x" with tags null sends
        // only the alias key.
        if (tagsPayload == null && alias == null) {
            Logger.errorDetail(strings[1], strings[9]);
            sendResultBroadcast(context, 0, JPushInterface.ErrorCode.EMPTY_INPUT, rid);
            return null;
        }
        Logger.debugDetail(strings[1], new StringBuilder(strings[8]).append(alias).append(strings[11]).append(tagsPayload).toString());
        // 构造 PushCommand
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(strings[7], "");
            if (alias != null) {
                jsonObject.put(strings[14], alias);
            }
            if (tagSet != null) {
                jsonObject.put(strings[13], tagsPayload);
            }
            String content = jsonObject.toString();
            Logger.debug(strings[1], new StringBuilder(strings[12]).append(content).toString());
            if (!TextUtils.isEmpty(content)) {
                return new PushCommand(4, 10, rid, JCoreInterface.getAppKey(),
                        content);
            } else {
                Logger.debug(strings[1], strings[6]);
                return null;
            }
        } catch (Throwable e) {
            Logger.warn(strings[1], new StringBuilder(strings[10]).append(e).toString());
            sendResultBroadcast(context, 0, JPushInterface.ErrorCode.GENERAL_ERROR, rid);
            return null;
        }
    }

    // 过滤掉非法的 tags，并给出警告。
    public static Set<String> filterValidTags(Set<String> tags) {
        // Returns null for null and the same instance for an empty set; otherwise a new
        // LinkedHashSet that keeps the input's iteration order, drops empty or invalid tags with a
        // log line, and stops after 1000 accepted tags. Example: 1003 valid tags in, the first
        // 1000 out; the warning is logged as soon as the 1000th is accepted, even if no tags
        // remain after it.
        if (tags == null) {
            return null;
        } else if (tags.isEmpty()) {
            return tags;
        }

        Set<String> filteredTags = new LinkedHashSet<>();
        int count = 0;
        for (String tag : tags) {
            if (TextUtils.isEmpty(tag) || !TagAliasValidator.isValidTag(tag)) {
                Logger.errorDetail(strings[1], new StringBuilder(strings[60]).append(tag).toString());
                continue;
            }

            filteredTags.add(tag);
            count += 1;
            if (count >= 1000) {
                Logger.warnDetail(strings[1], strings[61]);
                break;
            }
        }
        return filteredTags;
    }

    /**
     * 构建标签和别名操作的请求 JSON。
     *
     * @param aType 操作类型
     * @return 返回构建好的请求 JSON
     * @throws JSONException 如果构建过程中出现 JSON 错误
     */
    private static JSONObject buildRequestJson(int aType) throws JSONException {
        // Maps operation types 1 to 6 to six operation-name strings under one key, passing null as
        // the value for any other type. Both the alias and tag builders start from this object and
        // add their payload keys afterwards.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(strings[7], "");
        jsonObject.put(strings[38], (aType == 1 ? strings[41]
                : (aType == 2 ? strings[39] : (aType == 3 ? strings[40]
                : (aType == 4 ? strings[37] : (aType == 5 ? strings[42]
                : (aType == 6 ? strings[43] : null)))))));
        return jsonObject;
    }

    /**
     * Reports a locally decided result as a broadcast limited to the app's own package. Action 0
     * uses the combined-action Intent; any other value uses the tags/alias Intent with extra 1 for
     * tags and 2 otherwise. The code is sent as given, and the rid lets the receiver match it to
     * its request; any exception is logged and swallowed, so callers can return right after
     * calling it.
     */
    protected static void sendResultBroadcast(Context context, int actionType, int code, long rid) {
        try {
            // 按操作类型设置 action
            Intent tagAliasIntent = new Intent();
            tagAliasIntent.addCategory(context.getPackageName());
            tagAliasIntent.setPackage(context.getPackageName());

            if (actionType == 0) {
                tagAliasIntent.setAction(strings[50]);
            } else {
                tagAliasIntent.setAction(strings[51]);
                if (actionType == 1) {
                    tagAliasIntent.putExtra(strings[53], 1);
                } else {
                    tagAliasIntent.putExtra(strings[53], 2);
                }
            }
            tagAliasIntent.putExtra(strings[49], code);
            tagAliasIntent.putExtra(strings[54], rid);

            context.sendBroadcast(tagAliasIntent);
        } catch (Throwable e) {
            Logger.warnDetail(strings[1], new StringBuilder(strings[52]).append(e.getMessage()).toString());
        }
    }

    /**
     * 用于设置别名
     */
    public static void setAlias(Context context, int sequence, String alias, int validateRes, int rateLimitRes) {
        // Wraps the alias in a TagAliasRequest stamped with the current time and action type 2,
        // then passes it to sendRequest with no tags.
        if (context == null)
            throw new IllegalArgumentException(strings[2]);

        TagAliasRequest request = new TagAliasRequest(sequence, alias, System.currentTimeMillis(),
                2, rateLimitRes);
        sendRequest(context, alias, null, request);
    }

    /**
     * 用于设置 tag
     */
    public static void setTags(Context context, int sequence, Set<String> tags, int validateRes, int rateLimitRes) {
        // Wraps the tag set in a TagAliasRequest stamped with the current time and action type 1,
        // then passes it to sendRequest with no alias.
        if (context == null)
            throw new IllegalArgumentException(strings[2]);

        TagAliasRequest request = new TagAliasRequest(sequence, tags, System.currentTimeMillis(),
                1, rateLimitRes);
        sendRequest(context, null, tags, request);
    }

    /**
     * Processes one operation read from a Bundle in a fixed order: parse the action, parse the
     * operation type, check the rate limit, check for a request in progress, build, record, send.
     * A missing or non-numeric value makes parseInt throw, which is caught and reported as
     * GENERAL_ERROR; when the action itself cannot be read, the result goes out under action 0.
     */
    public static void handleAction(Context context, Bundle bundle) {

        String alias = bundle.getString(strings[14]);
        ArrayList<String> tags = bundle.getStringArrayList(strings[13]);
        long rid = bundle.getLong(strings[22], 0);
        int action = 0;

        try {
            action = Integer.parseInt(bundle.getString(strings[23]));
        } catch (Throwable t) {
            Logger.warn(strings[1], new StringBuilder(strings[16]).append(t).toString());
            sendResultBroadcast(context, 0, JPushInterface.ErrorCode.GENERAL_ERROR, rid);
            return;
        }

        int aType = 0;

        try {
            aType = Integer.parseInt(bundle.getString(strings[20]));
        } catch (Throwable t) {
            Logger.warn(strings[1], new StringBuilder(strings[24]).append(t).toString());
            sendResultBroadcast(context, action, JPushInterface.ErrorCode.GENERAL_ERROR, rid);
            return;
        }

        long currentCallTime = System.currentTimeMillis();

        int checkRes = checkRateLimit(currentCallTime);
        if (checkRes != 0) {
            Logger.warn(strings[1], checkRes == 1 ? strings[15] : strings[19]);
            sendResultBroadcast(context, action, checkRes == 1 ? JPushInterface.ErrorCode.TOO_FREQUENT
                    : JPushInterface.ErrorCode.INVALID_TIME, rid);
            return;
        }

        PushCommand request = null;
        // A second request with the same action and rid while the first is pending is refused
        // before anything is built.
        if (PendingActionManager.getInstance().isInProgress(context, action, rid)) {
            sendResultBroadcast(context, action, JPushInterface.ErrorCode.ACTION_IN_PROGRESS, rid);
            return;
        }

        // Actions other than 0, 1 and 2 leave request null; dispatchRequest then only logs a
        // warning and no result is broadcast.
        if (action == 0) {
            Logger.debug(strings[1], strings[18]);
            request = buildTagAliasRequest(context, tags, alias, rid);
        } else if (action == 1) {
            request = buildTagRequest(context, tags, rid, aType, -1);
        } else if (action == 2) {
            request = buildAliasRequest(context, alias, rid, aType);
        }

        // A null request means the builder already broadcast its error or logged and returned, so
        // only built tag and alias commands are recorded.
        if (request != null) {
            if (action == 1 || action == 2) {
                // 检查是否可以记录该操作
                if (!PendingActionManager.getInstance().canAdd(action)) {
                    Logger.warn(strings[1], new StringBuilder(action == 1 ? strings[17]
                            : strings[14]).append(strings[21]).toString());
                    sendResultBroadcast(context, action, action == 1 ? JPushInterface.ErrorCode.TAG_ACTION_REJECTED
                            : JPushInterface.ErrorCode.ALIAS_ACTION_REJECTED, rid);
                    return;
                }
                // 记录待处理的操作
                PendingActionManager.getInstance().addAction(action, aType, rid, tags, alias);
            }
        }

        // Combined action 0 commands are sent without being recorded with PendingActionManager.
        dispatchRequest(context, request);
    }

    /**
     * Sends a built command through the MessageSender instance for this context, passing 20 * 1000
     * = 20000 as the second argument; a null command is only logged.
     */
    protected static void dispatchRequest(Context context, PushCommand cmd) {
        Logger.debugDetail(strings[1], new StringBuilder(strings[35]).append(cmd).toString());
        if (cmd != null) {
            MessageSender.getInstance(context).send(cmd, 20 * 1000);
        } else {
            Logger.warn(strings[1], strings[36]);
        }
    }

    /**
     * 用于同时设置 Alias 和 tag，TagAliasCallback 为回调类。
     */
    public static void setTagAliasWithCallback(Context context, String alias, Set<String> tags,
                                               TagAliasCallback callback, int validateRes, int rateLimitRes) {
        // Callback form for setting alias and tags together: the request carries action type 0 and
        // a 0 where setAlias and setTags pass rateLimitRes, and the callback is stored in the
        // request that ServiceDispatcher registers.
        if (context == null)
            throw new IllegalArgumentException(strings[2]);

        TagAliasRequest request = new TagAliasRequest(alias, tags, callback, System.currentTimeMillis(),
                0, 0);

        sendRequest(context, alias, tags, request);
    }

    private static void sendRequest(Context context, String alias, Set<String> tags, TagAliasRequest request) {
        // Each request gets a fresh rid from JCoreInterface and is registered with
        // ServiceDispatcher before any check, so a request rejected below is already registered
        // when notifyError is called for it.
        long rid = JCoreInterface.getNextRid();

        if (request != null) {
            ServiceDispatcher.getInstance().addRequest(context, rid, request);
        }

        Logger.info(strings[1], new StringBuilder(strings[0]).append(rid).toString());

        // A stopped service reports SERVICE_STOPPED and an app that AppUtil does not report as
        // ready gets GENERAL_ERROR; both return without sending.
        if (ServiceInterface.isStopped(context)) {
            ServiceDispatcher.getInstance().notifyError(context, JPushInterface.ErrorCode.SERVICE_STOPPED, rid, request);
            return;
        } else {
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }
            if (!AppUtil.isReady(context)) {
                ServiceDispatcher.getInstance().notifyError(context, JPushInterface.ErrorCode.GENERAL_ERROR, rid,
                        request);
                return;
            }

            // Only the combined type 0 request calls prepare first; tags-only and alias-only
            // requests go straight to sendTagAlias.
            if (request.actionType == 0) {
                ServiceDispatcher.getInstance().prepare(context);
            }

            ServiceInterface.sendTagAlias(context, alias, tags, rid, request);
        }
    }

    /**
     * Returns true when TagAliasValidator.validateAlias gives 0. Any non-zero result is broadcast
     * unchanged as the error code under the caller's action, so the receiver gets the combined or
     * the alias Intent.
     */
    private static boolean checkAlias(Context context, int action, String alias, long rid) {
        // 检查 Alias
        int validateResult = TagAliasValidator.validateAlias(alias);
        if (validateResult != 0) {
            Logger.debugDetail(strings[1], new StringBuilder(strings[3]).append(alias).append(strings[4]).toString());
            sendResultBroadcast(context, action, validateResult, rid);
            return false;
        }
        return true;
    }

    /**
     * Same contract as checkAlias for a whole tag set: a non-zero validateTags result is broadcast
     * as the error code and false returned, so callers just return null.
     */
    private static boolean checkTags(Context context, int action, Set<String> tagSet, long rid) {
        int validateResult = TagAliasValidator.validateTags(tagSet);
        if (validateResult != 0) {
            Logger.debugDetail(strings[1], strings[55]);

            sendResultBroadcast(context, action, validateResult, rid);
            return false;
        }
        return true;
    }

    /**
     * Null in gives null and an empty set gives ""; otherwise the valid tags are concatenated in
     * the set's iteration order, skipping empty or invalid ones and stopping after 1000. If no tag
     * is valid the result is null rather than "", which the combined builder treats as no tags.
     */
    public static String joinTags(Set<String> tagSet) {
        if (tagSet == null) {
            return null;
        } else if (tagSet.isEmpty()) {
            return "";
        }

        String tagsPayload = null;
        int count = 0;
        for (String tagItem : tagSet) {
            if (TextUtils.isEmpty(tagItem) || !TagAliasValidator.isValidTag(tagItem)) {
                Logger.errorDetail(strings[1], new StringBuilder(strings[5]).append(tagItem).toString());
                continue;
            }

            tagsPayload = tagsPayload == null ? tagItem : tagsPayload + "" + tagItem;
            count += 1;
            if (count >= 1000) {
                break;
            }
        }
        return tagsPayload;
    }

    // 检查 payload 长度限制
    private static boolean checkPayloadSize(Context context, String payload, long rid, int action) {
        // A null payload passes. Length is the byte count from getBytes() in the platform default
        // charset, so a character can count as several bytes: 1700 characters of three bytes each
        // give 5100, over the 5000 limit for tag actions but within the 7000 limit for action 0.
        // On failure this broadcasts PAYLOAD_TOO_LONG itself and returns false.
        if (payload != null) {
            payload = payload.replaceAll("", "");
            boolean isSetTags = false;
            if (action != 0) { // 类型 0 的上限为 7000，其余为 5000
                isSetTags = true;
            }
            int payloadLength = 0;
            if (!TextUtils.isEmpty(payload)) {
                payloadLength = payloadLength + payload.getBytes().length;
            }
            Logger.verbose(strings[1], new StringBuilder(strings[34]).append(payloadLength).toString());
            if (isSetTags ? payloadLength > 5000 : payloadLength > 7000) {
                sendResultBroadcast(context, action, JPushInterface.ErrorCode.PAYLOAD_TOO_LONG, rid);
                Logger.warnDetail(strings[1], new StringBuilder(strings[32])
                        .append(action != 0 ? 5000 : 7000).append(strings[33]).toString());
                return false;
            }
        }
        return true;
    }
}
