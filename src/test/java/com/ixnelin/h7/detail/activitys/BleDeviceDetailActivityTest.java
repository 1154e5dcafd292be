/*
 * Runs the BLE detail screen on the main looper against an M600Logger put in range by
 * LoggerInRange: open turns the logger on, starts the screen with the device parsed from its scan
 * record and lets five seconds pass for it to connect and read. Tests then click setting items,
 * set values in picker dialogs, send the config through the top menu and check what the logger
 * stored or what the screen shows after reading back. Every click runs the main looper afterwards,
 * and tearDown closes whatever screen the test built.
 */
package com.ixnelin.h7.detail.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.Touch;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.ble.standin.LoggerInRange;
import com.ixnelin.h7.ble.standin.M600Logger;
import com.ixnelin.h7.detail.views.picker.WheelView;
import com.ixnelin.h7.devices.activitys.QRScannerAddActivity;
import com.ixnelin.h7.devices.standin.QrCamera;
import com.ixnelin.h7.setting.views.SettingItem;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/**
 * The BLE detail screen, started with extra_device as the scan list starts it, against an m600
 * logger in range.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceDetailActivityTest {

    /**
     * Shared by the helpers and tests; setUp gives each test a fresh logger, and open or the test
     * sets the rest.
     */
    private M600Logger logger;
    private LoggerInRange range;
    private ActivityController<BleDeviceDetailActivity> controller;
    private BleDeviceDetailActivity activity;

    @Before
    public void setUp() {
        logger = new M600Logger("M600", "C8:FD:19:00:12:34", 'B', '1', 1234);
        // The live reading and the goods slots 0 and 3 that the first read is expected to show.
        logger.setTemperature(6.5f);
        logger.setGoodsInfo(0, "SF1001");
        logger.setGoodsInfo(3, "Cold Store 7");
    }

    /** Opens the screen as the scan list does and lets it connect and read the logger. */
    private void open() {
        range = LoggerInRange.turnOn(logger);
        // The scan record gives the number and readings; name and MAC are added by hand, as the
        // scan list would add them.
        BleDevice device = BleDevice.parseDevice(logger.scanRecord());
        device.setName(logger.getName());
        device.setMac(logger.getAddress());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleDeviceDetailActivity.class)
                .putExtra("extra_device", device);
        controller = Robolectric.buildActivity(BleDeviceDetailActivity.class, intent).setup();
        activity = controller.get();
        // Five seconds of looper time for the connection and the settings read.
        LoggerInRange.pass(5000);
    }

    /** Closes the screen, which also stops the map page's location client. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String subtitle(int id) {
        return ((SettingItem) activity.findViewById(id)).getSubTitle();
    }

    private static void click(View view) {
        view.performClick();
        // ButterKnife takes the next click once the looper has run
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the more menu, then clicks the item with the given id in the latest popup window.
     */
    private void menu(int id) {
        click(activity.findViewById(R.id.im_more));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    private static Dialog picker() {
        // Runs the looper first, so a dialog opened by the last click is shown before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the picker's wheel by whole rows (five show at once). */
    private static void turnWheel(Dialog picker, int rows) {
        WheelView wheel = find(picker.getWindow().getDecorView(), WheelView.class);
        // One row is a fifth of the wheel's height: a 500 px wheel turned one row is dragged up
        // 100 px.
        Touch.dragUp(wheel, rows * wheel.getHeight() / 5f);
    }

    /**
     * Depth-first search returning the first view of the type in pre-order, the root included, or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void sendConfig() throws Exception {
        menu(R.id.tv_send_config);
        // The send has ended once the success toast shows; passUntil fails after 30 s of real
        // time.
        LoggerInRange.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aSettingPickedBeforeAnyReadIsHandedBackOnPause() {
        // The logger is out of range, so no settings come from it.
        BleDevice device = BleDevice.parseDevice(logger.scanRecord());
        device.setMac(logger.getAddress());
        // Built directly, without open, so LoggerInRange is not turned on in this test.
        controller = Robolectric.buildActivity(BleDeviceDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BleDeviceDetailActivity.class).putExtra("extra_device", device)).setup();
        activity = controller.get();
        click(activity.findViewById(R.id.item_start_mode));
        Dialog mode = picker();
        turnWheel(mode, 1);
        click(mode.findViewById(R.id.picker_btn_submit));
        // Pausing hands the picked value back into the screen's copy of the device, read next.
        controller.pause();
        assertEquals(1, activity.mCopyDevice.configBean.startMode);
    }

    @Test
    public void connectingShowsTheSettingsAndLiveTemperature() {
        open();
        // The logger's 'B', '1' and 1234 become B, 1 and eight padded digits.
        assertEquals("B100001234", subtitle(R.id.item_id));
        assertEquals(activity.getString(R.string.ble_state_unable), subtitle(R.id.item_state));
        assertEquals("86%", subtitle(R.id.item_battery));
        // The 6.5 set in setUp, shown with one decimal and the ℃ sign.
        assertEquals("6.5℃", subtitle(R.id.item_tem));
        assertEquals("2.0℃~8.0℃", subtitle(R.id.item_tem_threshold));
        assertEquals("V1.0.3", subtitle(R.id.item_product_version));
        assertEquals("5", subtitle(R.id.item_interval));
        assertEquals("UTC+8", subtitle(R.id.item_timezone_select));
        assertEquals(activity.getString(R.string.single), subtitle(R.id.item_warn_mode));
        // Goods slots 0 and 3 show as waybill and receiver.
        assertEquals("SF1001", subtitle(R.id.item_waybill_no));
        assertEquals("Cold Store 7", subtitle(R.id.item_received_man));
        // the read finished: no loading and no failure dialog
        LoggerInRange.pass(6000);
        assertFalse(activity.isLoadingDialogShow());
        // Passes if no dialog was shown or the latest one is closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changedThresholdAndWarnModeAreSentAndReadBack() throws Exception {
        open();
        click(activity.findViewById(R.id.item_tem_threshold));
        Dialog range = picker();
        ((EditText) range.findViewById(R.id.et_min)).setText("-2.35");
        ((EditText) range.findViewById(R.id.et_max)).setText("8.4");
        // Submitted with two decimals; the logger keeps -2.35 while the screen later shows -2.3.
        click(range.findViewById(R.id.picker_btn_submit));
        click(activity.findViewById(R.id.item_warn_mode));
        Dialog mode = picker();
        // One row on from single; after the send the logger stores warn type 2 and the read-back
        // shows cumulative.
        turnWheel(mode, 1);
        click(mode.findViewById(R.id.picker_btn_submit));

        sendConfig();
        assertEquals(-2.35f, logger.getWarnMin(), 0.001f);
        assertEquals(8.4f, logger.getWarnMax(), 0.001f);
        assertEquals(2, logger.getWarnType());

        menu(R.id.tv_read_config);
        LoggerInRange.pass(3000);
        // Shown with one decimal, so -2.35 becomes -2.3.
        assertEquals("-2.3℃~8.4℃", subtitle(R.id.item_tem_threshold));
        assertEquals(activity.getString(R.string.cumulative), subtitle(R.id.item_warn_mode));
    }

    @Test
    public void fullLogFillsTheDataTab() {
        // Ten samples summing to 51.75, so the average 5.175 shows as 5.2℃; the highest is 9, the
        // first 4 and the last 6.
        logger.finishedRecord(4f, 5f, 9f, 6f, 1.5f, 5.5f, 4.5f, 3f, 7.25f, 6f);
        open();
        // the tab (the chart's marker holds an ll_data of its own)
        click(activity.findViewById(R.id.ll_tab).findViewById(R.id.ll_data));
        // Time for the log to be read after the tab is chosen.
        LoggerInRange.pass(5000);

        assertEquals("10", subtitle(R.id.item_record_count));
        assertEquals("5.2℃", subtitle(R.id.item_tem_avg));
        assertEquals("5min0s", subtitle(R.id.item_warn_max_length));
        assertTrue(subtitle(R.id.item_tem_max).startsWith("9.0℃/"));
        // a tap at either end of the chart shows the first and the last sample
        View chart = activity.findViewById(R.id.chart);
        View marker = activity.findViewById(R.id.cmv_mark);
        TextView value = (TextView) marker.findViewById(R.id.tv_value);
        TextView date = (TextView) marker.findViewById(R.id.tv_date);
        // x 0 and width - 1 are the chart's two ends, tapped half way down its height.
        Touch.tap(chart, 0);
        assertEquals(subtitle(R.id.item_record_start), date.getText().toString());
        assertTrue(value.getText().toString().endsWith(":4.0℃"));
        Touch.tap(chart, chart.getWidth() - 1);
        assertTrue(value.getText().toString().endsWith(":6.0℃"));
        // the log frames are not taken for live readings
        assertEquals("6.5℃", subtitle(R.id.item_tem));
    }

    @Test
    public void aReadWithNoAnswerForAMinuteEndsAndLiveReadingsAreTakenAgain() throws Exception {
        open();
        View data = activity.findViewById(R.id.ll_tab).findViewById(R.id.ll_data);
        // No looper run after this click, so what the logger queues in answer is still pending
        // when loseFramesInFlight drops it.
        data.performClick();
        range.loseFramesInFlight();
        // 61 s is just past the minute the read waits with no answer.
        LoggerInRange.pass(61000);
        // the idle link has closed; the tab again connects and reads the live temperature
        logger.setTemperature(7f);
        click(data);
        LoggerInRange.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "7.0℃".equals(subtitle(R.id.item_tem));
            }
        });
    }

    @Test
    public void unitChangeReachesTheLoggerAndRangesAreTakenInThatUnit() throws Exception {
        open();
        click(activity.findViewById(R.id.item_tem_unit));
        // ℉ is picked in the unit dialog; the submit below is on that same dialog.
        click(picker().findViewById(R.id.rb_tem_unit_f));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.picker_btn_submit));
        LoggerInRange.pass(1000);
        // The logger's unit stays 0, while the screen converts the reading: 6.5 × 1.8 + 32 = 43.7.
        assertEquals(0, logger.getUnit());
        assertEquals("43.7℉", subtitle(R.id.item_tem));

        menu(R.id.tv_read_config);
        LoggerInRange.pass(3000);
        assertEquals("℉", subtitle(R.id.item_tem_unit));
        // The 2 to 8 ℃ range read back in ℉: 2 × 1.8 + 32 = 35.6 and 8 × 1.8 + 32 = 46.4.
        assertEquals("35.6℉~46.4℉", subtitle(R.id.item_tem_threshold));

        // within the logger's limits (-30 ~ 70 ℃) in ℉; 200 ℉ is past them
        click(activity.findViewById(R.id.item_tem_threshold));
        Dialog range = picker();
        ((EditText) range.findViewById(R.id.et_min)).setText("33.8");
        ((EditText) range.findViewById(R.id.et_max)).setText("200");
        click(range.findViewById(R.id.picker_btn_submit));
        // In ℉ the limits are -22 to 158, so 200 is refused and the dialog stays up for a new
        // value.
        assertEquals(activity.getString(R.string.pls_enter_fixed_range), ShadowToast.getTextOfLatestToast());
        ((EditText) range.findViewById(R.id.et_max)).setText("77");
        click(range.findViewById(R.id.picker_btn_submit));
        assertFalse(range.isShowing());
        sendConfig();
        // Both ends are stored in ℃: (33.8 − 32) / 1.8 = 1 and (77 − 32) / 1.8 = 25.
        assertEquals(1f, logger.getWarnMin(), 0.001f);
        assertEquals(25f, logger.getWarnMax(), 0.001f);
    }

    @Test
    public void scannedWaybillIsSentToTheLogger() throws Exception {
        open();
        SettingItem waybill = (SettingItem) activity.findViewById(R.id.item_waybill_no);
        // The waybill item's accessory asks for a scan by starting QRScannerAddActivity for a
        // result.
        click(waybill.findViewById(R.id.setting_item_accessory));
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRScannerAddActivity.class.getName(), scan.intent.getComponent().getClassName());

        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource sound) {
                // the phone's speaker: the scanner's beep lasts 200 ms
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
        // The scanner is built by hand from the captured intent; Robolectric does not start it
        // from the request.
        Activity scanner = Robolectric.buildActivity(QRScannerAddActivity.class, scan.intent).setup().get();
        QrCamera.show((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner), "SF20240501");
        // 500 ms covers the 200 ms beep set above.
        LoggerInRange.pass(500);
        assertTrue(scanner.isFinishing());
        // The scanner's result goes back to the detail screen by hand, as the system would deliver
        // it on return.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("SF20240501", waybill.getSubTitle());

        sendConfig();
        // The scanned waybill goes to goods slot 0, the slot setUp filled with SF1001.
        assertEquals("SF20240501", logger.getGoodsInfo(0));
    }
}
