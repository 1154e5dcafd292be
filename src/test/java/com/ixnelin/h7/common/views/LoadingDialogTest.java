/*
 * Drives BaseActivity's loading dialog through a real activity: showLoading and showMsg reuse one
 * LoadingDialog, switching its progress bar and message views, and its back press and dismissal
 * reach the host. Each step checks what a call leaves behind from the one before, so the order of
 * calls matters.
 */
package com.ixnelin.h7.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    public static class Host extends BaseActivity {
        /**
         * Counts the dismissals the dialog reports to the host through onDismiss.
         */
        int dismissed;

        @Override
        protected void init() {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            dismissed++;
        }
    }

    @Test
    public void showLoadingAndShowMsgShowTheMessage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.showLoading("Connecting");
        // This one dialog object is checked after the later calls, so showMsg and showLoading must
        // keep using it.
        LoadingDialog d = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Connecting", d.tvMsg.getText().toString());
        assertEquals(View.VISIBLE, d.tvMsg.getVisibility());
        assertEquals(View.VISIBLE, d.pb.getVisibility());

        host.showMsg(R.string.download_failed);
        assertTrue(host.isLoadingDialogShow());
        assertEquals(host.getString(R.string.download_failed), d.tvMsg.getText().toString());
        assertEquals(View.GONE, d.pb.getVisibility());

        // a loading shown after a message reports its dismissal again
        host.showLoading();
        assertEquals(View.GONE, d.tvMsg.getVisibility());
        host.hideLoading();
        // Lets the dismissal run on the main looper before the counter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isLoadingDialogShow());
        assertEquals(1, host.dismissed);
    }

    @Test
    public void aLoadingAfterAMessageKeepsItsOwnCancelable() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.showMsg(R.string.download_failed);
        host.showLoading("Connecting", false);
        LoadingDialog d = (LoadingDialog) ShadowDialog.getLatestDialog();
        // The loading was made not cancelable, so back leaves it open although a message was shown
        // on this dialog before.
        d.onBackPressed();
        assertTrue(d.isShowing());

        host.showMsg(R.string.download_failed);
        d.onBackPressed();
        assertFalse(d.isShowing());
    }
}
