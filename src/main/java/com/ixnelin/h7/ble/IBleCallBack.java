/*
 * Receives scan hits with RSSI, connection phase changes, and byte arrays arriving from the
 * device.
 */
package com.ixnelin.h7.ble;

import android.bluetooth.BluetoothDevice;

public interface IBleCallBack {

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onBleStateChanged(CONNECTION_STATE connectionState);

    void handleLeData(byte[] value);
}
