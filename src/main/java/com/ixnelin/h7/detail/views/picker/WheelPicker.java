package com.ixnelin.h7.detail.views.picker;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ixnelin.h7.detail.views.picker.popup.ConfirmPopup;

/**
 * A popup whose center view is made of wheels. The settings here apply to every wheel it creates.
 */
public abstract class WheelPicker extends ConfirmPopup {

    protected int offset = 2;
    protected boolean cycleDisable = true;
    protected boolean dividerVisible = true;

    public WheelPicker(Activity activity) {
        super(activity);
    }

    /**
     * When false, a wheel with more items than its visible rows runs round from the last item to
     * the first.
     */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /**
     * Lines above and below the selected row.
     */
    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    /**
     * Number of rows shown above and below the selected row.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * A text beside a wheel, in the wheel's text size and selected colour.
     */
    protected TextView createLabelView() {
        TextView labelView = new TextView(activity);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, WheelView.TEXT_SIZE_SP);
        labelView.setTextColor(WheelView.TEXT_COLOR_FOCUS);
        labelView.setGravity(Gravity.CENTER);
        return labelView;
    }

    protected WheelView createWheelView() {
        WheelView wheelView = new WheelView(activity);
        wheelView.setOffset(offset);
        wheelView.setCycleDisable(cycleDisable);
        wheelView.setDividerVisible(dividerVisible);
        return wheelView;
    }
}
