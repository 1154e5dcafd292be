/*
 * Decodes temperature readings from device bytes: parseLiveData reads a timestamp then one
 * reading, while parseBleData turns a buffer into a series of untimed readings. These parsers fill
 * only time and tem; humidity, max and min stay 0.
 */
package com.ixnelin.h7.ble.bean;

import com.ixnelin.h7.ble.BlePackUtils;
import com.ixnelin.h7.common.bean.BaseBean;
import com.ixnelin.h7.utils.AppUtils;

import java.nio.ByteBuffer;

public class BleDataBean extends BaseBean {

    public String time;
    public float tem;
    public float humidity;

    public float max;
    public float min;

    public static BleDataBean parseLiveData (byte[] value) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(value);
        String time = BlePackUtils.parseTime(byteBuffer, false);
        // Whole part through AppUtils.getTemHeight plus the next byte as hundredths, e.g. 23 and
        // 45 give 23.45.
        float tem = AppUtils.getTemHeight(byteBuffer.get()) + byteBuffer.get() * 0.01F;
        BleDataBean result = new BleDataBean();
        result.tem = tem;
        result.time = time;

        return result;
    }

    public static BleDataBean[] parseBleData(byte[] value) {
        // Two bytes per reading; an odd trailing byte is ignored, so 7 bytes give 3 readings.
        BleDataBean[] bleBeans = new BleDataBean[value.length / 2];
        ByteBuffer byteBuffer = ByteBuffer.wrap(value);
        for (int i = 0; i < bleBeans.length; i++) {
            float tem = AppUtils.getTemHeight(byteBuffer.get()) + byteBuffer.get() * 0.01F;
            BleDataBean dataBean = new BleDataBean();
            dataBean.tem = tem;
            bleBeans[i] = dataBean;
        }
        return bleBeans;
    }

    @Override
    public String toString() {
        return "BleDataBean{" +
                "time='" + time + '\'' +
                ", tem=" + tem +
                ", humidity=" + humidity +
                '}';
    }
}
