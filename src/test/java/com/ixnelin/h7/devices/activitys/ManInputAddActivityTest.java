/*
 * Checks the manual-entry screen: a blank id gives the pls_input_device_id toast and leaves the
 * screen open with no result. An id with spaces around it comes back trimmed in extra_device_id.
 */
package com.ixnelin.h7.devices.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ixnelin.h7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ManInputAddActivityTest {

    @Test
    public void anEmptyIdIsRefusedAndTheIdIsReturnedTrimmed() {
        ManInputAddActivity man = Robolectric.buildActivity(ManInputAddActivity.class).setup().get();
        EditText id = (EditText) man.findViewById(R.id.et_device_id);

        // Three spaces count as empty, so the id is trimmed before it is tested.
        id.setText("   ");
        man.findViewById(R.id.tv_add_device).performClick();
        assertEquals(man.getString(R.string.pls_input_device_id), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(man).getResultIntent());
        assertFalse(man.isFinishing());

        // The 300 ms idle gets past the click guard, so the second click is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        id.setText(" A20004");
        man.findViewById(R.id.tv_add_device).performClick();
        // " A20004" comes back as "A20004".
        assertEquals("A20004", shadowOf(man).getResultIntent().getStringExtra("extra_device_id"));
    }
}
