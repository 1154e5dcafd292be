package com.ixnelin.h7.detail.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.bean.User;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.server.CloudServer;
import com.ixnelin.h7.utils.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

/**
 * The landscape chart, started as ChartLayout starts it: with the history it was given and the
 * sensor's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class DeviceDataHorizontalActivityTest {

    private CloudServer server;
    private DeviceDataHorizontalActivity activity;
    private View chart;

    @Before
    public void setUp() throws Exception {
        // Three days of the cold room's temperature, one sample each 3 h (24 samples).
        server = CloudServer.start(0);
        User user = new User();
        user.setUsername("alice");
        user.setPsw("alice123");
        HashMap<String, Object> params = NetUtils.getParamsMap(user);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("deviceNumber", "A20001");
        params.put("startTime", format.format(new Date(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)));
        params.put("endTime", format.format(new Date()));
        params.put("maddress", "01");
        ResultDeviceData data = NetUtils.get("getData", params, ResultDeviceData.class);
        assertEquals(24, data.getHs().size());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDataHorizontalActivity.class);
        intent.putExtra("extra_device_data", data);
        intent.putExtra("extra_sensor", RuntimeEnvironment.getApplication().getString(R.string.temperature));
        activity = Robolectric.buildActivity(DeviceDataHorizontalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        chart = activity.findViewById(R.id.chart);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MotionEvent event(long down, long at, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(down, at, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps the chart in the given column (38dp each) and returns the tip's value line. */
    private String tapColumn(int column) {
        float x = column * 38 + 10;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x));
        chart.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, x));
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.tv_value)).getText().toString();
    }

    /** Two fingers on the chart, at the first x pair, then moving through the later pairs. */
    private void twoFingers(float... xs) {
        long t = SystemClock.uptimeMillis();
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        chart.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, xs[0]));
        chart.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << second), xs[0], xs[1]));
        for (int i = 0; i < xs.length; i += 2)
            chart.dispatchTouchEvent(event(t, t + 20 + i, MotionEvent.ACTION_MOVE, xs[i], xs[i + 1]));
        chart.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_POINTER_UP | (1 << second), xs[xs.length - 2], xs[xs.length - 1]));
        chart.dispatchTouchEvent(event(t, t + 60, MotionEvent.ACTION_UP, xs[xs.length - 2]));
        pause();
    }

    /** Lets the double-tap window (300 ms) pass. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void showsTheGivenSamplesZoomsOnAPinchAndClosesOnADoubleTap() {
        // Zoomed out, every other sample fits the screen: column 1 is the third sample.
        assertEquals("Temperature:4.1℃", tapColumn(0));
        pause();
        assertEquals("Temperature:4.0℃", tapColumn(1));
        pause();

        // Two fingers spread by more than 100dp: the hour scale, one sample a column.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 200));
        chart.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 250));
        chart.dispatchTouchEvent(event(t, t + 20, MotionEvent.ACTION_MOVE, 200, 250));
        chart.dispatchTouchEvent(event(t, t + 30, MotionEvent.ACTION_MOVE, 150, 300));
        chart.dispatchTouchEvent(event(t, t + 40, MotionEvent.ACTION_MOVE, 100, 400));
        chart.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400));
        chart.dispatchTouchEvent(event(t, t + 60, MotionEvent.ACTION_UP, 100));
        pause();
        assertEquals("Temperature:4.3℃", tapColumn(1));
        assertFalse(activity.isFinishing());

        // A second tap at once closes the screen.
        tapColumn(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPinchZoomsOutAndStaysOutOnceAllFits() {
        // zoomed out already: column 1 stays the third sample
        twoFingers(100, 400, 150, 350, 200, 300);
        assertEquals("Temperature:4.0℃", tapColumn(1));
        pause();
        // spread to the hour scale, then pinched back out to all
        twoFingers(200, 250, 150, 300, 100, 400);
        assertEquals("Temperature:4.3℃", tapColumn(1));
        pause();
        twoFingers(100, 400, 150, 350, 200, 300);
        assertEquals("Temperature:4.0℃", tapColumn(1));
    }

    @Test
    public void aTapBeforeTheDataArrivesIsIgnored() {
        // the chart gets its data half a second after the screen starts
        DeviceDataHorizontalActivity early = Robolectric.buildActivity(DeviceDataHorizontalActivity.class, activity.getIntent()).setup().get();
        chart = early.findViewById(R.id.chart);
        tapColumn(1);
        assertFalse(early.isFinishing());
    }
}
