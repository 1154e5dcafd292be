/*
 * Binds ManInputAddActivity's sliding panel and id field, and routes clicks on tv_add_device and
 * im_back to onClick through debouncing listeners. unbind clears the fields and the listeners, once.
 */
package com.ixnelin.h7.devices.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;

public class ManInputAddActivity_ViewBinding implements Unbinder {
  private ManInputAddActivity target;

  private View tvAddDeviceView;

  private View imBackView;

  @UiThread
  public ManInputAddActivity_ViewBinding(ManInputAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManInputAddActivity_ViewBinding(final ManInputAddActivity target, View source) {
    this.target = target;

    View view;
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    target.etDeviceId = Utils.findRequiredViewAsType(source, R.id.et_device_id, "field 'etDeviceId'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_add_device, "method 'onClick'");
    tvAddDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.im_back, "method 'onClick'");
    imBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManInputAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlContent = null;
    target.etDeviceId = null;

    tvAddDeviceView.setOnClickListener(null);
    tvAddDeviceView = null;
    imBackView.setOnClickListener(null);
    imBackView = null;
  }
}
