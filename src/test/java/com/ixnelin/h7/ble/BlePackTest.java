/*
 * Checks the 20-byte frames exchanged with an m600 logger in both directions. The first test
 * connects BleHelper to an M600Logger, calls the BlePackUtils senders in order and compares each
 * frame the logger received: 0xAA, a length byte, a message byte, the data, then 0xFF padding. The
 * second feeds hand-made frames to BlePack.parsePack and a config page to BleConfigBean.
 */
package com.ixnelin.h7.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixnelin.h7.ble.bean.BleConfigBean;
import com.ixnelin.h7.ble.bean.BlePack;
import com.ixnelin.h7.ble.standin.LoggerInRange;
import com.ixnelin.h7.ble.standin.M600Logger;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The 20-byte frames BlePackUtils writes to a connected logger, and the frames BlePack parses.
 */
@RunWith(RobolectricTestRunner.class)
public class BlePackTest {

    /**
     * Turns each pair of hex digits into one byte; an odd trailing digit is dropped.
     */
    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hex(byte[] frame) {
        return HexUtil.encodeHexStr(frame).toUpperCase();
    }

    @Test
    public void framesWrittenToTheLogger() {
        M600Logger logger = new M600Logger("M600", "C8:FD:19:00:12:34", 'B', '1', 1234);
        LoggerInRange.turnOn(logger);
        BleHelper helper = BleHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.connectDevice(logger.getAddress());
        LoggerInRange.pass(1000);
        assertTrue(helper.isConnected());
        // Frames sent while connecting are counted here, so the checks below see only those these
        // calls write.
        int before = logger.getReceived().size();

        BlePackUtils.getConfigs();
        BlePackUtils.setTemWarnMin(new byte[]{AppUtils.toTemHeight((byte) -5), -50});
        BlePackUtils.setConfig(new byte[]{0x03, 0});
        // 17 bytes: a full chunk of 16 with more to follow, then the last byte
        BlePackUtils.setGoodInfo((byte) 0, "SF123456789012345".getBytes());

        List<byte[]> got = logger.getReceived().subList(before, logger.getReceived().size());
        assertEquals("AA010D0FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", hex(got.get(0)));
        // The minimum -5.50 goes out as 0x85 (5 with the sign bit) and 0xCE, which is -50
        // hundredths.
        assertEquals("AA020285CEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", hex(got.get(1)));
        assertEquals("AA020B0300FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", hex(got.get(2)));
        // The first goods chunk fills all 20 bytes: header, the slot byte 00 and the first 16 text
        // bytes.
        assertEquals("AA130C00" + hex("SF12345678901234".getBytes()), hex(got.get(3)));
        // The 17th text byte follows in a frame of length 2: the slot byte and that one byte.
        assertEquals("AA020C0035FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", hex(got.get(4)));
        assertEquals(-5.5f, logger.getWarnMin(), 0.001f);
        assertEquals(0, logger.getUnit());
        assertEquals("SF123456789012345", logger.getGoodsInfo(0));
    }

    @Test
    public void parsesFramesFromTheLogger() {
        BlePack live = new BlePack();
        // Length 8, so the data is the 8 bytes after the header and the padding is left out: 3 + 8
        // + 9 = 20.
        live.parsePack(bytes("AA0804" + "1E0A0E0F0518" + "0519" + "FFFFFFFFFFFFFFFFFF"));
        assertEquals(4, live.msg);
        assertArrayEquals(new byte[]{30, 10, 14, 15, 5, 24, 5, 25}, live.data);

        // a goods chunk with more to follow carries 17 data bytes, whatever its length byte says
        BlePack first = new BlePack();
        // Length byte 0x13 is 19, yet the data is the 17 bytes after the three header bytes.
        first.parsePack(bytes("AA130E00" + hex("SF12345678901234".getBytes())));
        assertEquals(17, first.data.length);
        assertNotEquals(first.length, first.data.length);
        BlePack last = new BlePack();
        last.parsePack(bytes("AA020E0035FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
        assertEquals(last.length, last.data.length);

        BlePack end = new BlePack();
        end.parsePack(bytes("AA0088FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
        assertEquals(BlePackUtils.MSG_END_DATA, end.msg);
        assertEquals(0, end.data.length);

        // config page 0 with a power-on delay of 5; the copy the detail screen edits keeps it
        BleConfigBean config = new BleConfigBean();
        // A 16-byte page beginning with page number 00; the 05 after 000004D2 01 00 01 is the
        // delay checked below.
        config.parseConfigPack(bytes("00" + "000004D2" + "01" + "00" + "01" + "05" + "00" + "000A" + "02" + "010003"));
        assertEquals(5, config.copyBean().powerOnDeley);
    }
}
