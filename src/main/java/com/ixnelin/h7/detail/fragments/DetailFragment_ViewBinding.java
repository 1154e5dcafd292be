/*
 * Connects DetailFragment's row fields to the views of its inflated layout and routes clicks on
 * the three editable rows to its onClick, then undoes both on unbind. The constructor looks up
 * each id in the source view. The three clickable views are also kept here, because unbind clears
 * the fragment's fields before it removes their listeners.
 */
package com.ixnelin.h7.detail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;
import com.ixnelin.h7.setting.views.SettingItem;

/**
 * An instance of this class is the Unbinder that DetailFragment stores and calls from
 * onDestroyView.
 */
public class DetailFragment_ViewBinding implements Unbinder {
  private DetailFragment target;

  /**
   * These are held apart from the target's fields so their listeners can still be removed after
   * those fields are nulled.
   */
  private View itemUpdatePerView;
  private View itemTemperatureRangeView;
  private View itemHumidityRangeView;

  @UiThread
  public DetailFragment_ViewBinding(final DetailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from source or the view is not a
    // SettingItem. The quoted text names the field in that error.
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", SettingItem.class);
    target.itemId = Utils.findRequiredViewAsType(source, R.id.item_id, "field 'itemId'", SettingItem.class);
    target.itemTemperature = Utils.findRequiredViewAsType(source, R.id.item_temperature, "field 'itemTemperature'", SettingItem.class);
    target.itemHumidity = Utils.findRequiredViewAsType(source, R.id.item_humidity, "field 'itemHumidity'", SettingItem.class);
    target.itemBattery = Utils.findRequiredViewAsType(source, R.id.item_battery, "field 'itemBattery'", SettingItem.class);
    target.itemSignal = Utils.findRequiredViewAsType(source, R.id.item_signal, "field 'itemSignal'", SettingItem.class);
    target.itemUpdateDate = Utils.findRequiredViewAsType(source, R.id.item_update_date, "field 'itemUpdateDate'", SettingItem.class);
    // The view is found once as a plain View, so the same reference serves the field cast, the
    // listener, and the later unbind.
    view = Utils.findRequiredView(source, R.id.item_update_per, "field 'itemUpdatePer' and method 'onClick'");
    target.itemUpdatePer = Utils.castView(view, R.id.item_update_per, "field 'itemUpdatePer'", SettingItem.class);
    itemUpdatePerView = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a fast double tap
    // opens only one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_temperature_range, "field 'itemTemperatureRange' and method 'onClick'");
    target.itemTemperatureRange = Utils.castView(view, R.id.item_temperature_range, "field 'itemTemperatureRange'", SettingItem.class);
    itemTemperatureRangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_humidity_range, "field 'itemHumidityRange' and method 'onClick'");
    target.itemHumidityRange = Utils.castView(view, R.id.item_humidity_range, "field 'itemHumidityRange'", SettingItem.class);
    itemHumidityRangeView = view;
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
    DetailFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment let go of the destroyed view hierarchy.
    target.itemName = null;
    target.itemId = null;
    target.itemTemperature = null;
    target.itemHumidity = null;
    target.itemBattery = null;
    target.itemSignal = null;
    target.itemUpdateDate = null;
    target.itemUpdatePer = null;
    target.itemTemperatureRange = null;
    target.itemHumidityRange = null;

    // Removing the listeners stops the old views from calling back into the fragment.
    itemUpdatePerView.setOnClickListener(null);
    itemUpdatePerView = null;
    itemTemperatureRangeView.setOnClickListener(null);
    itemTemperatureRangeView = null;
    itemHumidityRangeView.setOnClickListener(null);
    itemHumidityRangeView = null;
  }
}
