/*
 * Connects DeviceDetailActivity's annotated fields and its onClick handler to the inflated layout.
 * For each id the constructor looks up the required view and stores it in the target's field. For
 * clickable views it also attaches a debouncing listener that forwards to target.onClick and keeps
 * the view in a private field. unbind undoes both steps and may run only once.
 * BleDeviceDetailActivity_ViewBinding extends this class and goes through both its constructor and
 * unbind.
 */
package com.ixnelin.h7.detail.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.views.NoScrollViewPager;

public class DeviceDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value means the binding has already been released.
     */
    private DeviceDetailActivity target;

    /**
     * These are the views that carry listeners, kept so unbind can detach them.
     */
    private View viewLlDetail;
    private View viewLlData;
    private View viewLlLocation;
    private View viewImBack;

    @UiThread
    public DeviceDetailActivity_ViewBinding(DeviceDetailActivity target) {
        // The decor view is the lookup root, so ids anywhere in the window content are found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceDetailActivity_ViewBinding(final DeviceDetailActivity target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the method, so the exception for a missing id
        // points at both bindings.
        view = Utils.findRequiredView(source, R.id.ll_detail, "field 'llDetail' and method 'onClick'");
        target.llDetail = Utils.castView(view, R.id.ll_detail, "field 'llDetail'", LinearLayout.class);
        viewLlDetail = view;
        // The debouncing listener suppresses rapid repeated taps and then calls doClick, which
        // hands the view to the activity's switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_data, "field 'llData' and method 'onClick'");
        target.llData = Utils.castView(view, R.id.ll_data, "field 'llData'", LinearLayout.class);
        viewLlData = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_location, "field 'llLocation' and method 'onClick'");
        target.llLocation = Utils.castView(view, R.id.ll_location, "field 'llLocation'", LinearLayout.class);
        viewLlLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // vp_pages and ll_tab get fields but no listeners.
        target.vpPage = Utils.findRequiredViewAsType(source, R.id.vp_pages, "field 'vpPage'", NoScrollViewPager.class);
        target.llTab = Utils.findRequiredViewAsType(source, R.id.ll_tab, "field 'llTab'", LinearLayout.class);

        // The back button needs a listener but has no field on the target.
        view = Utils.findRequiredView(source, R.id.im_back, "method 'onClick'");
        viewImBack = view;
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
        DeviceDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llDetail = null;
        target.llData = null;
        target.llLocation = null;
        target.vpPage = null;
        target.llTab = null;

        // Removing each listener drops the anonymous class, which holds a reference to target.
        viewLlDetail.setOnClickListener(null);
        viewLlDetail = null;
        viewLlData.setOnClickListener(null);
        viewLlData = null;
        viewLlLocation.setOnClickListener(null);
        viewLlLocation = null;
        viewImBack.setOnClickListener(null);
        viewImBack = null;
    }
}
