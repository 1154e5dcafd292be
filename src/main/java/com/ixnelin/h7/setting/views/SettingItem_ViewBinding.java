/*
 * Fills SettingItem's six view fields by id lookup and clears them on unbind. It attaches no
 * listeners, and the single-argument constructor searches the row itself, into which
 * SettingItem.init inflates its layout.
 */
package com.ixnelin.h7.setting.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;

public class SettingItem_ViewBinding implements Unbinder {
  private SettingItem target;

  @UiThread
  public SettingItem_ViewBinding(SettingItem target) {
    // The row is both the object whose fields are set and the root that is searched, so lookups
    // only succeed after the layout has been inflated into it.
    this(target, target);
  }

  @UiThread
  public SettingItem_ViewBinding(SettingItem target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the row layout must
    // contain all six ids.
    target.im_icon = Utils.findRequiredViewAsType(source, R.id.setting_item_icon, "field 'im_icon'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.setting_item_title, "field 'tv_title'", TextView.class);
    target.et_subtitle = Utils.findRequiredViewAsType(source, R.id.setting_item_et_subtitle, "field 'et_subtitle'", EditText.class);
    target.im_accessory = Utils.findRequiredViewAsType(source, R.id.setting_item_accessory, "field 'im_accessory'", ImageView.class);
    target.im_subicon = Utils.findRequiredViewAsType(source, R.id.setting_item_subicon, "field 'im_subicon'", ImageView.class);
    target.tv_subtitle = Utils.findRequiredViewAsType(source, R.id.setting_item_tv_subtitle, "field 'tv_subtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingItem target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are nulled; the child views stay attached to the row.
    target.im_icon = null;
    target.tv_title = null;
    target.et_subtitle = null;
    target.im_accessory = null;
    target.im_subicon = null;
    target.tv_subtitle = null;
  }
}
