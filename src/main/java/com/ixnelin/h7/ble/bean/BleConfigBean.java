/*
 * Holds a logger's settings as decoded from its config and goods-info replies. parseConfigPack
 * fills one of two field groups per call, chosen by the packet's first byte, so the bean is
 * complete only after both packets arrive. parseGoodPack only appends text, so clearGoodInfos must
 * run before goods info is read again. The getters turn raw bytes into display values, and
 * copyBean gives a snapshot that later parsing does not change.
 */
package com.ixnelin.h7.ble.bean;

import android.content.Context;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.bean.BaseBean;
import com.ixnelin.h7.utils.AppUtils;

import java.nio.ByteBuffer;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class BleConfigBean extends BaseBean {
    /**
     * First byte of the last config packet parsed; 0 and 1 select the field groups, and any other
     * value changes only this field.
     */
    public byte packIndex;

    public int id;

    public byte reportLanguage;

    public byte reportTemUnit = 1; //1为摄氏度 0 为华氏度
    public byte deviceProperty;
    public byte state;
    public byte versionH;
    public byte versionM;
    public byte versionL;
    public byte deviceTimezone;

    public byte second;
    public byte minute;
    public byte hour;
    public byte day;
    public byte month;
    public byte year;

    /**
     * Read with ByteBuffer's default big-endian order, so bytes 0x01 0x2C give 300.
     */
    public short recordDuration;
    public byte recordDeley;
    /**
     * Each limit is a whole part (after AppUtils.getTemHeight) plus a hundredths byte; getWarnMax
     * and getWarnMin combine them.
     */
    public byte warnTemMaxH;
    public byte warnTemMaxL;
    public byte warnTemMinH;
    public byte warnTemMinL;
    public byte startMode;
    public byte reportTimeZone;
    public byte warnType;
    /**
     * Stays 1 until packet 1 is parsed.
     */
    public byte allowButtonShutDown = 1;

    public byte powerOnDeley;
    /**
     * Filled one character per byte by parseGoodPack; the type byte selects the builder.
     */
    public StringBuilder waybillNo = new StringBuilder();
    public StringBuilder boxNo = new StringBuilder();
    public StringBuilder sendMan = new StringBuilder();
    public StringBuilder receiveMan = new StringBuilder();
    public StringBuilder goodDesc = new StringBuilder();
    public StringBuilder remark = new StringBuilder();

    public boolean isC () {
        return reportTemUnit == 1;
    }

    /**
     * Fresh builders are required before reading goods info again, because parseGoodPack appends
     * to whatever is already present.
     */
    public void clearGoodInfos () {
        waybillNo = new StringBuilder();
        boxNo = new StringBuilder();
        sendMan = new StringBuilder();
        receiveMan = new StringBuilder();
        goodDesc = new StringBuilder();
        remark = new StringBuilder();
    }

    @Override
    public String toString() {

        return "BleConfigBean{" +
                "reportLanguage=" + reportLanguage +
                ", deviceProperty=" + deviceProperty +
                ", reportTemUnit=" + reportTemUnit +
                ", powerOnDeley=" + powerOnDeley +
                ", recordDeley=" + recordDeley +
                ", startMode=" + startMode +
                ", reportTimeZone=" + reportTimeZone +
                ", warnType=" + warnType +
                ", allowButtonShutDown=" + allowButtonShutDown +
                ", waybillNo=" + waybillNo +
                ", boxNo=" + boxNo +
                ", sendMan=" + sendMan +
                ", receiveMan=" + receiveMan +
                ", goodDesc=" + goodDesc +
                ", remark=" + remark +
                '}';
    }

    /**
     * Copies every field declared here; each text field gets a new builder, so later appends to
     * either bean do not affect the other.
     */
    public BleConfigBean copyBean () {
        BleConfigBean result = new BleConfigBean();
        result.packIndex = packIndex;
        result.id = id;
        result.reportLanguage = reportLanguage;
        result.reportTemUnit = reportTemUnit; //1为摄氏度 0 为华氏度
        result.deviceProperty = deviceProperty;
        result.state = state;
        result.recordDuration = recordDuration;
        result.recordDeley = recordDeley;
        result.versionH = versionH;
        result.versionM = versionM;
        result.versionL = versionL;
        result.warnTemMaxH = warnTemMaxH;
        result.warnTemMaxL = warnTemMaxL;
        result.warnTemMinH = warnTemMinH;
        result.warnTemMinL = warnTemMinL;
        result.startMode = startMode;
        result.reportTimeZone = reportTimeZone;
        result.warnType = warnType;
        result.allowButtonShutDown = allowButtonShutDown;
        result.powerOnDeley = powerOnDeley;

        result.second = second;
        result.minute = minute;
        result.hour = hour;
        result.day = day;
        result.month = month;
        result.year = year;
        result.deviceTimezone = deviceTimezone;

        // When a source builder is null, the copy keeps the empty builder its constructor created.
        if (waybillNo != null) {
            result.waybillNo = new StringBuilder();
            result.waybillNo.append(waybillNo.toString());
        }
        if (boxNo != null) {
            result.boxNo = new StringBuilder();
            result.boxNo.append(boxNo.toString());
        }
        if (sendMan != null) {
            result.sendMan = new StringBuilder();
            result.sendMan.append(sendMan.toString());
        }
        if (receiveMan != null) {
            result.receiveMan = new StringBuilder();
            result.receiveMan.append(receiveMan.toString());
        }
        if (goodDesc != null) {
            result.goodDesc = new StringBuilder();
            result.goodDesc.append(goodDesc.toString());
        }
        if (remark != null) {
            result.remark = new StringBuilder();
            result.remark.append(remark.toString());
        }
        return result;
    }

    /**
     * Type bytes 0-5 select waybill, box, sender, receiver, description and remark; any other type
     * is ignored. Each following byte is widened to a char by itself, so multi-byte text encodings
     * are not decoded.
     */
    public void parseGoodPack (byte[] value) {
        byte type = value[0];
        if (type == 0) {
            for (int i = 1; i < value.length; i++) {
                waybillNo.append((char)value[i]);
            }
        } else if (type == 1) {
            for (int i = 1; i < value.length; i++) {
                boxNo.append((char)value[i]);
            }
        } else if (type == 2) {
            for (int i = 1; i < value.length; i++) {
                sendMan.append((char)value[i]);
            }
        } else if (type == 3) {
            for (int i = 1; i < value.length; i++) {
                receiveMan.append((char)value[i]);
            }
        } else if (type == 4) {
            for (int i = 1; i < value.length; i++) {
                goodDesc.append((char)value[i]);
            }
        } else if (type == 5) {
            for (int i = 1; i < value.length; i++) {
                remark.append((char)value[i]);
            }
        }
    }

    /**
     * States 1-4 have their own labels; 0 or any other value falls through to the used label.
     */
    public String getStateStr (Context context) {
        if (state == 1) {
            return context.getString(R.string.unstart);
        }
         else if (state == 2) {
            return context.getString(R.string.count_down_start);
        } else if (state == 3) {
            return context.getString(R.string.recording);
        } else if (state == 4) {
            return context.getString(R.string.stoped);
        }
         return context.getString(R.string.used);
    }

    /**
     * 3 means no alarm and 2 cumulative; every other value, including 0, shows as single.
     */
    public String getWarnTypeStr (Context context) {
        if (warnType == 3) {
            return context.getString(R.string.no_alarm);
        } else if (warnType == 2) {
            return context.getString(R.string.cumulative);
        }
        return context.getString(R.string.single);
    }

    /**
     * Both layouts read 16 bytes including the index byte; a shorter array throws
     * BufferUnderflowException midway, leaving the fields read before it already updated.
     */
    public void parseConfigPack (byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        packIndex = byteBuffer.get();
        // Layout 0: 4-byte big-endian id, five single bytes, 2-byte duration, delay byte and three
        // version bytes.
        if (packIndex == 0) {
            id = byteBuffer.getInt();
            reportLanguage = byteBuffer.get();
            deviceProperty = byteBuffer.get();
            reportTemUnit = byteBuffer.get(); //1为摄氏度 0 为华氏度
            powerOnDeley = byteBuffer.get();
            state = byteBuffer.get();
            recordDuration = byteBuffer.getShort();
            recordDeley = byteBuffer.get();
            versionH = byteBuffer.get();
            versionM = byteBuffer.get();
            versionL = byteBuffer.get();
        } else if (packIndex == 1) {
            warnTemMaxH = (byte) AppUtils.getTemHeight(byteBuffer.get());
            warnTemMaxL = byteBuffer.get();
            warnTemMinH = (byte) AppUtils.getTemHeight(byteBuffer.get());
            warnTemMinL = byteBuffer.get();
            startMode = byteBuffer.get();
            reportTimeZone = byteBuffer.get();
            warnType = byteBuffer.get();
            allowButtonShutDown = byteBuffer.get();
            second = byteBuffer.get();
            minute = byteBuffer.get();
            hour = byteBuffer.get();
            day = byteBuffer.get();
            month = byteBuffer.get();
            year = byteBuffer.get();
            deviceTimezone = byteBuffer.get();
        }
    }

    /**
     * e.g. warnTemMaxH 25 and warnTemMaxL 50 give 25 + 0.50 = 25.5.
     */
    public float getWarnMax() {
        return warnTemMaxH + warnTemMaxL * 0.01F;
    }

    public float getWarnMin () {
        return warnTemMinH + warnTemMinL * 0.01F;
    }

    public String getTimeZoneStr () {
        int timeZoneInt = reportTimeZone;
        if (reportTimeZone > 12) {
            // Values above 12 hold negative zones as 12 minus the offset, the encoding setTime
            // uses: 17 gives -17 + 12 = -5.
            timeZoneInt = -reportTimeZone + 12;
        }
        // Looks up zone IDs with that raw offset in milliseconds, e.g. 8 gives 28800000.
        String[] ids = TimeZone.getAvailableIDs(timeZoneInt * 60 * 60 * 1000);
        TimeZone tz ;
        // With no matching ID the phone's default zone name is shown instead; a matched ID yields
        // a SimpleTimeZone without daylight rules, so the standard-time name is returned.
        if (ids.length == 0) {
            tz = TimeZone.getDefault();
        } else {
            tz = new SimpleTimeZone(timeZoneInt * 60 * 60 * 1000, ids[0]);
        }
        return tz.getDisplayName(false,TimeZone.SHORT);
    }
}
