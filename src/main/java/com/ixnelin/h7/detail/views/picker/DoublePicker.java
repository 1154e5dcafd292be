/*
 * The constructor and setters only store lists, labels and starting indexes; makeCenterView lays
 * out prefix, wheel and suffix for each side and shows the wheels at those indexes. Each wheel
 * move updates its selected index field and reports index and item at once to the wheel listener,
 * if set. On confirm the pick listener gets only the two indexes last stored, whether or not a
 * wheel moved.
 */
package com.ixnelin.h7.detail.views.picker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Two wheels side by side, each with an optional prefix and suffix label. Wheel moves are reported
 * at once; confirm hands both selected indexes to the pick listener.
 */
public class DoublePicker extends WheelPicker {

    protected List<String> firstData;
    protected List<String> secondData;
    /**
     * Both start at 0 and only accept indexes inside their list.
     */
    protected int selectedFirstIndex;
    protected int selectedSecondIndex;
    protected CharSequence firstPrefixLabel;
    protected CharSequence firstSuffixLabel;
    protected CharSequence secondPrefixLabel;
    protected CharSequence secondSuffixLabel;
    protected OnWheelListener onWheelListener;
    private OnPickListener onPickListener;

    public interface OnWheelListener {
        void onFirstWheeled(int index, String item);

        void onSecondWheeled(int index, String item);
    }

    public interface OnPickListener {
        void onPicked(int selectedFirstIndex, int selectedSecondIndex);
    }

    public DoublePicker(Activity activity, List<String> firstData, List<String> secondData) {
        super(activity);
        this.firstData = firstData;
        this.secondData = secondData;
    }

    /**
     * Each side is checked alone: with lists of 5 and 3 items, (2, 9) selects index 2 on the first
     * wheel and leaves the second unchanged.
     */
    public void setSelectedIndex(int firstIndex, int secondIndex) {
        if (firstIndex >= 0 && firstIndex < firstData.size()) {
            selectedFirstIndex = firstIndex;
        }
        if (secondIndex >= 0 && secondIndex < secondData.size()) {
            selectedSecondIndex = secondIndex;
        }
    }

    public void setFirstLabel(CharSequence prefix, CharSequence suffix) {
        firstPrefixLabel = prefix;
        firstSuffixLabel = suffix;
    }

    public void setSecondLabel(CharSequence prefix, CharSequence suffix) {
        secondPrefixLabel = prefix;
        secondSuffixLabel = suffix;
    }

    public void setOnWheelListener(OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    public void setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
    }

    @NonNull
    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        addLabel(layout, firstPrefixLabel);
        WheelView firstView = createWheelView();
        // Zero width with weight 1 makes the two wheels share the width left after the labels
        // equally.
        layout.addView(firstView, new LinearLayout.LayoutParams(0, -2, 1));
        addLabel(layout, firstSuffixLabel);
        addLabel(layout, secondPrefixLabel);
        WheelView secondView = createWheelView();
        layout.addView(secondView, new LinearLayout.LayoutParams(0, -2, 1));
        addLabel(layout, secondSuffixLabel);

        // The wheel opens at the stored index, so setSelectedIndex must come before the view is
        // built.
        firstView.setItems(firstData, selectedFirstIndex);
        firstView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Stored first, so confirm reports the position even with no wheel listener set.
                selectedFirstIndex = index;
                if (onWheelListener != null) {
                    onWheelListener.onFirstWheeled(index, firstData.get(index));
                }
            }
        });
        secondView.setItems(secondData, selectedSecondIndex);
        secondView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedSecondIndex = index;
                if (onWheelListener != null) {
                    onWheelListener.onSecondWheeled(index, secondData.get(index));
                }
            }
        });
        return layout;
    }

    private void addLabel(LinearLayout layout, CharSequence text) {
        // A null or empty label adds no view, leaving that side as the bare wheel.
        if (!TextUtils.isEmpty(text)) {
            TextView labelView = createLabelView();
            labelView.setText(text);
            layout.addView(labelView, new LinearLayout.LayoutParams(-2, -2));
        }
    }

    @Override
    protected void onSubmit() {
        if (onPickListener != null) {
            // Without any wheel moves this reports the indexes from setSelectedIndex, or 0 and 0.
            onPickListener.onPicked(selectedFirstIndex, selectedSecondIndex);
        }
    }
}
