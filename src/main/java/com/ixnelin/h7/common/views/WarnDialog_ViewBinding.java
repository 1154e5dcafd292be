/*
 * ButterKnife binding for WarnDialog. It looks up both text views and both buttons in the given
 * view, throwing if any is missing or has the wrong type, stores them in the dialog's
 * package-private fields, and sends clicks on either button to onClick. unbind clears the fields
 * and listeners and works once.
 */
package com.ixnelin.h7.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;

public class WarnDialog_ViewBinding implements Unbinder {
  private WarnDialog target;

  private View btnCancelView;

  private View btnOkView;

  @UiThread
  public WarnDialog_ViewBinding(WarnDialog target) {
    // Uses the decor view, which holds these views only after setContentView, matching the bind
    // call in WarnDialog.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WarnDialog_ViewBinding(final WarnDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    // The cancel button is both the btnLeft field and a click source, so it is fetched once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnLeft' and method 'onClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_cancel, "field 'btnLeft'", Button.class);
    // Kept separately so unbind can detach the listener after the target's fields are nulled.
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnRight' and method 'onClick'");
    target.btnRight = Utils.castView(view, R.id.btn_ok, "field 'btnRight'", Button.class);
    btnOkView = view;
    // Both buttons share onClick, which tells them apart by view id.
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
    WarnDialog target = this.target;
    // target doubles as the bound flag: null means unbind already ran, and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTips = null;
    target.btnLeft = null;
    target.btnRight = null;

    // Removing the listeners stops later taps from reaching a dialog whose view fields are now
    // null.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
