/*
 * Test helper: the Robolectric side of the printer stand-in. pair makes the shadowed Bluetooth
 * adapter on, with one paired device of the given name and address, and sets up the RFCOMM socket
 * that device hands out so that every byte written to it goes to an EscPosPrinter. Robolectric
 * hands one socket to all devices and makes it anew for each test, so a test pairs one printer
 * and connects to it once.
 */
package com.ixnelin.h7.printer.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PairedPrinter {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final EscPosPrinter mPaper = new EscPosPrinter();
    private final BluetoothSocket mSocket;

    private PairedPrinter(BluetoothDevice device) throws IOException {
        mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        shadowOf(mSocket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                mPaper.accept(b, off, len);
            }
        });
    }

    public static PairedPrinter pair(String name, String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return new PairedPrinter(device);
    }

    /**
     * The lines printed so far.
     */
    public List<String> lines() {
        return mPaper.lines();
    }

    /**
     * Makes the next connect to the printer fail.
     */
    public void refuseConnect() {
        try {
            mSocket.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the link from the printer's side, as when it is switched off.
     */
    public void switchOff() throws IOException {
        shadowOf(mSocket).getInputStreamFeeder().close();
    }
}
