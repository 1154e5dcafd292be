/*
 * Connects SettingActivity's annotated fields and its click method to the view tree. The
 * constructor finds each view by id, assigns the three fields, and attaches a debouncing click
 * listener to six views that all forward to SettingActivity.onClick, keeping each clicked view in
 * its own field. unbind reverses this: it nulls the activity's fields, removes every listener and
 * drops its own references. unbind may only run once.
 */
package com.ixnelin.h7.setting.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields; it is set to null by unbind, which is how a
   * second unbind call is detected.
   */
  private SettingActivity target;

  /**
   * The six view fields hold the clickable views only so unbind can detach their listeners later.
   */
  private View imBackView;

  private View itemAboutView;

  private View itemCheckUpdateView;

  private View itemMsgView;

  private View btnLogoutView;

  private View itemSystemSettingView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Without an explicit root, lookups search the window's decor view, so the activity must have
    // called setContentView before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or has another type, so the
    // layout and the annotated fields must stay in step.
    target.imAccount = Utils.findRequiredViewAsType(source, R.id.im_account, "field 'imAccount'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    // btn_logout is both a field and a click target. It is looked up once as a View, cast for the
    // field, and the same object receives the listener.
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onClick'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", Button.class);
    btnLogoutView = view;
    // The debouncing listener drops a click that arrives while a previous click is still pending,
    // so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The local view variable is reused for every lookup; only the field assigned right after
    // keeps each reference.
    view = Utils.findRequiredView(source, R.id.im_back, "method 'onClick'");
    imBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_about, "method 'onClick'");
    itemAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_check_update, "method 'onClick'");
    itemCheckUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_msg, "method 'onClick'");
    itemMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_system_setting, "method 'onClick'");
    itemSystemSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A cleared target means unbind already ran, so a second call throws instead of failing on
    // null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imAccount = null;
    target.tvUsername = null;
    target.btnLogout = null;

    // Detaching the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    itemSystemSettingView.setOnClickListener(null);
    itemSystemSettingView = null;
    imBackView.setOnClickListener(null);
    imBackView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
    itemAboutView.setOnClickListener(null);
    itemAboutView = null;
    itemCheckUpdateView.setOnClickListener(null);
    itemCheckUpdateView = null;
    itemMsgView.setOnClickListener(null);
    itemMsgView = null;
  }
}
