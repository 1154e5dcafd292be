/*
 * Builds the picker's center content: a horizontal row with two wheels, each optionally flanked by
 * prefix and suffix labels, filled from firstData and secondData. Each wheel starts at its stored
 * selected index. Every selection writes the new index back to selectedFirstIndex or
 * selectedSecondIndex, then passes the index and item to onWheelListener when one is set.
 */
package com.ixnelin.h7.detail.views.picker;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelin.h7.detail.views.picker.util.ScreenUtils;

import java.util.List;

public class HumidityPicker extends DoublePicker {
    public HumidityPicker(Activity activity, List<String> firstData, List<String> secondData) {
        super(activity, firstData, secondData);
    }

    @Override
    @NonNull
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        // In these layout params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // A label view is added only for a non-empty label, so each wheel's children run prefix,
        // wheel, suffix, with absent labels left out.
        if (!TextUtils.isEmpty(firstPrefixLabel)) {
            TextView firstPrefixView = createLabelView();
            firstPrefixView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            firstPrefixView.setText(firstPrefixLabel);
            layout.addView(firstPrefixView);
        }

        WheelView wheelView1 = createWheelView();
        // The first wheel is fixed at half the screen width and full height, regardless of how
        // much room the labels take.
        wheelView1.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.widthPixels(getContext()) / 2, -1));
        wheelView1.setBackgroundColor(Color.RED);
        layout.addView(wheelView1);

        if (!TextUtils.isEmpty(firstSuffixLabel)) {
            TextView firstSuffixView = createLabelView();
            firstSuffixView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            firstSuffixView.setText(firstSuffixLabel);
            layout.addView(firstSuffixView);
        }

        if (!TextUtils.isEmpty(secondPrefixLabel)) {
            TextView secondPrefixView = createLabelView();
            secondPrefixView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            secondPrefixView.setText(secondPrefixLabel);
            layout.addView(secondPrefixView);
        }

        final WheelView wheelView2 = createWheelView();
        // Zero width with weight 1 lets the second wheel take whatever row width is left after the
        // other children.
        wheelView2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(wheelView2);

        if (!TextUtils.isEmpty(secondSuffixLabel)) {
            TextView secondSuffixView = createLabelView();
            secondSuffixView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            secondSuffixView.setText(secondSuffixLabel);
            layout.addView(secondSuffixView);
        }

        // Each wheel opens on the index currently stored for its list.
        wheelView1.setItems(firstData, selectedFirstIndex);
        wheelView1.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // The field is updated before the listener runs, so the callback and any later
                // read see the new selection. The item is looked up by that index in the same
                // list.
                selectedFirstIndex = index;
                if (onWheelListener != null) {
                    onWheelListener.onFirstWheeled(selectedFirstIndex,
                            firstData.get(selectedFirstIndex));
                }
            }
        });
        wheelView2.setItems(secondData, selectedSecondIndex);
        wheelView2.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedSecondIndex = index;
                if (onWheelListener != null) {
                    onWheelListener.onSecondWheeled(selectedSecondIndex,
                            secondData.get(selectedSecondIndex));
                }
            }
        });
        return layout;
    }
}
