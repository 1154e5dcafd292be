/*
 * Wraps a string array as the items of a single wheel and adapts the generic pick callback to a
 * listener typed for strings, passing index and text through unchanged.
 */
package com.ixnelin.h7.detail.views.picker;

import android.app.Activity;

import java.util.Arrays;

/**
 * A single wheel over texts.
 */
public class OptionPicker extends SinglePicker<String> {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public OptionPicker(Activity activity, String[] items) {
        super(activity, Arrays.asList(items));
    }

    public void setOnOptionPickListener(final OnOptionPickListener onOptionPickListener) {
        setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                onOptionPickListener.onOptionPicked(index, item);
            }
        });
    }
}
