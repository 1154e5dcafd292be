/*
 * Opens the device detail screen through the shared JUnit rule and checks the detail tab's rows
 * against the server's record, then edits the period and ranges through the pickers. Results are
 * read back from the screen and, through the rule's device lookup, from the server. Each edit ends
 * with waitForUpload, because a submit shows the loading dialog until the upload answers. The
 * tests cover an accepted change, a refused one with retry and discard, a device sent without its
 * temperature list, and an upload whose answer comes after the screen is destroyed.
 */
package com.ixnelin.h7.detail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.activitys.DeviceDetailActivity;
import com.ixnelin.h7.detail.views.picker.WheelPickerTest;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.setting.views.SettingItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The cloud device's detail tab against the stand-in server: its readings and settings, a changed
 * range, and a change the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

    @Rule
    public final CloudDetail cloud = new CloudDetail();

    /**
     * Each row is a SettingItem whose subtitle holds the formatted value, e.g. 2.0℃~8.0℃ for a
     * range.
     */
    private static String row(DeviceDetailActivity activity, int id) {
        return ((SettingItem) activity.findViewById(id)).getSubTitle();
    }

    @Test
    public void showsTheServersValues() throws Exception {
        DeviceDetailActivity activity = cloud.open("alice", "alice123", "A20001");
        // The temperature range shows one decimal and ℃, the humidity range whole percents, the
        // period a "min" suffix.
        assertEquals("Cold room", row(activity, R.id.item_name));
        assertEquals("A20001", row(activity, R.id.item_id));
        assertEquals("4.5℃", row(activity, R.id.item_temperature));
        assertEquals("55.5%", row(activity, R.id.item_humidity));
        assertEquals("86%", row(activity, R.id.item_battery));
        assertEquals("-67", row(activity, R.id.item_signal));
        assertEquals("10 min", row(activity, R.id.item_update_per));
        assertEquals("2.0℃~8.0℃", row(activity, R.id.item_temperature_range));
        assertEquals("30%~70%", row(activity, R.id.item_humidity_range));
    }

    /** Waits for the upload started by a picker to answer (the loading dialog goes). */
    private static void waitForUpload(final DeviceDetailActivity activity) throws Exception {
        CloudDetail.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.isLoadingDialogShow();
            }
        });
    }

    @Test
    public void aChangedRangeReachesTheServerAndShowsAfterReload() throws Exception {
        DeviceDetailActivity activity = cloud.open("alice", "alice123", "A20001");
        CloudDetail.click(activity.findViewById(R.id.item_temperature_range));
        // The temperature range editor is a dialog of two text fields, not a wheel picker, so the
        // values are typed in.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_min)).setText("-5.5");
        ((EditText) picker.findViewById(R.id.et_max)).setText("12");
        CloudDetail.clickInDialog(R.id.picker_btn_submit);
        waitForUpload(activity);
        // 12 comes back as 12.0, the one-decimal form of the range row.
        assertEquals("-5.5℃~12.0℃", row(activity, R.id.item_temperature_range));

        // A new list from the server, a new detail screen: the range is the server's now.
        activity.finish();
        // The second screen fetches the device again, so the changed range shows the server stored
        // it, and the unchanged period and humidity range show it stored nothing more.
        activity = cloud.open("alice", "alice123", "A20001");
        assertEquals("-5.5℃~12.0℃", row(activity, R.id.item_temperature_range));
        assertEquals("10 min", row(activity, R.id.item_update_per));
        assertEquals("30%~70%", row(activity, R.id.item_humidity_range));
    }

    @Test
    public void aRefusedChangeOffersRetryAndDiscardKeepsTheSavedValue() throws Exception {
        // bob may only read A20003: the server refuses every change.
        DeviceDetailActivity activity = cloud.open("bob", "bob456", "A20003");
        assertEquals("30 min", row(activity, R.id.item_update_per));
        CloudDetail.click(activity.findViewById(R.id.item_update_per));
        // Two rows on from 30 gives 32 min.
        WheelPickerTest.drag(CloudDetail.wheels().get(0), 2, 5);
        CloudDetail.clickInDialog(R.id.picker_btn_submit);
        waitForUpload(activity);
        // After a refusal the latest dialog is the warning, titled with upload_failed and offering
        // retry.
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        assertEquals(activity.getString(R.string.upload_failed), ((TextView) warn.findViewById(R.id.tv_title)).getText());
        assertEquals(activity.getString(R.string.retry), ((TextView) warn.findViewById(R.id.btn_ok)).getText());

        // Retry sends the change again and is refused again.
        CloudDetail.clickInDialog(R.id.btn_ok);
        waitForUpload(activity);
        Dialog again = ShadowDialog.getLatestDialog();
        // Retry shows a new warning rather than the first one again, and the row still shows the
        // unsaved 32 min.
        assertTrue(again != warn && again.isShowing());
        assertEquals("32 min", row(activity, R.id.item_update_per));

        // Discard: the screen shows the server's period again.
        CloudDetail.clickInDialog(R.id.btn_cancel);
        // Cancel puts the row back to 30 min, and the server's record confirms 30 was never
        // changed.
        assertEquals("30 min", row(activity, R.id.item_update_per));
        assertEquals("30", cloud.device("bob", "bob456", "A20003").getUploadPeriod());
    }

    @Test
    public void withoutATemperatureListThePeriodGoesWithTheHumidity() throws Exception {
        // A round trip through Gson's JSON tree drops only the temperature field and keeps every
        // other value of the record.
        JsonObject json = new Gson().toJsonTree(cloud.device("alice", "alice123", "A20001")).getAsJsonObject();
        json.remove("temperature");
        DeviceDetailActivity activity = cloud.open(new Gson().fromJson(json, ResultGetDevice.class));
        CloudDetail.click(activity.findViewById(R.id.item_update_per));
        WheelPickerTest.drag(CloudDetail.wheels().get(0), 2, 5);
        CloudDetail.clickInDialog(R.id.picker_btn_submit);
        waitForUpload(activity);
        // From 10, two rows on gives 12, and the server stores it although the temperature list is
        // absent.
        assertEquals("12 min", row(activity, R.id.item_update_per));
        assertEquals("12", cloud.device("alice", "alice123", "A20001").getUploadPeriod());
    }

    @Test
    public void aChangeAnsweredAfterTheScreenIsLeftIsStillMade() throws Exception {
        DeviceDetailActivity activity = cloud.open("alice", "alice123", "A20001");
        CloudDetail.click(activity.findViewById(R.id.item_update_per));
        WheelPickerTest.drag(CloudDetail.wheels().get(0), 2, 5);
        // Submitted, then the screen is left before the answer is taken.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_btn_submit).performClick();
        // The screen is destroyed while the upload is still open; the change must reach the server
        // all the same.
        cloud.screen.pause().stop().destroy();
        waitForUpload(activity);
        assertEquals("12", cloud.device("alice", "alice123", "A20001").getUploadPeriod());
    }
}
