/*
 * Robolectric tests of TagAliasActions: tag filtering and joining, handleAction sending a request
 * to PushServer and broadcasting the answer or refusing with a broadcast and nothing sent, its
 * ten-calls-in-ten-seconds limit, the payload size limit, and SERVICE_STOPPED from
 * setTagAliasWithCallback until JPushInterface.init.
 */
package cn.jpush.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.protocol.PushCommand;
import cn.jpush.protocol.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagAliasActionsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the rate limit counts handleAction calls in a static queue: each test starts with none
        Field calls = TagAliasActions.class.getDeclaredField("recentCallTimes");
        // setAccessible lets the test reach the field whatever its declared access; it is read
        // with get(null) since it is static.
        calls.setAccessible(true);
        ((Queue<?>) calls.get(null)).clear();
    }

    // The names handleAction reads from its Bundle are hidden in this build (all empty), so a Bundle
    // carries one value under the empty name: a number string is the action (and the alias).
    private static Bundle action(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("", action);
        return bundle;
    }

    private static ArrayList<String> tags(int count) {
        ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each tag is its index zero-padded to 36 digits, so count tags hold 36 × count
            // characters, the basis of the 4680 and 5040 byte figures below.
            tags.add(String.format("%036d", i));
        }
        return tags;
    }

    /**
     * Tests compare this count before and after acting rather than against zero.
     */
    private static int sent() {
        return PushServer.received().size();
    }

    @Test
    public void tagsAreFilteredAndJoined() {
        // Expected to be dropped: the empty tag, the one with a space and the 41-character one;
        // the Chinese name with an underscore is kept, and order is preserved.
        Set<String> tags = new LinkedHashSet<>(Arrays.asList("room1", "", "bad tag", "冷库_2", "a123456789b123456789c123456789d123456789e"));
        assertEquals(Arrays.asList("room1", "冷库_2"), new ArrayList<>(TagAliasActions.filterValidTags(tags)));
        // the separator is hidden in this build (empty)
        assertEquals("room1冷库_2", TagAliasActions.joinTags(tags));
        // An empty set joins to an empty string, but a null set gives null.
        assertEquals("", TagAliasActions.joinTags(Collections.<String>emptySet()));
        assertNull(TagAliasActions.joinTags(null));
    }

    @Test
    public void validAliasRequestReachesThePushServerAndItsAnswerIsBroadcast() throws Exception {
        int before = sent();
        TagAliasActions.handleAction(app, action("2"));

        List<PushCommand> received = PushServer.received();
        assertEquals(before + 1, received.size());
        PushCommand command = received.get(before);
        // The request carries command 29 and the app's JCore key, and its JSON content holds the
        // alias under the empty name.
        assertEquals(29, command.command);
        assertEquals(JCoreInterface.getAppKey(), command.appKey);
        assertEquals("2", new JSONObject(command.content).getString(""));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the server's answer is broadcast, scoped to this app by both a category and the
        // target package.
        assertEquals(1, broadcasts.size());
        assertTrue(broadcasts.get(0).hasCategory(app.getPackageName()));
        assertEquals(app.getPackageName(), broadcasts.get(0).getPackage());
    }

    @Test
    public void emptyAliasOrTagsAreRefusedWithNothingSent() {
        int before = sent();
        // buildAliasRequest refuses the empty alias by returning null, and that refusal is
        // broadcast too, making one of the two counted below.
        assertNull(TagAliasActions.buildAliasRequest(app, "", 7, 2));
        TagAliasActions.handleAction(app, action("1")); // set tags, with none
        assertEquals(before, sent());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size()); // the two refusals
    }

    @Test
    public void eleventhCallWithinTenSecondsIsRefused() {
        int before = sent();
        // All eleven calls fall within ten seconds, and setUp emptied the call queue, so exactly
        // the first ten are sent.
        for (int i = 0; i < 11; i++) {
            TagAliasActions.handleAction(app, action("2"));
        }
        assertEquals(before + 10, sent());
    }

    @Test
    public void tagsOverThePayloadLimitOrWithNoActionAreRefused() {
        assertNotNull(TagAliasActions.buildTagRequest(app, tags(130), 7, 1, -1)); // 4680 bytes: built
        assertNull(TagAliasActions.buildTagRequest(app, tags(140), 7, 1, -1)); // 5040 bytes, over 5000: refused

        int before = sent();
        int refusals = shadowOf(app).getBroadcastIntents().size();
        // Tags but no action string: handleAction sends nothing and broadcasts one refusal.
        Bundle noAction = new Bundle();
        noAction.putStringArrayList("", tags(1));
        TagAliasActions.handleAction(app, noAction);
        assertEquals(before, sent());
        assertEquals(refusals + 1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void tagAliasRequestWaitsForTheServiceToStart() {
        final List<Integer> codes = new ArrayList<>();
        Set<String> tags = Collections.singleton("room1");
        // Before JPushInterface.init the callback is called at once with SERVICE_STOPPED.
        TagAliasActions.setTagAliasWithCallback(app, "bob", tags, (code, alias, t) -> codes.add(code), 0, 0);
        assertEquals(Collections.singletonList(JPushInterface.ErrorCode.SERVICE_STOPPED), codes);

        JPushInterface.init(app);
        TagAliasActions.setTagAliasWithCallback(app, "bob", tags, (code, alias, t) -> codes.add(code), 0, 0);
        assertEquals(1, codes.size()); // accepted: handed to the push service, no error
    }
}
