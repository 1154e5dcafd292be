/*
 * Binds rgTemUnit and forwards clicks on im_back to onViewClicked through a debouncing listener.
 * unbind clears the field and removes the listener, and throws if it is called a second time.
 */
package com.ixnelin.h7.setting.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;

public class SystemSettingActivity_ViewBinding implements Unbinder {
  private SystemSettingActivity target;

  private View imBackView;

  @UiThread
  public SystemSettingActivity_ViewBinding(SystemSettingActivity target) {
    // The decor view is searched, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SystemSettingActivity_ViewBinding(final SystemSettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws if rg_tem_unit is absent from the layout or is not a RadioGroup.
    target.rgTemUnit = Utils.findRequiredViewAsType(source, R.id.rg_tem_unit, "field 'rgTemUnit'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.im_back, "method 'onViewClicked'");
    imBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is dropped, because onViewClicked takes no arguments.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SystemSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgTemUnit = null;

    // Removing the listener releases the reference it holds to the activity.
    imBackView.setOnClickListener(null);
    imBackView = null;
  }
}
