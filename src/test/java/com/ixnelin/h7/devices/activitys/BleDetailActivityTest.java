/*
 * Runs BleDetailActivity against an M600Logger that already holds a finished record of readings.
 * open() builds the BleDevice the way a scan would, from the logger's scan record plus its name
 * and address, passes it under EXTRA_BLE_DEVICE and lets time pass so the screen connects. Tests
 * read the live-reading label, press the all-data button to load the log into the chart, and tap
 * the chart's two ends through Touch to read the marker's value. Another test presses save with a
 * CloudServer running and checks the local device store and the next screen.
 */
package com.ixnelin.h7.devices.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.Touch;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.ble.standin.LoggerInRange;
import com.ixnelin.h7.ble.standin.M600Logger;
import com.ixnelin.h7.server.CloudServer;
import com.ixnelin.h7.utils.LocalDeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The older BLE screen, started with extra_ble_device, against an m600 logger holding a log.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDetailActivityTest {

    /** Opens the screen with the logger as a scan found it, and lets it connect. */
    private static BleDetailActivity open(M600Logger logger) {
        LoggerInRange.turnOn(logger);
        // parseDevice fills the device from the advertised record; the MAC comes with a BLE scan
        // result rather than inside the record, so it is set here by hand along with the name.
        BleDevice device = BleDevice.parseDevice(logger.scanRecord());
        device.setName(logger.getName());
        device.setMac(logger.getAddress());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleDetailActivity.class)
                .putExtra(BleDetailActivity.EXTRA_BLE_DEVICE, device);
        BleDetailActivity activity = Robolectric.buildActivity(BleDetailActivity.class, intent).setup().get();
        // A 3000 wait is enough for the connection and the first live reading; the tests read the
        // live label right after open returns.
        LoggerInRange.pass(3000);
        return activity;
    }

    @Test
    public void readsAllDataIntoTheChart() {
        M600Logger logger = new M600Logger("M600", "C8:FD:19:00:12:34", 'B', '1', 1234);
        logger.setTemperature(6.5f);
        // Ten logged readings; the first, 4.0, is the value a tap on the chart's left edge shows.
        logger.finishedRecord(4f, 5f, 9f, 6f, 1.5f, 5.5f, 4.5f, 3f, 7.25f, 6f);
        BleDetailActivity activity = open(logger);
        TextView live = (TextView) activity.findViewById(R.id.tv_real_time_data);
        // Only the end of the label, ":6.5" plus the unit, is matched, and the label text is
        // passed as the failure message.
        assertTrue(live.getText().toString(), live.getText().toString().endsWith(":6.5" + activity.getString(R.string.temperature_unit)));

        activity.findViewById(R.id.btn_all_data).performClick();
        // A second wait lets the log download finish before the chart is drawn.
        LoggerInRange.pass(3000);
        View chart = activity.findViewById(R.id.chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // the chart draws its time axis
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        TextView value = (TextView) activity.findViewById(R.id.cmv_mark).findViewById(R.id.tv_value);
        // An x of 0 is the chart's left edge, where the first logged value sits.
        Touch.tap(chart, 0);
        assertTrue(value.getText().toString().endsWith(":4.0" + activity.getString(R.string.temperature_unit)));
        // after the log, the live reading asked for again
        Touch.tap(chart, chart.getWidth() - 1);
        assertTrue(value.getText().toString().endsWith(":6.5" + activity.getString(R.string.temperature_unit)));
    }

    @Test
    public void theLiveChartRedrawnBeforeTheLogArrivesKeepsItsAxis() {
        M600Logger logger = new M600Logger("M600", "C8:FD:19:00:12:34", 'B', '1', 1234);
        // Only two readings are logged; the first, 4.0, is the one checked.
        logger.finishedRecord(4f, 5f);
        BleDetailActivity activity = open(logger);
        View chart = activity.findViewById(R.id.chart);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        // The click and the draw both happen before any time passes, so the chart is drawn while
        // it holds only live data and the log arrives after. The tap at x 0 must still read the
        // first logged value.
        activity.findViewById(R.id.btn_all_data).performClick();
        chart.draw(new Canvas(bitmap));
        LoggerInRange.pass(3000);
        Touch.tap(chart, 0);
        TextView value = (TextView) activity.findViewById(R.id.cmv_mark).findViewById(R.id.tv_value);
        assertTrue(value.getText().toString().endsWith(":4.0" + activity.getString(R.string.temperature_unit)));
    }

    @Test
    public void saveBindsTheLoggerAndOpensTheList() throws Exception {
        CloudServer server = CloudServer.start(0);
        try {
            final BleDetailActivity activity = open(new M600Logger("M600", "C8:FD:19:00:12:34", 'B', '1', 1234));
            activity.findViewById(R.id.btn_save).performClick();
            // Time is advanced until the screen is finishing, so the checks below run only once
            // the save has ended.
            LoggerInRange.passUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
            // no one is logged in: the phone keeps the number the screen sends, the logger's id
            assertTrue(LocalDeviceUtils.getDevice().contains("1234"));
            assertEquals(DeviceListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop();
        }
    }
}
