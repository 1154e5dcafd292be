package com.ixnelin.h7.detail.views.picker;

import android.app.Activity;

import java.util.ArrayList;

/**
 * A single wheel over a range of whole numbers.
 */
public class NumberPicker extends SinglePicker<Number> {

    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }

    public NumberPicker(Activity activity) {
        super(activity, new ArrayList<Number>());
    }

    /**
     * Offers start, start + step, ... up to end (step above 0).
     */
    public void setRange(int start, int end, int step) {
        items.clear();
        for (int i = start; i <= end; i += step) {
            items.add(i);
        }
        selectedIndex = 0;
    }

    /**
     * Selects the number equal to value; a value not in the range leaves the selection.
     */
    public void setSelectedItem(int value) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).intValue() == value) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    public void setOnNumberPickListener(final OnNumberPickListener onNumberPickListener) {
        setOnItemPickListener(new OnItemPickListener<Number>() {
            @Override
            public void onItemPicked(int index, Number item) {
                onNumberPickListener.onNumberPicked(index, item);
            }
        });
    }
}
