/*
 * Shows stored device data on a full chart screen. init inflates the layout, binds the chart, and
 * reads the data object and the selected sensor name from intent extras. Half a second later it
 * hands both to the chart, or closes the screen when no data was passed.
 */
package com.ixnelin.h7.detail.activitys;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.detail.bean.ResultDeviceData;
import com.ixnelin.h7.detail.views.datagraphic.ChartLayout;
import com.ixnelin.h7.utils.LogUtil;

public class DeviceDataHorizontalActivity extends BaseActivity {


    ResultDeviceData mDeviceData;
    String mSensor;

    @BindView(R.id.chart)
    ChartLayout chart;


    @Override
    protected void init() {
        setContentView(R.layout.activity_device_data_horlizon);
        ButterKnife.bind(this);

        mDeviceData = ((ResultDeviceData) getIntent().getSerializableExtra("extra_device_data"));
        mSensor = getIntent().getStringExtra("extra_sensor");

        // The delay goes through the base activity's handler, and the null check runs inside the
        // runnable, so a screen with no data is visible for about 500 ms before it finishes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDeviceData == null) {
                    LogUtil.logTemp(TAG + "  传过来的数据是空的");
                    finish();
                    return;
                }

                chart.setSelectedSensorStr(mSensor);
                chart.setData(mDeviceData);
            }
        }, 500);
    }


}
