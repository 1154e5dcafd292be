/*
 * Binds the views of one device-list row to the fields of DeviceAdapter.ViewHolder, and later
 * releases them. The constructor looks up each view by id in the inflated row and assigns it to
 * the matching holder field. unbind sets every one of those fields back to null, so the holder no
 * longer references the row's views. A binding can be cleared only once.
 */
package com.ixnelin.h7.common.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;

public class DeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; it becomes null after unbind, which is how a second unbind is
   * detected.
   */
  private DeviceAdapter.ViewHolder target;

  /**
   * Must run on the UI thread with source being the inflated item layout. Each lookup fails,
   * naming the quoted field, when its id is missing from source or the view has another class, so
   * the layout and this list must stay in step.
   */
  @UiThread
  public DeviceAdapter$ViewHolder_ViewBinding(DeviceAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvDeviceId = Utils.findRequiredViewAsType(source, R.id.tv_device_id, "field 'tvDeviceId'", TextView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceRefressDate = Utils.findRequiredViewAsType(source, R.id.tv_device_refress_date, "field 'tvDeviceRefressDate'", TextView.class);
    target.tvDeviceState = Utils.findRequiredViewAsType(source, R.id.tv_device_state, "field 'tvDeviceState'", TextView.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tvTemperature'", TextView.class);
    target.tvTemperatureScope = Utils.findRequiredViewAsType(source, R.id.tv_temperature_scope, "field 'tvTemperatureScope'", TextView.class);
    target.tvHumidity = Utils.findRequiredViewAsType(source, R.id.tv_humidity, "field 'tvHumidity'", TextView.class);
    target.tvHumidityScope = Utils.findRequiredViewAsType(source, R.id.tv_humidity_scope, "field 'tvHumidityScope'", TextView.class);
    target.imBattery = Utils.findRequiredViewAsType(source, R.id.im_battery, "field 'imBattery'", ImageView.class);
    target.imTemperature = Utils.findRequiredViewAsType(source, R.id.im_temperature, "field 'imTemperature'", ImageView.class);
    target.imHumidity = Utils.findRequiredViewAsType(source, R.id.im_humidity, "field 'imHumidity'", ImageView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    // The field name and the id differ here: the progress bar is looked up under pb_device_search.
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_device_search, "field 'pbLoading'", ProgressBar.class);
    target.llTemperature = Utils.findRequiredViewAsType(source, R.id.ll_temperature, "field 'llTemperature'", LinearLayout.class);
    target.llHumidity = Utils.findRequiredViewAsType(source, R.id.ll_humidity, "field 'llHumidity'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceAdapter.ViewHolder target = this.target;
    // Clearing target before the fields are nulled makes this check fail on any later call, so
    // calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the views of the row it was bound to.
    target.tvDeviceId = null;
    target.tvDeviceName = null;
    target.tvDeviceRefressDate = null;
    target.tvDeviceState = null;
    target.tvTemperature = null;
    target.tvTemperatureScope = null;
    target.tvHumidity = null;
    target.tvHumidityScope = null;
    target.imBattery = null;
    target.imTemperature = null;
    target.imHumidity = null;
    target.rlContent = null;
    target.pbLoading = null;
    target.llTemperature = null;
    target.llHumidity = null;
  }
}
