/*
 * Keeps an in-memory list of device numbers that mirrors one comma-joined string in the
 * application's SharedPreferences. init must run first because the list starts null, and getDevice
 * or addDeviceNumber before it would fail. addDeviceNumber appends a new number and then calls
 * serialize, which rewrites the whole stored string.
 */
package com.ixnelin.h7.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixnelin.h7.H7Application;

import java.util.ArrayList;

/**
 * 本地存储设备的工具类
 */
public class LocalDeviceUtils {
    private static String KEY_LOCAL_DEVICE = "key_local_device";
    // 设备的号码
    private static ArrayList<String> devices;
    private static String splitKey = ",";

    /**
     * Replaces any existing list, so calling it again drops in-memory entries that were never
     * serialized; a number containing a comma comes back as two entries.
     */
    public static void init() {
        devices = new ArrayList<>();
        String deviceStr = H7Application.getInstance().mSp.getString(KEY_LOCAL_DEVICE, "");
        LogUtil.logTemp("初始化本地设备：" + deviceStr);
        if (!TextUtils.isEmpty(deviceStr)) {
            String[] temps = deviceStr.split(splitKey);
            for (int i = 0; i < temps.length; i++) {
                devices.add(temps[i]);
            }
        }
    }

    /**
     * Returns the live list, so changes made through it are stored only when serialize next runs.
     */
    public static ArrayList<String> getDevice() {
        return devices;
    }

    /**
     * Reads the stored string rather than the in-memory list.
     */
    public static String getDevicesStr() {
        return H7Application.getInstance().mSp.getString(KEY_LOCAL_DEVICE, "");

    }

    public static boolean addDeviceNumber(String number) {
        if (!devices.contains(number)) {
            devices.add(number);
            serialize();
            return true;
        }
        LogUtil.logTemp("已经存在设备：" + number);
        return false;
    }

    /**
     * 将设备号码存储在本地
     */
    public static void serialize() {
        // Leaves the stored value untouched when the list is null or empty.
        if (devices == null || devices.isEmpty()) {
            return;
        }
        SharedPreferences sp = H7Application.getInstance().mSp;
        StringBuilder sb = new StringBuilder();
        // Puts the separator only between entries, so ["A","B","C"] becomes "A,B,C".
        for (int i = 0; i < devices.size(); i++) {
            if (i == devices.size() - 1) {
                sb.append(devices.get(i));
            } else {
                sb.append(devices.get(i) + splitKey);
            }
        }
        sp.edit().putString(KEY_LOCAL_DEVICE, sb.toString()).commit();
    }

}
