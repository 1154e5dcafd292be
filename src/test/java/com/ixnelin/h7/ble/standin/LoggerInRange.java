/*
 * Test helper: the Robolectric side of the logger stand-in. turnOn switches the shadowed Bluetooth
 * adapter on and puts an M600Logger in range: every 200 ms it hands its scan record to the scans
 * running on the adapter, and when the phone opens a GATT connection to its address it offers its
 * service and takes the connection through M600Logger.Link. The app's BleHelper is a singleton
 * built on the first test's adapter, so turnOn drops it and the next use builds it anew.
 */
package com.ixnelin.h7.ble.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.ixnelin.h7.ble.BleHelper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class LoggerInRange {
    private static final int ADVERTISING_INTERVAL = 200;

    private final M600Logger mLogger;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice mDevice;
    private final Handler mAir = new Handler(Looper.getMainLooper());

    private final Runnable mAdvertise = new Runnable() {
        @Override
        public void run() {
            byte[] record = mLogger.scanRecord();
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
                scan.onLeScan(mDevice, -60, record);
            }
            mAir.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    private LoggerInRange(final M600Logger logger) {
        mLogger = logger;
        mDevice = mAdapter.getRemoteDevice(logger.getAddress());
        shadowOf(mDevice).setName(logger.getName());
        shadowOf(mDevice).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                ShadowBluetoothGatt shadow = shadowOf(gatt);
                BluetoothGattService service = logger.gattService();
                shadow.addDiscoverableService(service);
                shadow.allowCharacteristicNotification(service.getCharacteristic(M600Logger.NOTIFY));
                M600Logger.Link link = logger.link(gatt, service, shadow.getGattCallback(), mAir);
                shadow.setGattCallback(link);
                link.accept();
            }
        });
        mAir.postDelayed(mAdvertise, ADVERTISING_INTERVAL);
    }

    public static LoggerInRange turnOn(M600Logger logger) {
        try {
            Field instance = BleHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return new LoggerInRange(logger);
    }

    /** The logger is out of reach for a moment: the frames it is sending now are lost. */
    public void loseFramesInFlight() {
        mAir.removeCallbacksAndMessages(null);
        mAir.postDelayed(mAdvertise, ADVERTISING_INTERVAL);
    }

    /** Lets the main looper run for the given time. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main looper run, 20 ms at a time, until the condition holds; work on background
     * threads, such as an AsyncTask, gets real time meanwhile. Fails after 30 s (the machine may
     * be busy).
     */
    public static void passUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met");
            }
            Thread.sleep(5);
            pass(20);
        }
    }
}
