/*
 * Builds m600 scan records by hand and checks what BleDevice.parseDevice reads from them: the
 * number, temperature, range, battery, work state, warning flag and full name. One record lies
 * inside its range and one below it, the second with negative whole parts marked by bit 7.
 */
package com.ixnelin.h7.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.bean.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scan records of m600 loggers as BleDevice.parseDevice reads them: flags, name, then the
 * manufacturer field with the number, state, battery, warning and three temperatures.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceTest {

    /**
     * Lays out three advertising fields in a 62-byte array whose unused tail stays zero: flags
     * (length 2), the name with type 0x09, then a manufacturer field of type 0xFF. Its length byte
     * 18 counts the type, two fixed bytes and the 15 manufacturer bytes each test passes, so a
     * different count leaves that byte wrong.
     */
    private static byte[] record(String name, int... manufacturer) {
        byte[] r = new byte[62];
        byte[] n = name.getBytes();
        r[0] = 2;
        r[1] = 0x01;
        r[2] = 0x06;
        r[3] = (byte) (n.length + 1);
        r[4] = 0x09;
        System.arraycopy(n, 0, r, 5, n.length);
        int p = 5 + n.length;
        r[p++] = 18;
        r[p++] = (byte) 0xFF;
        r[p++] = 0x4D;
        r[p++] = 0x36;
        for (int b : manufacturer) {
            r[p++] = (byte) b;
        }
        return r;
    }

    @Test
    public void readsNumberTemperatureAndWarning() {
        Context app = RuntimeEnvironment.getApplication();
        // B1, id 1234, recording, 86 %, 5.25 within 2.00..8.00
        BleDevice inRange = BleDevice.parseDevice(record("M600",
                'B', '1', 0, 0, 0x04, 0xD2, 3, 86, 0, 0x05, 25, 0x08, 0, 0x02, 0));
        // The four id bytes 0, 0, 0x04, 0xD2 make 1234, written after the two prefix letters as
        // eight digits.
        assertEquals("B100001234", inRange.getDeviceNumber());
        assertEquals(5.25f, inRange.getTem(), 0.001f);
        assertEquals(86, inRange.getBatteryData());
        assertEquals(app.getString(R.string.ble_state_recording), inRange.getWorkStatusStr(app));
        assertFalse(inRange.isWarning());
        assertTrue(inRange.getFullName().startsWith("M600 "));

        // whole parts carry the sign in bit 7: -3.50 below the range -2.00..8.00
        BleDevice cold = BleDevice.parseDevice(record("M600+",
                'B', '2', 0, 0x01, 0xE2, 0x40, 4, 40, 1, 0x83, -50, 0x08, 0, 0x82, 0));
        // Here 0x0001E240 is 123456, padded the same way to 00123456.
        assertEquals("B200123456", cold.getDeviceNumber());
        assertEquals(-3.5f, cold.getTem(), 0.001f);
        assertEquals(-2f, cold.getTemMin(), 0.001f);
        assertTrue(cold.isWarning());
        assertTrue(cold.getFullName().startsWith("M600+"));
        assertEquals(app.getString(R.string.ble_state_record_stop), cold.getWorkStatusStr(app));
    }
}
