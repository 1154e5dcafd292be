/*
 * Drives the device detail screen's data tab through a JUnit rule that logs in and opens a device,
 * then checks the chart by tapping it and reading the tip's texts. setUp opens A20001, switches to
 * the data tab and waits until the chart is visible, so each test starts with the default sensor
 * and range loaded. Sensor and start-time changes go through wheel pickers moved by
 * WheelPickerTest.drag, and each query is followed by a wait until the loading dialog is gone. Two
 * reflection helpers at the end rewrite the server's sample arrays before a query, to check a long
 * range.
 */
package com.ixnelin.h7.detail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.activitys.DeviceDataHorizontalActivity;
import com.ixnelin.h7.detail.activitys.DeviceDetailActivity;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.detail.views.datagraphic.ChartLayout;
import com.ixnelin.h7.detail.views.picker.WheelPickerTest;
import com.ixnelin.h7.detail.activitys.PrintActivity;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.setting.views.SettingItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The data tab against the stand-in server: the chart of the chosen sensor over the chosen range,
 * the 30-day limit, the landscape chart and printing.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFragmentTest {

    /**
     * One rule instance per test; its open, click, tap and waitFor helpers drive the screens, and
     * two tests reach its screen and server fields directly.
     */
    @Rule
    public final CloudDetail cloud = new CloudDetail();
    /**
     * Set anew before each test by setUp; chartShown, tapChart and item all look their views up in
     * it.
     */
    private DeviceDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = cloud.open("alice", "alice123", "A20001");
        // The tab, not the chart tip's panel of the same id.
        CloudDetail.click(activity.findViewById(R.id.ll_tab).findViewById(R.id.ll_data));
        // Tests read the chart right away, so they may only start once it has been made visible.
        CloudDetail.waitFor(chartShown());
    }

    /**
     * Condition handed to waitFor: true once the chart view is visible. The anonymous class reads
     * the activity field at call time, not when it is built.
     */
    private Callable<Boolean> chartShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.chart).getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Taps the chart at its left or right edge and returns the tip's date and value. */
    private String tapChart(boolean right) {
        View chart = activity.findViewById(R.id.chart);
        // One pixel in from either edge keeps the touch inside the view's bounds; the tests read
        // the left tap as the range's first sample and the right tap as its last.
        CloudDetail.tap(chart, right ? chart.getWidth() - 1 : 1, chart.getHeight() / 2f);
        View mark = activity.findViewById(R.id.cmv_mark);
        // Fails at the tap if the tip never showed, rather than later on a stale or empty text.
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Value, min and max joined by single spaces, e.g. "温度1:5.3℃", "Min:2℃" and "Max:8℃" as
        // asserted below.
        return ((TextView) mark.findViewById(R.id.tv_value)).getText() + " "
                + ((TextView) mark.findViewById(R.id.tv_min_value)).getText() + " "
                + ((TextView) mark.findViewById(R.id.tv_max_value)).getText();
    }

    /**
     * Rows of the data tab show their current choice as the subtitle; the cast assumes the id
     * names a SettingItem.
     */
    private SettingItem item(int id) {
        return (SettingItem) activity.findViewById(id);
    }

    @Test
    public void drawsTheChosenSensorOverTheRangeAndRefusesMoreThan30Days() throws Exception {
        // The last 24 hours: samples 16..23 of the first temperature sensor (one each 3 h).
        assertEquals("温度1", item(R.id.item_sensor).getSubTitle());
        // The right edge gives 4.5℃, the same current temperature the detail tab shows for this
        // device.
        assertEquals("温度1:5.3℃ Min:2℃ Max:8℃", tapChart(false));
        assertEquals("温度1:4.5℃ Min:2℃ Max:8℃", tapChart(true));

        CloudDetail.click(item(R.id.item_sensor));
        // One row on, over a wheel showing five rows, moves the sensor list from index 0 to index
        // 1.
        WheelPickerTest.drag(CloudDetail.wheels().get(0), 1, 5);
        CloudDetail.clickInDialog(R.id.picker_btn_submit);
        assertEquals("湿度", item(R.id.item_sensor).getSubTitle());
        // The query button sends the request; the wait ends once the loading dialog is gone, that
        // is when the answer has been handled.
        CloudDetail.click(activity.findViewById(R.id.btn_query));
        CloudDetail.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.isLoadingDialogShow();
            }
        });
        // Only the first six characters, the sensor name and the first value, are compared; the
        // min and max of this sample go unchecked.
        assertEquals("湿度:52%", tapChart(false).substring(0, 6));
        assertEquals("湿度:55.5% Min:30% Max:70%", tapChart(true));

        // A start a year back is refused before any request: the chart keeps the humidity.
        String end = item(R.id.item_end_time).getSubTitle();
        CloudDetail.click(item(R.id.item_start_time));
        // One row back on the first wheel of the date picker moves the start one year earlier.
        WheelPickerTest.drag(CloudDetail.wheels().get(0), -1, 5);
        CloudDetail.clickInDialog(R.id.picker_btn_submit);
        CloudDetail.click(activity.findViewById(R.id.btn_query));
        // The refusal is a toast with no loading dialog, so no wait follows the click.
        assertEquals(activity.getString(R.string.tip_data_too_much), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isLoadingDialogShow());
        // End time and chart both keep the humidity query's values, so the refused query changed
        // nothing.
        assertEquals(end, item(R.id.item_end_time).getSubTitle());
        assertEquals("湿度:55.5% Min:30% Max:70%", tapChart(true));
    }

    @Test
    public void aDoubleTapOpensTheLandscapeChartWithTheLoadedSamples() {
        View chart = activity.findViewById(R.id.chart);
        // Both taps use the same time base: the second press comes 150 ms after the first and each
        // lift 50 ms after its press, well inside Android's double-tap timeout.
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 150}) {
            // Events go straight to the chart at one spot, so the two taps are close enough in
            // place to count as one double tap.
            chart.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            chart.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // Robolectric records started activities instead of running them; the next one is taken
        // from that record.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDataHorizontalActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the eight samples loaded in setUp, under the chart's own extra key.
        assertEquals(8, ((ResultDeviceData) intent.getSerializableExtra(ChartLayout.EXTRA_DEVICE_DATA)).getHs().size());

        // Built from the captured intent, so the landscape screen gets exactly what the data tab
        // sent.
        Activity landscape = Robolectric.buildActivity(DeviceDataHorizontalActivity.class, intent).setup().get();
        // Moves the main looper's clock on 600 ms so work posted with a delay during setup runs
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // x = 10 lies near the left edge, so the tip shows the first sample, 5.3℃ as in the
        // portrait chart.
        CloudDetail.tap(landscape.findViewById(R.id.chart), 10, 100);
        assertEquals("Temperature:5.3℃", ((TextView) landscape.findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void printOpensPrintActivityWithTheRangeAndDevice() {
        // Read before the click so the extras can be matched against what the rows showed.
        String start = item(R.id.item_start_time).getSubTitle();
        String end = item(R.id.item_end_time).getSubTitle();
        CloudDetail.click(activity.findViewById(R.id.btn_print));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), intent.getComponent().getClassName());
        // The extras use the keys extra_start_time, extra_end_time and extra_device, which
        // PrintActivity must read by the same names.
        assertEquals(start, intent.getStringExtra("extra_start_time"));
        assertEquals(end, intent.getStringExtra("extra_end_time"));
        assertEquals("A20001", ((ResultGetDevice) intent.getSerializableExtra("extra_device")).getDeviceNumber());
    }

    /** Picks the humidity, the second sensor. */
    private void pickHumidity() {
        CloudDetail.click(item(R.id.item_sensor));
        // One row on from the first sensor, as in the first test.
        WheelPickerTest.drag(CloudDetail.wheels().get(0), 1, 5);
        CloudDetail.clickInDialog(R.id.picker_btn_submit);
    }

    /**
     * Sends a query and returns only once the loading dialog is gone, so the chart holds the
     * answer.
     */
    private void query() throws Exception {
        CloudDetail.click(activity.findViewById(R.id.btn_query));
        CloudDetail.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.isLoadingDialogShow();
            }
        });
    }

    @Test
    public void aPickedSensorStaysWhenTheTabsChange() throws Exception {
        pickHumidity();
        CloudDetail.click(activity.findViewById(R.id.ll_tab).findViewById(R.id.ll_detail));
        CloudDetail.click(activity.findViewById(R.id.ll_tab).findViewById(R.id.ll_data));
        // Leaving for the detail tab and coming back must keep the picked sensor, so this query
        // asks for humidity, not the first sensor.
        query();
        assertEquals("湿度", item(R.id.item_sensor).getSubTitle());
        assertEquals("湿度:55.5% Min:30% Max:70%", tapChart(true));
    }

    @Test
    public void aPageMadeAgainShowsItsRangeSensorAndChart() throws Exception {
        String start = item(R.id.item_start_time).getSubTitle();
        String end = item(R.id.item_end_time).getSubTitle();
        // As a pager takes a page out of reach down to its fragment and makes it again.
        FragmentManager fragments = activity.getSupportFragmentManager();
        // commitNow runs each transaction at once, so the fragment's view is torn down before it
        // is made again while the fragment object itself lives on.
        for (Fragment fragment : fragments.getFragments())
            if (fragment instanceof DataFragment) {
                fragments.beginTransaction().detach(fragment).commitNow();
                fragments.beginTransaction().attach(fragment).commitNow();
            }
        // Rows are read from the rebuilt views, so the fragment must put its own range and sensor
        // back into them.
        assertEquals(start, item(R.id.item_start_time).getSubTitle());
        assertEquals(end, item(R.id.item_end_time).getSubTitle());
        assertEquals("温度1", item(R.id.item_sensor).getSubTitle());
        // The rebuilt chart loads again, and its right edge shows the temperature again.
        CloudDetail.waitFor(chartShown());
        assertEquals("温度1:4.5℃ Min:2℃ Max:8℃", tapChart(true));
    }

    @Test
    public void aLoadAnsweredAfterTheScreenIsLeftIsDropped() throws Exception {
        pickHumidity();
        // Queried, then the screen is left before the answer is taken.
        activity.findViewById(R.id.btn_query).performClick();
        // The activity is paused, stopped and destroyed while the query is still open.
        cloud.screen.pause().stop().destroy();
        // The only check: the loading flag must drop after the activity is gone, and a throw from
        // the late answer would fail the test.
        CloudDetail.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.isLoadingDialogShow();
            }
        });
    }

    @Test
    public void aRangeOf3000PointsIsDrawnToItsEnd() throws Exception {
        // The server's humidity sensor of A20001 holds 3000 samples of the range, one a second up
        // to two minutes ago: 1% for the first 2000, then 9%.
        Object data = field(cloud.server, "data");
        // In the server's state, the first device's second sensor is A20001's humidity.
        Object humidity = ((List<?>) field(((List<?>) field(data, "devices")).get(0), "sensors")).get(1);
        String[] vals = new String[3000], mins = new String[3000], maxs = new String[3000];
        long[] times = new long[3000];
        // Samples end two minutes before now so all 3000 lie inside the default range ending at
        // the current time.
        long last = System.currentTimeMillis() - 120000;
        for (int i = 0; i < 3000; i++) {
            // The value jumps to 9 at sample 2000, so a chart that stopped short would show 1% at
            // its right edge.
            vals[i] = i < 2000 ? "1" : "9";
            mins[i] = "0";
            maxs[i] = "10";
            // Sample i lies (2999 − i) seconds before the last: i = 0 is 2999 s earlier, i = 2999
            // is exactly last.
            times[i] = last - (2999 - i) * 1000L;
        }
        set(humidity, "vals", vals);
        set(humidity, "mins", mins);
        set(humidity, "maxs", maxs);
        set(humidity, "times", times);
        pickHumidity();
        query();
        // 9% at the right edge shows the last of the 3000 points was drawn.
        assertEquals("湿度:9% Min:0% Max:10%", tapChart(true));
    }

    /**
     * Reads a field declared on the object's own class, private or not; getDeclaredField does not
     * search superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object of, String name) throws Exception {
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /**
     * Replaces the field's value outright; a value of the wrong type makes set throw
     * IllegalArgumentException.
     */
    private static void set(Object of, String name, Object value) throws Exception {
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(of, value);
    }
}
