package com.ixnelin.h7.detail.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixnelin.h7.common.acticitys.BaseActivity;
import com.ixnelin.h7.detail.activitys.DeviceDetailActivity;
import com.ixnelin.h7.devices.bean.ResultGetDevice;

/**
 * Page of the device detail screen (cloud or BLE). It holds the host activity and the device that
 * the host shows, read from DeviceDetailActivity.getDevice when the page is attached.
 */
public class BaseFragment extends Fragment {

    public String TAG = getClass().getSimpleName();
    public BaseActivity mActivity;
    public ResultGetDevice mDevice;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        mDevice = ((DeviceDetailActivity) context).getDevice();
    }

    public void setDevices(ResultGetDevice device) {
        mDevice = device;
    }
}
