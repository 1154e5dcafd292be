/*
 * Binds the views of a fragment's detail layout to the fragment's SettingItem fields with Butter
 * Knife, and sends clicks on seven of those items to the fragment's single onViewClicked handler.
 * The constructor does all lookups and listener wiring in one pass over the inflated source view.
 * Each lookup throws if its id is absent, so the layout must contain every listed item. The seven
 * clickable views are also kept in this object's own fields so that unbind can later detach their
 * listeners. unbind must run at most once after construction, and it clears both the fragment's
 * fields and the stored views.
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
 * Holds the only reference from the binding to the fragment, and uses it to tell whether unbind
 * has already run.
 */
public class BleDetailFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value means the bindings are already
     * cleared.
     */
    private BleDetailFragment target;

    /**
     * These seven fields exist only so unbind can reach the clickable views after the fragment's
     * own fields have been nulled.
     */
    private View itemTemUnitView;
    private View itemTemThresholdView;
    private View itemStartModeView;
    private View itemTimezoneSelectView;
    private View itemPdfLanguageView;
    private View itemWarnModeView;
    private View itemManualCloseView;

    @UiThread
    public BleDetailFragment_ViewBinding(final BleDetailFragment target, View source) {
        this.target = target;

        // Scratch variable reused for each clickable item, so the view can be cast into the
        // fragment field and also get a listener.
        View view;
        // findRequiredViewAsType finds and casts in one call; the quoted text only feeds the
        // exception message when the id is missing or has the wrong type.
        target.itemId = Utils.findRequiredViewAsType(source, R.id.item_id, "field 'itemId'", SettingItem.class);
        target.itemModelName = Utils.findRequiredViewAsType(source, R.id.item_model_name, "field 'itemModelName'", SettingItem.class);
        target.itemInterval = Utils.findRequiredViewAsType(source, R.id.item_interval, "field 'itemInterval'", SettingItem.class);
        target.itemDeleyTime = Utils.findRequiredViewAsType(source, R.id.item_deley_time, "field 'itemDeleyTime'", SettingItem.class);
        target.itemProductVersion = Utils.findRequiredViewAsType(source, R.id.item_product_version, "field 'itemProductVersion'", SettingItem.class);
        // Clickable items use a separate find and cast, so the uncast View stays available for
        // setOnClickListener; the message names both the field and the method, since both depend
        // on this id.
        view = Utils.findRequiredView(source, R.id.item_tem_unit, "field 'itemTemUnit' and method 'onViewClicked'");
        target.itemTemUnit = Utils.castView(view, R.id.item_tem_unit, "field 'itemTemUnit'", SettingItem.class);
        itemTemUnitView = view;
        // Butter Knife's DebouncingOnClickListener filters rapid repeat clicks across all its
        // instances, so only the first reaches doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is passed through, and onViewClicked tells the seven items
                // apart by it, because they all share this one handler.
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_tem_threshold, "field 'itemTemThreshold' and method 'onViewClicked'");
        target.itemTemThreshold = Utils.castView(view, R.id.item_tem_threshold, "field 'itemTemThreshold'", SettingItem.class);
        itemTemThresholdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_start_mode, "field 'itemStartMode' and method 'onViewClicked'");
        target.itemStartMode = Utils.castView(view, R.id.item_start_mode, "field 'itemStartMode'", SettingItem.class);
        itemStartModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_timezone_select, "field 'itemTimezoneSelect' and method 'onViewClicked'");
        target.itemTimezoneSelect = Utils.castView(view, R.id.item_timezone_select, "field 'itemTimezoneSelect'", SettingItem.class);
        itemTimezoneSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_pdf_language, "field 'itemPdfLanguage' and method 'onViewClicked'");
        target.itemPdfLanguage = Utils.castView(view, R.id.item_pdf_language, "field 'itemPdfLanguage'", SettingItem.class);
        itemPdfLanguageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_warn_mode, "field 'itemWarnMode' and method 'onViewClicked'");
        target.itemWarnMode = Utils.castView(view, R.id.item_warn_mode, "field 'itemWarnMode'", SettingItem.class);
        itemWarnModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_manual_close, "field 'itemManualClose' and method 'onViewClicked'");
        target.itemManualClose = Utils.castView(view, R.id.item_manual_close, "field 'itemManualClose'", SettingItem.class);
        itemManualCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The remaining items are display-only, so they are bound without listeners and need no
        // stored view for unbind.
        target.itemWaybillNo = Utils.findRequiredViewAsType(source, R.id.item_waybill_no, "field 'itemWaybillNo'", SettingItem.class);
        target.itemBoxNo = Utils.findRequiredViewAsType(source, R.id.item_box_no, "field 'itemBoxNo'", SettingItem.class);
        target.itemSendMan = Utils.findRequiredViewAsType(source, R.id.item_send_man, "field 'itemSendMan'", SettingItem.class);
        target.itemReceivedMan = Utils.findRequiredViewAsType(source, R.id.item_received_man, "field 'itemReceivedMan'", SettingItem.class);
        target.itemGoodsDesc = Utils.findRequiredViewAsType(source, R.id.item_goods_desc, "field 'itemGoodsDesc'", SettingItem.class);
        target.itemPdfRemark = Utils.findRequiredViewAsType(source, R.id.item_pdf_remark, "field 'itemPdfRemark'", SettingItem.class);
        target.itemCommucaTime = Utils.findRequiredViewAsType(source, R.id.item_commuca_time, "field 'itemCommucaTime'", SettingItem.class);
        target.itemState = Utils.findRequiredViewAsType(source, R.id.item_state, "field 'itemState'", SettingItem.class);
        target.itemTem = Utils.findRequiredViewAsType(source, R.id.item_tem, "field 'itemTem'", SettingItem.class);
        target.itemBattery = Utils.findRequiredViewAsType(source, R.id.item_battery, "field 'itemBattery'", SettingItem.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A local copy is taken because the field is cleared before the fragment's fields are
        // nulled through it.
        BleDetailFragment target = this.target;
        // A second call finds the target already null and throws, so a double unbind fails instead
        // of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the fragment no longer holds references to the views, which lets
        // the old view tree be released while the fragment lives on.
        target.itemId = null;
        target.itemModelName = null;
        target.itemInterval = null;
        target.itemDeleyTime = null;
        target.itemProductVersion = null;
        target.itemTemUnit = null;
        target.itemTemThreshold = null;
        target.itemStartMode = null;
        target.itemTimezoneSelect = null;
        target.itemPdfLanguage = null;
        target.itemWarnMode = null;
        target.itemManualClose = null;
        target.itemWaybillNo = null;
        target.itemBoxNo = null;
        target.itemSendMan = null;
        target.itemReceivedMan = null;
        target.itemGoodsDesc = null;
        target.itemPdfRemark = null;
        target.itemCommucaTime = null;
        target.itemState = null;
        target.itemTem = null;
        target.itemBattery = null;

        // Each anonymous listener captured the fragment, so removing it stops the views from
        // keeping the fragment reachable; the stored view is then dropped.
        itemTemUnitView.setOnClickListener(null);
        itemTemUnitView = null;
        itemTemThresholdView.setOnClickListener(null);
        itemTemThresholdView = null;
        itemStartModeView.setOnClickListener(null);
        itemStartModeView = null;
        itemTimezoneSelectView.setOnClickListener(null);
        itemTimezoneSelectView = null;
        itemPdfLanguageView.setOnClickListener(null);
        itemPdfLanguageView = null;
        itemWarnModeView.setOnClickListener(null);
        itemWarnModeView = null;
        itemManualCloseView.setOnClickListener(null);
        itemManualCloseView = null;
    }
}
