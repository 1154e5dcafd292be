/*
 * Keeps one device's fields and sensor readings as strings, and derives its status from them.
 * isOther means offline, isWarning means the humidity sensor or any temperature sensor is in
 * alarm, and isNormal means neither. getWorkStatusStr checks offline before alarm, so an offline
 * device whose sensors are in alarm is labelled invalid. copyDevice gives a separate copy by a
 * Gson round trip.
 */
package com.ixnelin.h7.devices.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.ixnelin.h7.R;
import com.ixnelin.h7.common.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * A device of getDeviceInfor: its number, name, state and the last reading of each sensor.
 * isOffline "0" is online and any other value offline (a Bluetooth logger has none); a sensor whose
 * state is "1" is in alarm.
 */
public class ResultGetDevice extends BaseBean {
    protected String deviceNumber;
    protected String name;
    protected String type;
    protected String state;
    /**
     * Null counts as online, since isOther needs a non-null value other than "0".
     */
    private String isOffline;
    private String lastTime;
    private String uploadPeriod;
    private RsBean humidity;
    /**
     * A list because a device can carry several temperature probes; isWarning checks each one, and
     * any single probe in alarm is enough.
     */
    private List<RsBean> temperature;
    /**
     * Battery, signal, lat and lng carry a state too, but isWarning never reads it, so they cannot
     * put the device in alarm.
     */
    private RsBean battery;
    private RsBean signal;
    private RsBean lat;
    private RsBean lng;

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIsOffline() {
        return isOffline;
    }

    /**
     * Backed by lastTime; the getter's name differs from the field's.
     */
    public String getUpdateTime() {
        return lastTime;
    }

    public String getUploadPeriod() {
        return uploadPeriod;
    }

    public void setUploadPeriod(String uploadPeriod) {
        this.uploadPeriod = uploadPeriod;
    }

    public RsBean getHumidity() {
        return humidity;
    }

    public List<RsBean> getTemperature() {
        return temperature;
    }

    public RsBean getBattery() {
        return battery;
    }

    public RsBean getSignal() {
        return signal;
    }

    public RsBean getLat() {
        return lat;
    }

    public RsBean getLng() {
        return lng;
    }

    /**
     * Example: humidity state "0" and temperatures with states "0" and "1" give true at the second
     * probe. A null humidity or a null list is skipped rather than counted as an alarm.
     */
    public boolean isWarning() {
        if (humidity != null && "1".equals(humidity.state))
            return true;
        if (temperature != null)
            for (RsBean rsBean : temperature)
                if ("1".equals(rsBean.state))
                    return true;
        return false;
    }

    public boolean isOther() {
        return isOffline != null && !"0".equals(isOffline);
    }

    /**
     * Example: isOffline "1" with no alarm gives false here, because isOther alone rules out
     * normal.
     */
    public boolean isNormal() {
        return !isOther() && !isWarning();
    }

    public String getWorkStatusStr(Context context) {
        if (isOther())
            return context.getString(R.string.invalid);
        return context.getString(isWarning() ? R.string.warn : R.string.normal);
    }

    /**
     * Serialising to JSON and parsing back builds new RsBean objects and a new list, so editing
     * the copy's readings leaves this device unchanged.
     */
    public ResultGetDevice copyDevice() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), ResultGetDevice.class);
    }

    /**
     * One sensor's reading: its value, limits, alarm state and address.
     */
    public static class RsBean implements Serializable {
        private String data;
        private String max;
        private String min;
        private String isOffline;
        private String state;
        private String bname;
        private String aname;
        private String maddress;
        private String dataTime;

        public String getData() {
            return data;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getIsOffline() {
            return isOffline;
        }

        public String getState() {
            return state;
        }

        public String getBname() {
            return bname;
        }

        public String getAname() {
            return aname;
        }

        public String getMaddress() {
            return maddress;
        }

        public String getDataTime() {
            return dataTime;
        }
    }
}
