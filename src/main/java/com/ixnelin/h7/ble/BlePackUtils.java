/*
 * Builds command packets for the Bluetooth LE data logger and writes them through one shared
 * BleHelper. Each sender pairs a command code from the constants below with a payload, passes both
 * to BlePack.buildPack and hands the result to writeData, so init must run first or every packet
 * is only logged. parseTime reads timestamps back in the layout setTime writes, and setGoodInfo
 * splits long text into timed packets.
 */
package com.ixnelin.h7.ble;

import android.os.SystemClock;

import com.ixnelin.h7.ble.bean.BlePack;
import com.ixnelin.h7.utils.LogUtil;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class BlePackUtils {

    public static final byte MSG_START_RECORD = 0;
    public static final byte MSG_SET_RECORD_RANGE = 1;
    public static final byte MSG_SET_WARN_MIN = 2;
    public static final byte MSG_SET_WARN_MAX = 3;
    public static final byte MSG_GET_TEM = 4;
    public static final byte MSG_SET_TIME = 5;
    public static final byte MSG_STOP_RECORD = 6;
    public static final byte MSG_STOP_BUTTON_SHUT_DOWN = 7;
    public static final byte MSG_SET_BROCAST_TIME_RANGE = 8;
    public static final byte MSG_SET_WARN_TYPE = 9;
    public static final byte MSG_SET_DELAY_RECODE_TIME = 10;
    public static final byte MSG_SET_SYSTEM_CONFIG = 11;
    public static final byte MSG_SET_GOOD_INFO = 12;
    public static final byte MSG_GET_CONFIG_AND_TEM = 13;
    public static final byte MSG_GET_GOOG_INFO = 14;
    public  static final byte MSG_GET_TEM_DETAIL = 15;
    /**
     * 0x88 and 0x82 are above the signed byte range, so these casts store negative values; compare
     * them with received bytes as bytes, not as ints.
     */
    public static final byte MSG_END_DATA = (byte) 0x88;
    public static final byte MSG_ANSER = (byte) 0x82;

    /**
     * Set by init and read by writeData on every send; while it is null, packets are dropped
     * rather than throwing.
     */
    private static BleHelper sBleHelper;

    /**
     * Must be called before any send; until then writeData only logs and nothing reaches the
     * device.
     */
    public static void init (BleHelper bleHelper) {
        sBleHelper = bleHelper;
    }

    public static void setTime () {
        // Payload order is second, minute, hour, day, month (1-12), years since 2000, then zone;
        // parseTime reads the first six back in this order.
        byte[] bytes = new byte[7];
        Calendar calendar = Calendar.getInstance();
        bytes[0] = (byte) calendar.get(Calendar.SECOND);
        bytes[1] = (byte) calendar.get(Calendar.MINUTE);
        bytes[2] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        bytes[3] = (byte) calendar.get(Calendar.DATE);
        bytes[4] = (byte) (calendar.get(Calendar.MONTH) + 1);
        bytes[5] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        // Whole hours from UTC; integer division truncates, so a +5:30 zone sends 5.
        int timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;
        if (timeZoneOffset < 0) {
            // Negative zones are stored as 12 minus the offset, e.g. -5 becomes 17;
            // BleConfigBean.getTimeZoneStr reverses this for values above 12.
            timeZoneOffset = 12 - timeZoneOffset;
        }
        bytes[6] = (byte) timeZoneOffset;
        byte[] pack = BlePack.buildPack(MSG_SET_TIME, bytes);
        writeData(pack);
    }

    public static void getRealTimeData () {
        // Differs from getAllData only in the payload byte: 0 here, 1 there.
        byte[] pack = BlePack.buildPack(MSG_GET_TEM, new byte[] {0});
        writeData(pack);
    }

    public static void startRecord () {
        byte[] pack = BlePack.buildPack(MSG_START_RECORD, new byte[] {0, 1});
        writeData(pack);
    }

    public static void startRecord2 () {
        // Same command and payload as startRecord, but uses the buildPack overload that takes one
        // more byte, passed here as 0.
        byte[] pack = BlePack.buildPack(MSG_START_RECORD, new byte[] {0, 1}, (byte) 0);
        writeData(pack);
    }

    public static void getConfigs () {
        byte[] pack = BlePack.buildPack(MSG_GET_CONFIG_AND_TEM, new byte[] {(byte) 0x0f});
        writeData(pack);
    }

    public static void getGoodInfos() {
        byte[] pack = BlePack.buildPack(MSG_GET_GOOG_INFO, new byte[] {(byte) 0x0f});
        writeData(pack);
    }

    public static void getTemDetail() {
        byte[] pack = BlePack.buildPack(MSG_GET_TEM_DETAIL, new byte[] {(byte) 0x0f});
        writeData(pack);
    }

    public static void setConfig(byte[] bytes) {
        byte[] pack = BlePack.buildPack(MSG_SET_SYSTEM_CONFIG, bytes);
        writeData(pack);
    }

    public static void setReportTimeZone(byte[] bytes) {
        // Sends the caller's bytes under MSG_SET_TIME, the code setTime uses; no clock fields are
        // added here.
        byte[] pack = BlePack.buildPack(MSG_SET_TIME, bytes);
        writeData(pack);
    }

    public static void setTemWarnMax(byte[] bytes) {
        byte[] pack = BlePack.buildPack(MSG_SET_WARN_MAX, bytes);
        writeData(pack);
    }

    public static void setTemWarnMin(byte[] bytes) {
        byte[] pack = BlePack.buildPack(MSG_SET_WARN_MIN, bytes);
        writeData(pack);
    }

    public static void setWarnType(byte[] bytes) {
        byte[] pack = BlePack.buildPack(MSG_SET_WARN_TYPE, bytes);
        writeData(pack);
    }

    public static void setStopButtonShutDown(byte[] bytes) {
        byte[] pack = BlePack.buildPack(MSG_STOP_BUTTON_SHUT_DOWN, bytes);
        writeData(pack);
    }

    /**
     * Reads six bytes in the order setTime writes them and advances the buffer; when hasZone is true
     * the zone byte is consumed and ignored.
     */
    public static String parseTime(ByteBuffer byteBuffer, boolean hasZone) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        byte second = byteBuffer.get();
        byte minute = byteBuffer.get();
        byte hour = byteBuffer.get();
        byte date = byteBuffer.get();
        // Calendar months run 0-11, while the device byte runs 1-12 as setTime writes it.
        byte month = (byte) (byteBuffer.get() - 1);
        byte year = byteBuffer.get();
        if (hasZone) {
            //offset
            byteBuffer.get();
        }
        Calendar calendar = Calendar.getInstance();
        // The year byte counts from 2000, matching setTime; Calendar.set keeps the current
        // milliseconds, which the pattern drops.
        calendar.set(year + 2000, month, date, hour, minute, second);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static void setGoodInfo(byte index, byte[] content) {
        // Content is sent in 16-byte slices, each prefixed with index; e.g. 40 bytes gives 3
        // packets with payloads of 17, 17 and 9 bytes. Empty content gives 0 packets and sends
        // nothing.
        int packCount = content.length / 16;
        if (content.length % 16 != 0) {
            packCount++;
        }
        LogUtil.logE("总共包：" + packCount);
        for (int i = 0; i < packCount; i++) {
            if (i == packCount - 1) {
                // The last slice holds only what remains, 40 - 32 = 8 bytes in the example, plus
                // the index byte.
                byte[] bytes = new byte[content.length - i * 16 + 1];
                bytes[0] = index;
                System.arraycopy(content, i * 16, bytes, 1, bytes.length - 1);
                byte[] pack = BlePack.buildPack(MSG_SET_GOOD_INFO, bytes);
                // Overwrites byte 1 of the built packet with the payload length, 9 in the example.
                pack[1] = (byte) (content.length - i * 16 + 1);
                writeData(pack);
            } else {
                byte[] bytes = new byte[17];
                bytes[0] = index;
                System.arraycopy(content, i * 16, bytes, 1, bytes.length - 1);
                byte[] pack = BlePack.buildPack(MSG_SET_GOOD_INFO, bytes);
                pack[1] = (byte) (content.length - i * 16 + packCount - i);
                writeData(pack);
            }
            // Blocks the calling thread for 100 ms after each packet, so the 3-packet example
            // takes about 300 ms.
            SystemClock.sleep(100);
        }
    }

    public static void stopRecord() {
        // Uses the buildPack overload that takes no payload.
        byte[] pack = BlePack.buildPack(MSG_STOP_RECORD);
        writeData(pack);
    }

    public static void getAllData() {
        byte[] pack = BlePack.buildPack(BlePackUtils.MSG_GET_TEM, new byte[] {1});
        writeData(pack);
    }

    /**
     * Sends only while a helper is set and reports a connection; otherwise the bytes are logged
     * and lost, with no retry and no error for the caller.
     */
    public static void writeData (byte[] value) {
        if (sBleHelper != null && sBleHelper.isConnected()) {
            sBleHelper.send(value);
        } else {
            LogUtil.logE("写入失败:" + Arrays.toString(value));
        }
    }

}
