/*
 * Binds the BLE detail screen's views on top of what DeviceDetailActivity_ViewBinding already
 * binds, and sends every click on them to target.onClick through debouncing listeners. The parent
 * constructor runs first and binds the shared tab rows, pager, tab container and back button. This
 * constructor then looks up those same ids again, plus im_more. unbind works in two stages: this
 * class clears its own fields and listeners, then the parent's unbind clears the shared ones.
 */
package com.ixnelin.h7.detail.activitys;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.views.NoScrollViewPager;

public class BleDeviceDetailActivity_ViewBinding extends DeviceDetailActivity_ViewBinding {
    /**
     * This is separate from the parent's private target field; it is set to null by unbind and
     * marks this binding as released.
     */
    private BleDeviceDetailActivity target;

    /**
     * Each viewXxx field keeps the view that got a listener, so unbind can detach the listener
     * after the target's fields are nulled.
     */
    private View viewLlDetail;
    private View viewLlData;
    private View viewLlLocation;
    private View viewImMore;
    private View viewImBack;

    @UiThread
    public BleDeviceDetailActivity_ViewBinding(BleDeviceDetailActivity target) {
        // The window's decor view is the search root, so every required id must exist somewhere in
        // the activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BleDeviceDetailActivity_ViewBinding(final BleDeviceDetailActivity target, View source) {
        // The parent binds first; every listener set below replaces the one the parent put on the
        // same view, so a tap reaches target.onClick once.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException, using this description in its message,
        // when the id is absent, so a layout missing any of these ids fails at bind time.
        view = Utils.findRequiredView(source, R.id.ll_detail, "field 'llDetail' and method 'onClick'");
        target.llDetail = Utils.castView(view, R.id.ll_detail, "field 'llDetail'", LinearLayout.class);
        viewLlDetail = view;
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

        target.vpPage = Utils.findRequiredViewAsType(source, R.id.vp_pages, "field 'vpPage'", NoScrollViewPager.class);
        target.llTab = Utils.findRequiredViewAsType(source, R.id.ll_tab, "field 'llTab'", LinearLayout.class);

        // im_more is bound only by this subclass; the parent knows nothing about it.
        view = Utils.findRequiredView(source, R.id.im_more, "field 'imMore' and method 'onClick'");
        target.imMore = Utils.castView(view, R.id.im_more, "field 'imMore'", ImageView.class);
        viewImMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The back button gets a listener but no field on the target.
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
    public void unbind() {
        BleDeviceDetailActivity target = this.target;
        // A second unbind throws here before anything else changes, because this.target is already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llDetail = null;
        target.llData = null;
        target.llLocation = null;
        target.vpPage = null;
        target.llTab = null;
        target.imMore = null;

        viewLlDetail.setOnClickListener(null);
        viewLlDetail = null;
        viewLlData.setOnClickListener(null);
        viewLlData = null;
        viewLlLocation.setOnClickListener(null);
        viewLlLocation = null;
        viewImMore.setOnClickListener(null);
        viewImMore = null;
        viewImBack.setOnClickListener(null);
        viewImBack = null;

        // This runs last, so the parent nulls llDetail, llData, llLocation, vpPage and llTab again
        // and detaches listeners through its own stored views; the parent's target is still set at
        // this point, so its guard passes.
        super.unbind();
    }
}
