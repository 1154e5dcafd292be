/*
 * The one link between the app and a Bluetooth receipt printer: a classic-Bluetooth SPP connection
 * over an RFCOMM socket. PrintActivity takes it with getInstance(Context, Handler), which hands the
 * service that screen's Handler; DeviceListActivity stops it when the app's main screen goes.
 * connect opens the socket on a worker thread, a second thread then reads what the printer sends
 * back, and write sends ESC/POS bytes. Every state change and event is posted to the Handler with
 * the message codes and bundle keys that PrintActivity's handler switches on.
 */
package com.ixnelin.h7.printer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.activitys.PrintActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothService {
    private static final String TAG = "BluetoothService";
    // The Serial Port Profile, which Bluetooth receipt printers offer.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;       // stopped, no link
    public static final int STATE_LISTEN = 1;     // started, ready for a connect, no link
    public static final int STATE_CONNECTING = 2; // a socket is being opened
    public static final int STATE_CONNECTED = 3;  // linked to a printer

    private static BluetoothService sInstance;

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    private volatile Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;
    private String mDeviceName;

    private BluetoothService(Context context) {
        mContext = context.getApplicationContext();
        mAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Makes the service on first use. Every call hands it the caller's Handler, so events go to
     * the screen that asked last.
     */
    public static synchronized BluetoothService getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new BluetoothService(context);
        }
        sInstance.mHandler = handler;
        return sInstance;
    }

    /**
     * The service made earlier, or null when no screen has asked for it yet.
     */
    public static synchronized BluetoothService getInstance() {
        return sInstance;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * The name of the printer being connected or connected, set as soon as connect is called.
     */
    public synchronized String getDeviceName() {
        return mDeviceName;
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "state " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(PrintActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private void postText(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Drops any link or attempt and waits for connect (STATE_LISTEN).
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    /**
     * Opens an SPP link to the device on a worker thread, dropping any link or attempt before it.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        mDeviceName = device.getName();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(ConnectThread from, ConnectedThread link) {
        if (mConnectThread != from) {
            // stop or another connect came first: this link is no longer wanted
            link.cancel();
            return;
        }
        mConnectThread = null;
        mConnectedThread = link;
        link.start();
        postText(PrintActivity.MESSAGE_DEVICE_NAME, PrintActivity.DEVICE_NAME, mDeviceName);
        setState(STATE_CONNECTED);
    }

    /**
     * A failed attempt (MESSAGE_UNABLE_CONNECT) or a lost link (MESSAGE_CONNECTION_LOST) is
     * reported and the service goes back to STATE_LISTEN, unless stop or another connect has
     * dropped that thread already.
     */
    private synchronized void linkEnded(Thread from, int what) {
        if (from != mConnectThread && from != mConnectedThread) {
            return;
        }
        mConnectThread = null;
        mConnectedThread = null;
        mHandler.obtainMessage(what).sendToTarget();
        setState(STATE_LISTEN);
    }

    /**
     * Drops any link or attempt (STATE_NONE).
     */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Sends bytes to the connected printer; without a link they are dropped.
     */
    public void write(byte[] out) {
        ConnectedThread link;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            link = mConnectedThread;
        }
        link.write(out);
    }

    private static void closeQuietly(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    /**
     * Opens the RFCOMM socket; connect blocks until it succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            // Discovery slows a connection down a lot.
            mAdapter.cancelDiscovery();
            try {
                BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                synchronized (this) {
                    mSocket = socket;
                }
                socket.connect();
                connected(this, new ConnectedThread(socket));
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                cancel();
                linkEnded(this, PrintActivity.MESSAGE_UNABLE_CONNECT);
            }
        }

        synchronized void cancel() {
            if (mSocket != null) {
                closeQuietly(mSocket);
            }
        }
    }

    /**
     * Holds the open link: reads what the printer sends back and writes what the app prints.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInStream;
        private final OutputStream mOutStream;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mSocket = socket;
            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int bytes = mInStream.read(buffer);
                    if (bytes < 0) {
                        throw new IOException("the printer closed the link");
                    }
                    byte[] read = new byte[bytes];
                    System.arraycopy(buffer, 0, read, 0, bytes);
                    mHandler.obtainMessage(PrintActivity.MESSAGE_READ, bytes, -1, read).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "link lost", e);
                cancel();
                linkEnded(this, PrintActivity.MESSAGE_CONNECTION_LOST);
            }
        }

        void write(byte[] buffer) {
            try {
                mOutStream.write(buffer);
                mHandler.obtainMessage(PrintActivity.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
                postText(PrintActivity.MESSAGE_TOAST, PrintActivity.TOAST, mContext.getString(R.string.printer_write_failed));
            }
        }

        void cancel() {
            closeQuietly(mSocket);
        }
    }
}
