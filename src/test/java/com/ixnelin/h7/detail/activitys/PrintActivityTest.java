/*
 * Drives PrintActivity from opening to printed lines. setUp starts a CloudServer, stores alice's
 * credentials in the app's preferences, pairs a printer and fixes a one-day window.
 * openAndChoosePrinter opens the screen with that window and a device read from getDeviceInfor,
 * then runs the printer-list screen and hands its result back. The tests wait for the print button
 * to enable, then compare the printer's received lines with rows built from their own getData
 * queries over the same window. tearDown stops the BluetoothService instance and the server.
 */
package com.ixnelin.h7.detail.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.login.activitys.NetAnswers;
import com.ixnelin.h7.printer.sdk.BluetoothService;
import com.ixnelin.h7.printer.standin.PairedPrinter;
import com.ixnelin.h7.server.CloudServer;
import com.ixnelin.h7.utils.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** Printing a cloud device's history on the printer stand-in, with samples from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest {
    /**
     * The address the printer is paired under; it is saved in preferences after a successful print
     * and stays unsaved when the connection fails.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private CloudServer server;
    private H7Application app;
    private PairedPrinter printer;
    /**
     * Both window bounds serve as the intent extras and in the test's own getData queries, so the
     * expected rows cover the same samples the screen fetched.
     */
    private String start;
    private String end;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
        app = (H7Application) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the credentials are stored before any activity is
        // built.
        app.mSp.edit().putString("sp_username", "alice").putString("sp_psw", "alice123").commit();
        // PrinterListActivity lists this printer as item 0, which openAndChoosePrinter clicks.
        printer = PairedPrinter.pair("Receipt 58", ADDRESS);
        // the last day, as DataFragment hands it over
        long now = System.currentTimeMillis();
        // 24 * 3600 * 1000L is 86,400,000 ms, one day back; the first test expects 8 samples in
        // it.
        start = FORMAT.format(new Date(now - 24 * 3600 * 1000L));
        end = FORMAT.format(new Date(now));
    }

    @After
    public void tearDown() {
        // BluetoothService is reached through getInstance, so it is stopped after each test along
        // with the server.
        BluetoothService.getInstance().stop();
        server.stop();
    }

    /** A20001 from getDeviceInfor, as a logger with its temperature sensor only. */
    private ResultGetDevice temperatureLogger() {
        return coldRoom(false);
    }

    /** A20001 from getDeviceInfor, with or without its humidity sensor. */
    private ResultGetDevice coldRoom(boolean humidity) {
        // The reply is read as a raw JSON array, so one field can be dropped before Gson binds the
        // device.
        String reply = NetUtils.get("getDeviceInfor", NetUtils.getParamsMap("alice", "alice123"), false);
        for (JsonElement e : new JsonParser().parse(reply).getAsJsonArray()) {
            JsonObject device = e.getAsJsonObject();
            if (device.get("deviceNumber").getAsString().equals("A20001")) {
                // Without the humidity field the device prints a single sensor column, as the
                // header "温度1(℃)    时间" in the first test shows.
                if (!humidity)
                    device.remove("humidity");
                return new Gson().fromJson(device, ResultGetDevice.class);
            }
        }
        // Fails the test instead of returning null when the server lists no A20001.
        throw new AssertionError("no A20001");
    }

    /** Opens the print screen as DataFragment does and chooses the paired printer in the list. */
    private PrintActivity openAndChoosePrinter() {
        return openAndChoosePrinter(temperatureLogger());
    }

    private PrintActivity openAndChoosePrinter(ResultGetDevice device) {
        Intent intent = new Intent(app, PrintActivity.class);
        intent.putExtra("extra_start_time", start);
        intent.putExtra("extra_end_time", end);
        intent.putExtra("extra_device", device);
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        // No printer has been chosen yet, so printing must still be off.
        assertFalse(print.findViewById(R.id.btn_print).isEnabled());

        print.findViewById(R.id.tv_select_print).performClick();
        // Robolectric records the started activity without running it, so the test builds
        // PrinterListActivity from the same intent, clicks item 0 and delivers its result code and
        // intent back to print by hand.
        Intent toList = shadowOf(print).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(PrinterListActivity.class, toList).setup().get();
        shadowOf((ListView) list.findViewById(R.id.lv_printers)).performItemClick(0);
        shadowOf(print).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return print;
    }

    @Test
    public void printsTheHeaderTimesDeviceAndOneRowPerSampleEachTime() throws Exception {
        final PrintActivity print = openAndChoosePrinter();
        // The last test shows the button stays disabled when the printer can't be reached.
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return print.findViewById(R.id.btn_print).isEnabled();
            }
        });
        ((EditText) print.findViewById(R.id.et_print_header)).setText("Cold room");
        ((EditText) print.findViewById(R.id.et_attention)).setText("Keep cold");
        print.findViewById(R.id.btn_print).performClick();

        HashMap<String, Object> params = NetUtils.getParamsMap("alice", "alice123");
        params.put("deviceNumber", "A20001");
        params.put("startTime", start);
        params.put("endTime", end);
        params.put("maddress", "01");
        // The same window and sensor 01 that the screen prints, fetched directly to build the
        // expected rows.
        List<ResultDeviceData.HsBean> samples = NetUtils.get("getData", params, ResultDeviceData.class).getHs();
        String rule = "━━━━━━━━━━━━━━━━";
        // Twelve lines come before the samples: title, blank, start, rule, end, rule, attention,
        // rule, device, rule, blank and the column header.
        final List<String> expected = new ArrayList<>(Arrays.asList("Cold room", "",
                print.getString(R.string.start_time) + "    " + start, rule, print.getString(R.string.end_time) + "    " + end, rule,
                print.getString(R.string.attention) + "        Keep cold", rule, print.getString(R.string.device) + "        A20001", rule, "", "温度1(℃)    时间"));
        SimpleDateFormat slashes = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat row = new SimpleDateFormat("MM-dd HH:mm");
        for (ResultDeviceData.HsBean sample : samples)
            expected.add(String.format("%-12s", sample.getVal()) + row.format(slashes.parse(sample.getDateTime())));
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses >= so the wait ends once enough lines have arrived; the exact match is
                // checked afterwards.
                return printer.lines().size() >= expected.size();
            }
        });
        // One sample every 3 h over 24 h gives 8.
        assertEquals(8, samples.size());
        assertEquals(expected, printer.lines());

        // the same times again: the kept samples are printed once more
        print.findViewById(R.id.btn_print).performClick();
        // The copy is taken before appending, so the 20 expected lines are added once, giving 40.
        expected.addAll(new ArrayList<>(expected));
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return printer.lines().size() >= expected.size();
            }
        });
        assertEquals(expected, printer.lines());
        assertEquals(ADDRESS, app.mSp.getString(PrintActivity.SP_PRINTER_ADDRESS, ""));
        assertEquals("Keep cold", app.mSp.getString(PrintActivity.SP_ATTENTION, ""));
    }

    /**
     * Queries getData for one sensor address of A20001 over the current window.
     */
    private List<ResultDeviceData.HsBean> samples(String maddress) {
        HashMap<String, Object> params = NetUtils.getParamsMap("alice", "alice123");
        params.put("deviceNumber", "A20001");
        params.put("startTime", start);
        params.put("endTime", end);
        params.put("maddress", maddress);
        return NetUtils.get("getData", params, ResultDeviceData.class).getHs();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void printsAColumnPerSensorAndABlankWhereASensorHasNoMoreSamples() throws Exception {
        // the cold room gets a second temperature sensor on the server: the vaccine box's 温度2,
        // which samples 3 minutes before 温度1, so from 21 h 06 min 30 s ago it has one sample less
        List<Object> devices = (List<Object>) field(field(server, "data"), "devices");
        ((List<Object>) field(devices.get(0), "sensors")).add(((List<Object>) field(devices.get(3), "sensors")).get(1));
        // 1266 * 60 + 30 is 75,990 s, or 21 h 6 min 30 s; with 温度2 sampling 3 minutes before 温度1,
        // this start leaves 8 samples for 01 and 02 but only 7 for 03.
        start = FORMAT.format(new Date(System.currentTimeMillis() - (1266 * 60 + 30) * 1000L));

        // Humidity is kept here, so the print gets a third column.
        final PrintActivity print = openAndChoosePrinter(coldRoom(true));
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return print.findViewById(R.id.btn_print).isEnabled();
            }
        });
        print.findViewById(R.id.btn_print).performClick();
        // Addresses 01, 03 and 02 fill the 温度1, 温度2 and 湿度 columns in header order.
        List<ResultDeviceData.HsBean> first = samples("01"), second = samples("03"), humidity = samples("02");
        assertEquals(Arrays.asList(8, 7, 8), Arrays.asList(first.size(), second.size(), humidity.size()));
        final List<String> expected = new ArrayList<>(Arrays.asList("温度1(℃)   温度2(℃)   湿度(%)   时间"));
        SimpleDateFormat slashes = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat row = new SimpleDateFormat("MM-dd HH:mm");
        // Rows use 温度1's times with cells 11, 10 and 10 wide; the eighth row has a blank 温度2 cell,
        // padded to 10 spaces, because 03 has only 7 samples.
        for (int i = 0; i < 8; i++)
            expected.add(String.format("%-11s%-10s%-10s", first.get(i).getVal(), i < 7 ? second.get(i).getVal() : "",
                    humidity.get(i).getVal()) + row.format(slashes.parse(first.get(i).getDateTime())));
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The 11 lines before the column header are waited for but not compared.
                return printer.lines().size() >= 11 + expected.size();
            }
        });
        List<String> lines = printer.lines();
        assertEquals(expected, lines.subList(11, lines.size()));
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses.
     */
    private static Object field(Object of, String name) throws Exception {
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    @Test
    public void printerThatCannotBeReachedLeavesPrintingOff() throws Exception {
        // The printer now refuses connections, so choosing it must fail.
        printer.refuseConnect();
        final PrintActivity print = openAndChoosePrinter();
        NetAnswers.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any toast; the assert below then checks that it is the connection
                // failure.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(print.getString(R.string.unable_connect_device), ShadowToast.getTextOfLatestToast());
        assertFalse(print.findViewById(R.id.btn_print).isEnabled());
        // only a printer that connected is remembered
        assertEquals("", app.mSp.getString(PrintActivity.SP_PRINTER_ADDRESS, ""));
    }
}
