/*
 * Connects DeviceListActivity's fields to views in its layout and routes clicks on the four status
 * tabs and the settings and add icons to the activity's onClick. The constructor looks each view
 * up once. Clickable views are also kept in fields, so unbind can detach their listeners and clear
 * every bound field. The search-or-delete icon is bound as a field only; the activity sets its
 * listener itself while a keyword is present.
 */
package com.ixnelin.h7.devices.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.ixnelin.h7.R;

public class DeviceListActivity_ViewBinding implements Unbinder {
    private DeviceListActivity target;
    private View viewTvNormal;
    private View viewTvWarn;
    private View viewTvAll;
    private View viewTvInvalid;
    private View viewImUserSetting;
    private View viewImAddDevice;

    @UiThread
    public DeviceListActivity_ViewBinding(DeviceListActivity target) {
        // Uses the window's decor view as the root, so every id is looked up in the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceListActivity_ViewBinding(final DeviceListActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception naming the field and method when the id is absent,
        // rather than leaving a null field.
        view = Utils.findRequiredView(source, R.id.tv_normal, "field 'tvNormal' and method 'onClick'");
        target.tvNormal = Utils.castView(view, R.id.tv_normal, "field 'tvNormal'", TextView.class);
        viewTvNormal = view;
        // DebouncingOnClickListener drops a click that arrives right after another bound click, so
        // a quick double tap runs onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_warn, "field 'tvWarn' and method 'onClick'");
        target.tvWarn = Utils.castView(view, R.id.tv_warn, "field 'tvWarn'", TextView.class);
        viewTvWarn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_all, "field 'tvAll' and method 'onClick'");
        target.tvAll = Utils.castView(view, R.id.tv_all, "field 'tvAll'", TextView.class);
        viewTvAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_invalid, "field 'tvInvalid' and method 'onClick'");
        target.tvInvalid = Utils.castView(view, R.id.tv_invalid, "field 'tvInvalid'", TextView.class);
        viewTvInvalid = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These views get no click handling here; they are only looked up and cast.
        target.lvDevices = Utils.findRequiredViewAsType(source, R.id.lv_devices, "field 'lvDevices'", ListView.class);
         target.xRefreshviewDevices = Utils.findRequiredViewAsType(source, R.id.xrefreshview_devices, "field 'xRefreshviewDevices'", XRefreshView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.imSearchOrDelete = Utils.findRequiredViewAsType(source, R.id.im_search_or_delete, "field 'imSearchOrDelete'", ImageView.class);
        target.rlNoData = Utils.findRequiredViewAsType(source, R.id.rl_no_data, "field 'rlNoData'", RelativeLayout.class);
        // No field takes this view; it is looked up only to attach the click listener.
        view = Utils.findRequiredView(source, R.id.im_user_setting, "method 'onClick'");
        viewImUserSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.im_add_device, "method 'onClick'");
        viewImAddDevice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Can run only once: a second call throws because target is already null. Clearing the fields
     * and listeners drops the references between the views and the activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        DeviceListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvNormal = null;
        target.tvWarn = null;
        target.tvAll = null;
        target.tvInvalid = null;
        target.lvDevices = null;
        target.xRefreshviewDevices = null;
        target.etSearch = null;
        target.imSearchOrDelete = null;
        target.rlNoData = null;

        viewTvNormal.setOnClickListener(null);
        viewTvNormal = null;
        viewTvWarn.setOnClickListener(null);
        viewTvWarn = null;
        viewTvAll.setOnClickListener(null);
        viewTvAll = null;
        viewTvInvalid.setOnClickListener(null);
        viewTvInvalid = null;
        viewImUserSetting.setOnClickListener(null);
        viewImUserSetting = null;
        viewImAddDevice.setOnClickListener(null);
        viewImAddDevice = null;
}
}
