/*
 * Binds BleDetailActivity's annotated fields and click handler to views in its layout. The
 * constructor finds each required view by id, casts it to the field's type and assigns it to the
 * activity. The all-data, save and back views each get a debouncing listener that forwards to the
 * activity's onClick. unbind reverses all of this and may be called once.
 */
package com.ixnelin.h7.devices.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.views.ChartMarkView;
import com.ixnelin.h7.setting.views.SettingItem;

public class BleDetailActivity_ViewBinding implements Unbinder {
  private BleDetailActivity target;

  private View btnAllDataView;

  private View btnSaveView;

  private View imBackView;

  @UiThread
  public BleDetailActivity_ViewBinding(BleDetailActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BleDetailActivity_ViewBinding(final BleDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type, naming the field in
    // the message.
    target.siSerialNum = Utils.findRequiredViewAsType(source, R.id.si_serial_num, "field 'siSerialNum'", SettingItem.class);
    target.siName = Utils.findRequiredViewAsType(source, R.id.si_name, "field 'siName'", SettingItem.class);
    target.tvRealTimeData = Utils.findRequiredViewAsType(source, R.id.tv_real_time_data, "field 'tvRealTimeData'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
    target.mMarkView = Utils.findRequiredViewAsType(source, R.id.cmv_mark, "field 'mMarkView'", ChartMarkView.class);
    view = Utils.findRequiredView(source, R.id.btn_all_data, "field 'btnAllData' and method 'onClick'");
    target.btnAllData = Utils.castView(view, R.id.btn_all_data, "field 'btnAllData'", Button.class);
    btnAllDataView = view;
    // Debouncing drops quick repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The back view has a handler but no field; it is kept here only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.im_back, "method 'onClick'");
    imBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BleDetailActivity target = this.target;
    // A second unbind throws, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.siSerialNum = null;
    target.siName = null;
    target.tvRealTimeData = null;
    target.mChart = null;
    target.mMarkView = null;
    target.btnAllData = null;
    target.btnSave = null;

    // Removing the listeners lets the views stop referring to the activity after unbind.
    btnAllDataView.setOnClickListener(null);
    btnAllDataView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    imBackView.setOnClickListener(null);
    imBackView = null;
  }
}
