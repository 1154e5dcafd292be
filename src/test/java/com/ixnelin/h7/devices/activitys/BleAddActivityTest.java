/*
 * Drives BleAddActivity under Robolectric with M600Logger instances put in range through
 * LoggerInRange, and reads the ListView rows straight from its adapter. The first test runs a
 * plain scan and checks one found logger, its row fields and the found-count label. It then checks
 * that a tap starts BleDeviceDetailActivity with the device as a serializable extra and closes the
 * scan. The second starts the screen with extra_device_id, as a rescan does, and checks the single
 * placeholder row both before and after the named logger is seen.
 */
package com.ixnelin.h7.devices.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.bean.BleDevice;
import com.ixnelin.h7.ble.standin.LoggerInRange;
import com.ixnelin.h7.ble.standin.M600Logger;
import com.ixnelin.h7.detail.activitys.BleDeviceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The BLE scan list, started as the add sheet starts it, with m600 loggers in range.
 */
@RunWith(RobolectricTestRunner.class)
public class BleAddActivityTest {

    /**
     * Each test varies only the address and id; the reading is fixed at 6.5. The characters 'B'
     * and '1' plus id 1234 give the number "B100001234" that the rows assert, with the id
     * zero-padded after the two characters.
     */
    private static M600Logger logger(String address, int id) {
        M600Logger logger = new M600Logger("M600", address, 'B', '1', id);
        logger.setTemperature(6.5f);
        return logger;
    }

    /**
     * Asks the adapter for a new view with no convertView, so the row reflects the current data
     * without waiting for the ListView to lay itself out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsTheLoggerAndATapOpensIt() {
        // Turned on before setup, so the logger is already in range when the activity is created.
        LoggerInRange.turnOn(logger("C8:FD:19:00:12:34", 1234));
        BleAddActivity activity = Robolectric.buildActivity(BleAddActivity.class).setup().get();
        // Lets the scan run so the found logger reaches the adapter; the list is read only after
        // this.
        LoggerInRange.pass(1000);

        ListView list = (ListView) activity.findViewById(R.id.lv_devices);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("B100001234", text(row, R.id.tv_device_id));
        assertEquals("6.5℃", text(row, R.id.tv_temperature));
        assertEquals("2.0℃~8.0℃", text(row, R.id.tv_temperature_scope));
        assertEquals(activity.getString(R.string.ble_state_unable), text(row, R.id.tv_device_state));
        assertEquals(activity.getString(R.string.search_device_num) + "1",
                ((TextView) activity.findViewById(R.id.tv_device_num)).getText().toString());

        // performItemClick with the row view and position 0 fires the list's item listener the way
        // a tap would.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BleDeviceDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the device under "extra_device"; its MAC and number must come
        // through serialization unchanged.
        BleDevice device = (BleDevice) next.getSerializableExtra("extra_device");
        assertEquals("C8:FD:19:00:12:34", device.getMac());
        assertEquals("B100001234", device.getDeviceNumber());
        // Opening the detail also finishes the scan screen, so back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rescanKeepsOnlyTheLoggerAsked() {
        LoggerInRange.turnOn(logger("C8:FD:19:00:12:34", 1234));
        // Two loggers are in range, but the intent names only 5678, so the 1234 logger must never
        // reach the list.
        LoggerInRange.turnOn(logger("C8:FD:19:00:56:78", 5678));
        Intent intent = new Intent().putExtra("extra_device_id", "B100005678");
        BleAddActivity activity = Robolectric.buildActivity(BleAddActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.lv_devices);
        // until it is seen, the row holds the number and a spinner
        View row = row(list, 0);
        assertEquals("B100005678", text(row, R.id.tv_device_id));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rl_content).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pb_device_search).getVisibility());
        // A tap on the placeholder starts nothing, because the logger has not been seen yet.
        list.performItemClick(row, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The count stays 1 after the scan: the named logger fills the placeholder row instead of
        // adding one, and the other logger is left out.
        LoggerInRange.pass(1000);
        assertEquals(1, list.getAdapter().getCount());
        row = row(list, 0);
        assertEquals("B100005678", text(row, R.id.tv_device_id));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_content).getVisibility());
        assertEquals("6.5℃", text(row, R.id.tv_temperature));
    }
}
