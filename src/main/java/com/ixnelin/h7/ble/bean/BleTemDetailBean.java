/*
 * Gathers one temperature-record summary that a device sends across several packets, each starting
 * with an index byte. parseData is called once per packet and fills only the fields for that
 * index, so a full summary needs indices 0 to 3 parsed into the same instance. Any other index is
 * ignored. Timestamps come from BlePackUtils.parseTime. Durations are turned into localized text
 * by parseTimeLength. Each temperature is read as two bytes: AppUtils.getTemHeight of the first,
 * plus the second in hundredths.
 */
package com.ixnelin.h7.ble.bean;

import android.support.annotation.NonNull;

import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.BlePackUtils;
import com.ixnelin.h7.common.bean.BaseBean;
import com.ixnelin.h7.utils.AppUtils;
import com.ixnelin.h7.utils.LogUtil;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ble 主动上传的数据 温度集合
 */

public class BleTemDetailBean extends BaseBean {

    private String recordTime;//记录时间
    private String endRecordTime;//结束记录时间
    private String recordLength = "";//本次记录时长
    private short recordCount;//本次温度采集点数
    private float temAvg;//本次温度平均值
    private float temMKT;//本次温度实际动力学温度值
    private String warnMaxLength;//温度高于警戒上限时长
    private String warnMinLength;//温度低于警戒下限时长

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getEndRecordTime() {
        return endRecordTime;
    }

    public void setEndRecordTime(String endRecordTime) {
        this.endRecordTime = endRecordTime;
    }

    public String getRecordLength() {
        return recordLength;
    }

    public void setRecordLength(String recordLength) {
        this.recordLength = recordLength;
    }

    public short getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(short recordCount) {
        this.recordCount = recordCount;
    }

    public float getTemAvg() {
        return temAvg;
    }

    public void setTemAvg(float temAvg) {
        this.temAvg = temAvg;
    }

    public float getTemMKT() {
        return temMKT;
    }

    public void setTemMKT(float temMKT) {
        this.temMKT = temMKT;
    }

    public String getWarnMaxLength() {
        return warnMaxLength;
    }

    public void setWarnMaxLength(String warnMaxLength) {
        this.warnMaxLength = warnMaxLength;
    }

    public String getWarnMinLength() {
        return warnMinLength;
    }

    public void setWarnMinLength(String warnMinLength) {
        this.warnMinLength = warnMinLength;
    }

    /**
     * Joins max, with its unit picked by useC, and the max time from packet 3. Before packet 3 is
     * parsed, max is 0 and the time part is the text "null".
     */
    public String getMaxTemTime(boolean useC) {
        return AppUtils.getTemAndUnit(max, useC) + "/" + maxTemTime;
    }

    public String getMinTemTime(boolean useC) {
        return AppUtils.getTemAndUnit(min, useC) + "/" + minTemTime;
    }

    private String maxTime;
    private float max;
    private String minTime;
    private float min;

    private String maxTemTime;
    private String minTemTime;
    private String readDataTime;
    /**
     * Index of the last packet parsed. Java bytes are signed, so indices are compared as
     * -128..127.
     */
    byte packIndex;

    public void parseData(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        packIndex = buffer.get();//包索引 为0时，表明此时为索引包；
        // The index packet also stamps readDataTime with the phone's own clock at the moment it
        // arrives, not the device's.
        if (packIndex == 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            readDataTime = format.format(new Date());
            recordTime = BlePackUtils.parseTime(buffer, true);
            endRecordTime = BlePackUtils.parseTime(buffer, true);
        } else if (packIndex == 1) {
            String length = parseTimeLength(buffer);
            // ByteBuffer's default big-endian order applies, so the high byte of the sample count
            // comes first.
            short count = buffer.getShort();
            // Java evaluates left to right, so getTemHeight consumes the first byte before the
            // hundredths byte is read. The hundredths byte is signed, so a second byte of 50 adds
            // 0.50 and a negative byte subtracts.
            float temAvg = AppUtils.getTemHeight(buffer.get()) + buffer.get() * 0.01f;
            float MKT = AppUtils.getTemHeight(buffer.get()) + buffer.get() * 0.01f;
            recordLength = length;
            recordCount = count;
            this.temAvg = temAvg;
            temMKT = MKT;
        } else if (packIndex == 2) {
            // Packet 2 holds two 5-byte durations back to back: time above the upper limit, then
            // time below the lower limit.
            String maxLength = parseTimeLength(buffer);
            String minLength = parseTimeLength(buffer);
            warnMaxLength = maxLength;
            warnMinLength = minLength;
        } else if (packIndex == 3) {
            LogUtil.log("转变数据");
            // The boolean passed to parseTime differs from packet 0; each max and min time is
            // followed by its own two-byte temperature.
            String maxTime = BlePackUtils.parseTime(buffer, false);
            float max = AppUtils.getTemHeight(buffer.get()) + buffer.get() * 0.01f;
            String minTime = BlePackUtils.parseTime(buffer, false);
            float min = AppUtils.getTemHeight(buffer.get()) + buffer.get() * 0.01f;
            maxTemTime = maxTime;
            this.max = max;
            minTemTime = minTime;
            this.min = min;
        }
    }

    /**
     * Reads a 2-byte day count and then single hour, minute and second bytes (5 bytes in total).
     * Leading zero units are dropped, but once a larger unit is present the smaller ones are kept
     * even when zero, and seconds always appear. Example: day 0, hour 2, minute 0, second 5 gives
     * 2 hours, 0 minutes, 5 seconds, each followed by its localized unit string.
     */
    @NonNull
    private String parseTimeLength(ByteBuffer buffer) {
        short day = buffer.getShort();
        byte hour = buffer.get();
        byte minute = buffer.get();
        byte second = buffer.get();
        String sTime = "";
        if (day > 0) {
            sTime = day + H7Application.getInstance().getString(R.string.day_count);
        }
        if (hour > 0 || !sTime.isEmpty()) {
            sTime += hour + H7Application.getInstance().getString(R.string.hour);
        }
        if (minute > 0 || !sTime.isEmpty()) {
            sTime += minute + H7Application.getInstance().getString(R.string.minute);
        }
        sTime += second + H7Application.getInstance().getString(R.string.second);
        return sTime;
    }

    public String getReadDataTime() {
        return readDataTime;
    }

    public void setReadDataTime(String readDataTime) {
        this.readDataTime = readDataTime;
    }
}
