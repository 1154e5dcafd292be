package com.ixnelin.h7.detail.bean;

import com.ixnelin.h7.common.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of getData: the samples of the asked sensors in the asked time range.
 */
public class ResultDeviceData extends BaseBean {
    private List<HsBean> hs = new ArrayList<>();

    public List<HsBean> getHs() {
        return hs;
    }

    public void setHs(List<HsBean> hs) {
        this.hs = hs;
    }

    /**
     * One sample: its value, the sensor's limits then, the time (yyyy/MM/dd HH:mm:ss) and the
     * sensor's address.
     */
    public static class HsBean implements Serializable {
        private String val;
        private String min;
        private String max;
        private String dateTime;
        private String maddress;

        public String getVal() {
            return val;
        }

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getMaddress() {
            return maddress;
        }
    }
}
