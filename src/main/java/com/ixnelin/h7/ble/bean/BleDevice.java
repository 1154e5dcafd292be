/*
 * Represents one scanned logger, decoded from its advertisement bytes by parseDevice, with the
 * live temperature, alarm limits, battery and state it reports. Temperatures are kept as a whole
 * byte plus a hundredths byte and combined by getTem, getTemMax and getTemMin, which isWarning
 * compares. Identity comes from getDeviceNumber, so equals and hashCode treat rescans of the same
 * logger as one device, and copyDevice clones through Gson.
 */
package com.ixnelin.h7.ble.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.ixnelin.h7.R;
import com.ixnelin.h7.devices.bean.ResultGetDevice;
import com.ixnelin.h7.utils.AppUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class BleDevice extends ResultGetDevice {
    public BleConfigBean configBean = new BleConfigBean();
    public BleTemDetailBean temDetailBean = new BleTemDetailBean();

    private byte batteryData;

    private byte typeDataLength;
    private byte brocastType;
    private byte brocastMode;
    private byte nameLength;
    private byte nameType;
    private byte[] nameBytes;
    private byte dataLenth;
    /**
     * Its length of 3 fixes how many bytes parseDevice skips between the data length and the
     * prefix.
     */
    private byte[] garbageData = new byte[3];
    private byte devicePre;
    private byte deviceCode;

    private int id;

    private byte warnStatus;
    private byte temH;
    private byte temL;
    private byte temMaxH;
    private byte temMaxL;
    private byte temMinH;
    private byte temMinL;

    private String mac;
    private String updateTime;

    public boolean isShowPb;

    @Override
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public BleDevice () {
        super();
        // Every instance, including those built by parseDevice, gets the inherited type ble.
        type = "ble";
    }

    public String getFullName () {
        // nameLength counts the name type byte too, so 5 means a 4-byte name.
        if (nameLength == 5) {
            return "M600" + "  BLE PDF Temp Data Logger";
        }
        return "M600+ BLE PDF Temp Data Logger";
    }

    @Override
    public boolean isWarning() {
        // Equal limits disable the warning; that includes both being 0 when no limits were parsed.
        return (getTem() > getTemMax() || getTem() < getTemMin()) && getTemMax() != getTemMin();
    }

    public byte getBatteryData() {
        return batteryData;
    }

    public void setBatteryData(byte batteryData) {
        this.batteryData = batteryData;
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public void setNameBytes(byte[] nameBytes) {
        this.nameBytes = nameBytes;
    }

    public byte getDataLenth() {
        return dataLenth;
    }

    public void setDataLenth(byte dataLenth) {
        this.dataLenth = dataLenth;
    }

    public byte[] getGarbageData() {
        return garbageData;
    }

    public void setGarbageData(byte[] garbageData) {
        this.garbageData = garbageData;
    }

    public byte getDevicePre() {
        return devicePre;
    }

    public void setDevicePre(byte devicePre) {
        this.devicePre = devicePre;
    }

    public byte getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(byte deviceCode) {
        this.deviceCode = deviceCode;
    }

    public byte getWarnStatus() {
        return warnStatus;
    }

    public void setWarnStatus(byte warnStatus) {
        this.warnStatus = warnStatus;
    }

    public byte getTemH() {
        return temH;
    }

    public void setTemH(byte temH) {
        this.temH = temH;
    }

    public byte getTemL() {
        return temL;
    }

    public void setTemL(byte temL) {
        this.temL = temL;
    }

    public byte getTemMaxH() {
        return temMaxH;
    }

    public void setTemMaxH(byte temMaxH) {
        this.temMaxH = temMaxH;
    }

    public byte getTemMaxL() {
        return temMaxL;
    }

    public void setTemMaxL(byte temMaxL) {
        this.temMaxL = temMaxL;
    }

    public byte getTemMinH() {
        return temMinH;
    }

    public void setTemMinH(byte temMinH) {
        this.temMinH = temMinH;
    }

    public byte getTemMinL() {
        return temMinL;
    }

    public void setTemMinL(byte temMinL) {
        this.temMinL = temMinL;
    }

    /**
     * Reads the inherited state string, which parseDevice sets from a signed byte; 2 and unknown
     * values give an empty string.
     */
    @Override
    public String getWorkStatusStr(Context context) {
        int res = -1;
        if (state.equals("0")) {//等待工作
            res = R.string.ble_state_unable;
        } else if (state.equals("1")){//自动时间准备
            res = R.string.ble_state_record_countdown;
        } else if (state.equals("3")) {//开始运行
            res = R.string.ble_state_recording;
        } else if (state.equals("4")) {//停止运行
            res = R.string.ble_state_record_stop;
        } else if (state.equals("5")) {//超过加电时限
            res = R.string.ble_state_close;
        }
        if (res == -1) {
            return "";
        } else {
            return context.getString(res);
        }
    }

    /**
     * Advertisement layout: five header bytes, name, data length, three skipped bytes, prefix,
     * code, 4-byte big-endian id, state, battery, warn status, then three two-byte temperatures. A
     * 4-byte name needs 28 bytes; shorter input throws BufferUnderflowException.
     */
    public static BleDevice parseDevice (byte[] bytes) {
        BleDevice bleDevice = new BleDevice();
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        bleDevice.typeDataLength = byteBuffer.get();
        bleDevice.brocastType = byteBuffer.get();
        bleDevice.brocastMode = byteBuffer.get();
        bleDevice.nameLength = byteBuffer.get();
        bleDevice.nameType = byteBuffer.get();
        int nameBytesLength = bleDevice.nameLength - 1;
        // nameLength is a signed byte, so a raw value above 127 turns negative here; both this and
        // an overlong name raise the same exception that a short buffer would.
        if (nameBytesLength < 0 || nameBytesLength > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        bleDevice.nameBytes = new byte[nameBytesLength];
        byteBuffer.get(bleDevice.nameBytes);
        bleDevice.dataLenth = byteBuffer.get();
        byteBuffer.get(bleDevice.garbageData);
        bleDevice.devicePre = byteBuffer.get();
        bleDevice.deviceCode = byteBuffer.get();
        bleDevice.id = byteBuffer.getInt();
        // Stored as decimal text, e.g. byte 3 gives "3", which getWorkStatusStr matches.
        bleDevice.state = "" + byteBuffer.get();
        bleDevice.batteryData = byteBuffer.get();
        bleDevice.warnStatus = byteBuffer.get();
        bleDevice.temH = (byte) AppUtils.getTemHeight(byteBuffer.get());
        bleDevice.temL = byteBuffer.get();

        bleDevice.temMaxH = (byte) AppUtils.getTemHeight(byteBuffer.get());
        bleDevice.temMaxL = byteBuffer.get();
        bleDevice.temMinH = (byte) AppUtils.getTemHeight(byteBuffer.get());
        bleDevice.temMinL = byteBuffer.get();

        // Stamped with the phone's clock at parse time, not the logger's.
        bleDevice.updateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());

        return bleDevice;
    }

    @Override
    public BleDevice copyDevice () {
        // Serialises to JSON and back with Gson, so the copy has its own field values and its own
        // nested beans.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), BleDevice.class);
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getDeviceNumber() {
        // Builds prefix char, code char and an 8-digit zero-padded id, e.g. 65, 66 and 123 give
        // "AB00000123"; when id and prefix are both 0, the inherited deviceNumber is used.
        if (id != 0 || devicePre != 0) {
            return String.format("%c%c%08d", devicePre, deviceCode, id);
        }
        return deviceNumber;
    }

    @Override
    public String toString() {
        return "Device{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", id=" + id +
                ", nameBytes=" + Arrays.toString(nameBytes) +
                ", dataLenth=" + dataLenth +
                ", garbageData=" + Arrays.toString(garbageData) +
                ", devicePre=" + devicePre +
                ", deviceCode=" + deviceCode +
                ", state=" + state +
                ", batteryData=" + batteryData +
                ", warnStatus=" + warnStatus +
                ", tem=" + temH + "." + temL +
                ", temMax=" + temMaxH + "." + temMaxL +
                ", temMin=" + temMinH + "." + temMinL +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares device numbers only, so two readings of one logger are equal; hashCode uses the
        // same value to stay consistent.
        return ((BleDevice)o).getDeviceNumber().equals(getDeviceNumber());
    }

    @Override
    public int hashCode() {
        return getDeviceNumber().hashCode();
    }

    public float getTem () {
        // e.g. temH 21 and temL 37 give 21.37.
        return temH + temL * 0.01F;
    }

    public float getTemMax () {
        return temMaxH + temMaxL * 0.01F;
    }

    public float getTemMin () {
        return temMinH + temMinL * 0.01F;
    }

    /**
     * Splits the value back into the two bytes getTem uses, e.g. 21.5 gives temH 21 and temL 2150
     * % 100 = 50.
     */
    public void setTem (float tem) {
        this.tem = tem;
        this.temH = (byte) tem;
        this.temL = (byte) (tem * 100 % 100);
    }
    private float tem;
}
