/*
 * Checks WarnDialog on a bare activity and the Bluetooth prompt BaseActivity builds from it.
 * Listeners record their names in a shared list, and the main looper runs after showing and after
 * each click, so views attach and the next click is taken.
 */
package com.ixnelin.h7.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WarnDialogTest {

    /**
     * Names of the listeners that ran, in order; a fresh list for each test.
     */
    private final List<String> clicks = new ArrayList<>();

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsRunTheirListenersAndDismiss() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener named cancel, passed last, is the one the btn_cancel press below must run.
        WarnDialog d = new WarnDialog(a, "Connection failed", "Retry?", record("ok"), "Retry", record("cancel"));
        d.show();
        idle(); // attaches the dialog's views, so ButterKnife's click guard resets after a click
        assertEquals("Connection failed", d.tvTitle.getText().toString());
        assertEquals("Retry?", d.tvTips.getText().toString());
        assertEquals("Retry", d.btnRight.getText().toString());
        assertEquals(View.VISIBLE, d.btnLeft.getVisibility());
        d.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(d.isShowing());
        // Only the cancel listener ran, and only once.
        assertEquals("[cancel]", clicks.toString());
    }

    public static class Host extends BaseActivity {
        @Override
        protected void init() {
        }
    }

    @Test
    public void bleOpenDialogOpensSettingsOrFinishes() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.showBleOpenDialog();
        idle();
        WarnDialog d = (WarnDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.setting), d.btnRight.getText().toString());
        // The right button starts the system Bluetooth settings screen.
        d.btnRight.performClick();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
        // Lets the dialog close and the click guard reset before the prompt is shown again.
        idle();

        host.showBleOpenDialog();
        idle();
        ((WarnDialog) ShadowDialog.getLatestDialog()).btnLeft.performClick();
        idle();
        // The left button finishes the screen instead of opening settings.
        assertTrue(host.isFinishing());
    }
}
