/*
 * Looks up the required chart view for DeviceDataHorizontalActivity and assigns it to the
 * activity's chart field. unbind nulls that field and may run only once per binding.
 */
package com.ixnelin.h7.detail.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.views.datagraphic.ChartLayout;

public class DeviceDataHorizontalActivity_ViewBinding implements Unbinder {
    private DeviceDataHorizontalActivity target;

    @UiThread
    public DeviceDataHorizontalActivity_ViewBinding(DeviceDataHorizontalActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceDataHorizontalActivity_ViewBinding(DeviceDataHorizontalActivity target, View source) {
        this.target = target;

        // Throws IllegalStateException if the layout has no chart id or that view is not a
        // ChartLayout.
        target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", ChartLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceDataHorizontalActivity target = this.target;
        // Catches a repeated unbind; @CallSuper obliges any overriding subclass to reach this
        // check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chart = null;
    }
}
