/*
 * Wires DeviceAddActivity's view field and click handler to the inflated layout. The constructor
 * looks up rl_content and the four clickable views and routes every click to the single onClick
 * method, and unbind undoes all of it, once. The view fields are kept only so their listeners can
 * be removed later.
 */
package com.ixnelin.h7.devices.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;

public class DeviceAddActivity_ViewBinding implements Unbinder {
  private DeviceAddActivity target;

  private View llQrCodeView;

  private View llManInputView;

  private View llBleView;

  private View imBackView;

  @UiThread
  public DeviceAddActivity_ViewBinding(DeviceAddActivity target) {
    // Uses the window's decor view as the root, so the activity's content must already be set;
    // init binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceAddActivity_ViewBinding(final DeviceAddActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if the id is absent from the layout, so a missing view fails
    // at bind time rather than on first use.
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_qr_code, "method 'onClick'");
    llQrCodeView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before it is re-enabled on the
    // main thread, so a quick double tap triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_man_input, "method 'onClick'");
    llManInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ble, "method 'onClick'");
    llBleView = view;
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
    DeviceAddActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlContent = null;

    // Detaching the listeners stops the views from reaching the activity through the anonymous
    // listener classes.
    llQrCodeView.setOnClickListener(null);
    llQrCodeView = null;
    llManInputView.setOnClickListener(null);
    llManInputView = null;
    llBleView.setOnClickListener(null);
    llBleView = null;
    imBackView.setOnClickListener(null);
    imBackView = null;
  }
}
