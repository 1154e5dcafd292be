/*
 * Attaches DataFragment's views from an inflated layout and routes their clicks to its onClick,
 * then undoes both in unbind. The constructor looks up each required id, casts it into the
 * fragment's fields, and keeps the clickable views so their listeners can be removed later. unbind
 * may run only once; a second call throws IllegalStateException.
 */
package com.ixnelin.h7.detail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.views.ChartMarkView;
import com.ixnelin.h7.setting.views.SettingItem;

public class DataFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private DataFragment target;

    /**
     * Held only so unbind can remove these click listeners.
     */
    private View itemStartTimeView;
    private View itemEndTimeView;
    private View itemSensorView;
    private View btnQueryView;
    private View btnPrintView;

    @UiThread
    public DataFragment_ViewBinding(final DataFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is missing from the layout; the message names the
        // field and method that need it.
        view = Utils.findRequiredView(source, R.id.item_start_time, "field 'itemStartTime' and method 'onClick'");
        target.itemStartTime = Utils.castView(view, R.id.item_start_time, "field 'itemStartTime'", SettingItem.class);
        itemStartTimeView = view;
        // DebouncingOnClickListener lets through only one click of a rapid series before it calls
        // the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_end_time, "field 'itemEndTime' and method 'onClick'");
        target.itemEndTime = Utils.castView(view, R.id.item_end_time, "field 'itemEndTime'", SettingItem.class);
        itemEndTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_sensor, "field 'itemSensor' and method 'onClick'");
        target.itemSensor = Utils.castView(view, R.id.item_sensor, "field 'itemSensor'", SettingItem.class);
        itemSensorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The chart and mark view are bound without any click handling.
        target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
        target.mMarkView = Utils.findRequiredViewAsType(source, R.id.cmv_mark, "field 'mMarkView'", ChartMarkView.class);
        // The query and print buttons get click handling but no field in the fragment.
        view = Utils.findRequiredView(source, R.id.btn_query, "method 'onClick'");
        btnQueryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_print, "method 'onClick'");
        btnPrintView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Clears the fragment's view fields and removes every click listener set by the constructor.
     */
    @Override
    @CallSuper
    public void unbind() {
        DataFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the field writes, so any later call hits the check above.
        this.target = null;

        target.itemStartTime = null;
        target.itemEndTime = null;
        target.itemSensor = null;
        target.mChart = null;
        target.mMarkView = null;

        // Removing the listeners drops each view's reference to the fragment through the anonymous
        // listeners.
        itemStartTimeView.setOnClickListener(null);
        itemStartTimeView = null;
        itemEndTimeView.setOnClickListener(null);
        itemEndTimeView = null;
        itemSensorView.setOnClickListener(null);
        itemSensorView = null;
        btnQueryView.setOnClickListener(null);
        btnQueryView = null;
        btnPrintView.setOnClickListener(null);
        btnPrintView = null;
    }
}
