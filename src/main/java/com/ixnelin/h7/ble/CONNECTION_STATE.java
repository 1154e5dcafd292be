/*
 * Link phases passed to IBleCallBack.onBleStateChanged while scanning and connecting.
 */
package com.ixnelin.h7.ble;

public enum CONNECTION_STATE {
    SCANNING,
    CONNECTED,
    CONNECTING,
    DISCONNECT,
    STOP_SCAN,
}
