/*
 * Binds PrintActivity's form to its layout. Two time selectors, a printer selector, a print button
 * and a back button get debouncing listeners that forward to target.onClick. The text inputs, a
 * SwitchButton and the row containers are only looked up and assigned. Each view with a listener
 * is also stored privately, so unbind can detach it after nulling the target's fields. Every
 * lookup is required, so a layout missing any id fails in the constructor rather than later.
 */
package com.ixnelin.h7.detail.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnelin.h7.R;
import com.suke.widget.SwitchButton;

public class PrintActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as released.
     */
    private PrintActivity target;

    /**
     * These hold the five views that carry listeners: start time, end time, printer selector,
     * print button and back button.
     */
    private View viewTvStartTime;
    private View viewTvEndTime;
    private View viewTvSelectPrint;
    private View viewBtnPrint;
    private View viewImBack;

    @UiThread
    public PrintActivity_ViewBinding(PrintActivity target) {
        // Searches the whole window content, starting from the decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PrintActivity_ViewBinding(final PrintActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException with this description in its message when
        // the id is missing, and castView throws when the view exists but is not a TextView.
        view = Utils.findRequiredView(source, R.id.tv_start_time, "field 'tvStartTime' and method 'onClick'");
        target.tvStartTime = Utils.castView(view, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
        viewTvStartTime = view;
        // The anonymous listener captures target, which is why unbind has to remove it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_end_time, "field 'tvEndTime' and method 'onClick'");
        target.tvEndTime = Utils.castView(view, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
        viewTvEndTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // From here the inputs and the SwitchButton get fields only and no listener, so tapping
        // them never reaches onClick.
        target.etPrintHeader = Utils.findRequiredViewAsType(source, R.id.et_print_header,
                "field 'etPrintHeader'", EditText.class);
        target.sbTrainInfo = Utils.findRequiredViewAsType(source, R.id.sb_train_info,
                "field 'sbTrainInfo'", SwitchButton.class);
        target.etFrom = Utils.findRequiredViewAsType(source, R.id.et_from, "field 'etFrom'", EditText.class);
        target.etFromMan = Utils.findRequiredViewAsType(source, R.id.et_from_man, "field 'etFromMan'", EditText.class);
        target.etReceive = Utils.findRequiredViewAsType(source, R.id.et_receive, "field 'etReceive'", EditText.class);
        target.etReceiveMan = Utils.findRequiredViewAsType(source, R.id.et_receive_man, "field 'etReceiveMan'", EditText.class);
        target.etTransCompany = Utils.findRequiredViewAsType(source, R.id.et_trans_company,
                "field 'etTransCompany'", EditText.class);
        target.etAttention = Utils.findRequiredViewAsType(source, R.id.et_attention, "field 'etAttention'", EditText.class);
        // The printer selector's listener is stored in viewTvSelectPrint, following the viewXxx
        // pattern of the other fields.
        view = Utils.findRequiredView(source, R.id.tv_select_print, "field 'tvSelectPrint' and method 'onClick'");
        target.tvSelectPrint = Utils.castView(view, R.id.tv_select_print, "field 'tvSelectPrint'", TextView.class);
        viewTvSelectPrint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The ll_ row containers are also bound as fields, with no click handling.
        target.llFrom = Utils.findRequiredViewAsType(source, R.id.ll_from, "field 'llFrom'", LinearLayout.class);
        target.llFromMan = Utils.findRequiredViewAsType(source, R.id.ll_from_man, "field 'llFromMan'", LinearLayout.class);
        target.llReceive = Utils.findRequiredViewAsType(source, R.id.ll_receive, "field 'llReceive'", LinearLayout.class);
        target.llReceiveMan = Utils.findRequiredViewAsType(source, R.id.ll_receive_man, "field 'llReceiveMan'", LinearLayout.class);
        target.llTransCompany = Utils.findRequiredViewAsType(source, R.id.ll_trans_company,
                "field 'llTransCompany'", LinearLayout.class);
        // The print button's listener is stored in viewBtnPrint, and unbind clears it through that
        // name.
        view = Utils.findRequiredView(source, R.id.btn_print, "field 'btnPrint' and method 'onClick'");
        target.btnPrint = Utils.castView(view, R.id.btn_print, "field 'btnPrint'", Button.class);
        viewBtnPrint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The back button gets a listener only and no field, so viewImBack is the single reference
        // to it.
        view = Utils.findRequiredView(source, R.id.im_back, "method 'onClick'");
        viewImBack = view;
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
        PrintActivity target = this.target;
        // A second call throws here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears all seventeen target fields that the constructor assigned.
        target.tvStartTime = null;
        target.tvEndTime = null;
        target.etPrintHeader = null;
        target.sbTrainInfo = null;
        target.etFrom = null;
        target.etFromMan = null;
        target.etReceive = null;
        target.etReceiveMan = null;
        target.etTransCompany = null;
        target.etAttention = null;
        target.tvSelectPrint = null;
        target.llFrom = null;
        target.llFromMan = null;
        target.llReceive = null;
        target.llReceiveMan = null;
        target.llTransCompany = null;
        target.btnPrint = null;

        // Next, the five listeners are detached through the stored views, which are still set
        // because only the target's fields were nulled above.
        viewTvStartTime.setOnClickListener(null);
        viewTvStartTime = null;
        viewTvEndTime.setOnClickListener(null);
        viewTvEndTime = null;
        viewTvSelectPrint.setOnClickListener(null);
        viewTvSelectPrint = null;
        viewBtnPrint.setOnClickListener(null);
        viewBtnPrint = null;

        viewImBack.setOnClickListener(null);
        viewImBack = null;

    }
}
