/*
 * Hands DeviceAddActivity the result a scanner or manual-entry screen would return by calling
 * onActivityResult directly, with a fresh CloudServer for each test. An id the server refuses
 * gives a toast, stores nothing and closes the sheet. A logger number such as B100001234 is
 * forwarded to BleAddActivity, and a null result only closes the sheet. Background.track in setUp
 * lets Background.settle wait for the sheet's background work.
 */
package com.ixnelin.h7.devices.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixnelin.h7.Background;
import com.ixnelin.h7.R;
import com.ixnelin.h7.server.CloudServer;
import com.ixnelin.h7.utils.LocalDeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddActivityTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so one test's bindings never reach another.
        server = CloudServer.start(0);
        Background.track();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anIdTheServerDoesNotKnowIsRefusedAndKeptNowhere() throws Exception {
        DeviceAddActivity sheet = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        // The id travels in extra_device_id, the key the manual-entry screen also returns its id
        // under.
        sheet.onActivityResult(0, 0, new Intent().putExtra("extra_device_id", "A99999"));
        // settle lets the background work end first; the one-second idle then runs what it posted
        // to the main looper, such as the toast and the finish.
        Background.settle();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // The expected toast is add_device_failed, a comma, then invalid_id followed directly by
        // the id.
        assertEquals(sheet.getString(R.string.add_device_failed) + "," + sheet.getString(R.string.invalid_id) + "A99999",
                ShadowToast.getTextOfLatestToast());
        assertTrue(LocalDeviceUtils.getDevice().isEmpty());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aBluetoothIdGoesToTheScanAndNoIdJustCloses() throws Exception {
        DeviceAddActivity sheet = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        sheet.onActivityResult(0, 0, new Intent().putExtra("extra_device_id", "B100001234"));
        // No settle or idle comes before this check, so the scan screen is started at once inside
        // onActivityResult.
        Intent scan = shadowOf(sheet).getNextStartedActivity();
        assertEquals(BleAddActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("B100001234", scan.getStringExtra("extra_device_id"));

        DeviceAddActivity other = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        // A null data intent, as Android delivers when the started screen returns nothing.
        other.onActivityResult(0, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
