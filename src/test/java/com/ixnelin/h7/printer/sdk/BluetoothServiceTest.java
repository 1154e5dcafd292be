/*
 * Checks BluetoothService's connect, write and stop against a paired printer set up for each test,
 * recording every message the service posts to its handler as a what:arg1 string, plus the device
 * name when the bundle carries one. The service works on its own threads, so each check first
 * waits for a target state and then runs the main looper so the queued messages reach the list
 * before it is compared.
 */
package com.ixnelin.h7.printer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnelin.h7.detail.activitys.PrintActivity;
import com.ixnelin.h7.printer.standin.PairedPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    // what:arg1 of each message, and the bundle's text for the ones that carry text
    private final List<String> mMessages = new ArrayList<>();
    private PairedPrinter mPrinter;
    private BluetoothService mService;

    @Before
    public void setUp() throws Exception {
        mPrinter = PairedPrinter.pair("Receipt 58", ADDRESS);
        // The handler runs on the main looper, so messages reach mMessages only when that looper
        // is idled, which awaitState does.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String text = msg.getData().getString(PrintActivity.DEVICE_NAME);
                mMessages.add(msg.what + ":" + msg.arg1 + (text != null ? ":" + text : ""));
            }
        };
        mService = BluetoothService.getInstance(RuntimeEnvironment.getApplication(), handler);
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    private void connectAndWait(int until) throws InterruptedException {
        mService.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        awaitState(until);
    }

    private void awaitState(int state) throws InterruptedException {
        // Polls the state for up to 500 rounds of 10 ms, about 5 s; a state never reached fails on
        // the assert after the loop rather than inside it.
        for (int i = 0; i < 500 && mService.getState() != state; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(state, mService.getState());
    }

    @Test
    public void connectReportsThePrinterCarriesTheBytesAndStopsQuietly() throws Exception {
        connectAndWait(BluetoothService.STATE_CONNECTED);
        assertEquals("Receipt 58", mService.getDeviceName());
        assertEquals(Arrays.asList("1:2", "4:0:Receipt 58", "1:3"), mMessages);

        // The text is written as GBK bytes; the expected line is the same text without its
        // newline, so the newline ends the printed line.
        mService.write("温度 21.5\n".getBytes(Charset.forName("GBK")));
        assertEquals(Arrays.asList("温度 21.5"), mPrinter.lines());

        mService.stop();
        // the printer's side of the dropped link closing later is not a lost link
        mPrinter.switchOff();
        // The sleep gives the service's threads time to see the closed link before the state is
        // checked.
        Thread.sleep(100);
        awaitState(BluetoothService.STATE_NONE);
        // Unlike the lost-link test below, stopping first adds no 6:0 entry when the printer then
        // closes its side.
        assertEquals(Arrays.asList("1:2", "4:0:Receipt 58", "1:3", "3:-1", "1:0"), mMessages);
    }

    @Test
    public void failedConnectReportsUnableToConnect() throws Exception {
        mPrinter.refuseConnect();
        // A refused connect falls back to STATE_LISTEN, not STATE_NONE.
        connectAndWait(BluetoothService.STATE_LISTEN);
        assertEquals(Arrays.asList("1:2", "7:0", "1:1"), mMessages);

        // Writing while not connected reaches the printer not at all.
        mService.write("lost\n".getBytes(Charset.forName("GBK")));
        assertTrue(mPrinter.lines().isEmpty());
    }

    @Test
    public void linkEndedByThePrinterIsReportedLost() throws Exception {
        connectAndWait(BluetoothService.STATE_CONNECTED);
        mPrinter.switchOff();
        // When the printer ends the link, the service also returns to STATE_LISTEN and reports 6:0
        // before the state change.
        awaitState(BluetoothService.STATE_LISTEN);
        assertEquals(Arrays.asList("1:2", "4:0:Receipt 58", "1:3", "6:0", "1:1"), mMessages);
    }
}
