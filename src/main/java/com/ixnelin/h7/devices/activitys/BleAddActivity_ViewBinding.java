/*
 * Connects BleAddActivity to its layout. It looks up the count label, the list and the control
 * button by id and stores them in the activity's fields, then routes clicks on the control button
 * and the back image to the activity's onClick through debouncing listeners. unbind reverses this
 * by nulling those fields and removing both listeners, and it may run only once.
 */
package com.ixnelin.h7.devices.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;

public class BleAddActivity_ViewBinding implements Unbinder {
    private BleAddActivity target;

    private View btnCtlView;
    private View imBackView;

    @UiThread
    public BleAddActivity_ViewBinding(BleAddActivity target) {
        // Uses the window's decor view as the root for the lookups, so the activity's content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BleAddActivity_ViewBinding(BleAddActivity target, View source) {
        this.target = target;

        View view;
        target.tvDeviceNum = Utils.findRequiredViewAsType(source, R.id.tv_device_num, "field 'tvDeviceNum'", TextView.class);
        target.lvDevices = Utils.findRequiredViewAsType(source, R.id.lv_devices, "field 'lvDevices'", ListView.class);
        // The button view is kept in btnCtlView so that unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.btn_ctl, "field 'btnCtl' and method 'onClick'");
        target.btnCtl = Utils.castView(view, R.id.btn_ctl, "field 'btnCtl'", Button.class);
        btnCtlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The back image gets a click listener but no field in the activity.
        view = Utils.findRequiredView(source, R.id.im_back, "method 'onClick'");
        imBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BleAddActivity target = this.target;
        // A second call fails here because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDeviceNum = null;
        target.lvDevices = null;
        target.btnCtl = null;

        btnCtlView.setOnClickListener(null);
        btnCtlView = null;
        imBackView.setOnClickListener(null);
        imBackView = null;
    }
}
