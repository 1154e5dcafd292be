/*
 * Items are copied into the picker's own list, and makeCenterView turns each into text with
 * String.valueOf. Wheel moves only update selectedIndex; confirm reads the item at that index back
 * from the list, so the listener gets the item itself, not its text.
 */
package com.ixnelin.h7.detail.views.picker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel over a list of items, shown by their text, with an optional label after it. Confirm
 * hands the selected index and item to the listener.
 */
public class SinglePicker<T> extends WheelPicker {

    /**
     * Protected so subclasses can rebuild the items; the texts are made only when the view is
     * built.
     */
    protected List<T> items = new ArrayList<>();
    protected int selectedIndex;
    private CharSequence label;
    private OnItemPickListener<T> onItemPickListener;

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        // Copied element by element, so later changes to the caller's list do not reach the wheel.
        this.items.addAll(items);
    }

    /**
     * An index outside the list leaves the selection where it was.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
        }
    }

    /**
     * Text shown after the wheel.
     */
    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public void setOnItemPickListener(OnItemPickListener<T> onItemPickListener) {
        this.onItemPickListener = onItemPickListener;
    }

    @NonNull
    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        WheelView wheelView = createWheelView();
        // A third of the screen width keeps a wheel of short items from being narrow.
        wheelView.setMinimumWidth(screenWidthPixels / 3);
        layout.addView(wheelView, new LinearLayout.LayoutParams(-2, -2));
        if (!TextUtils.isEmpty(label)) {
            TextView labelView = createLabelView();
            labelView.setText(label);
            layout.addView(labelView, new LinearLayout.LayoutParams(-2, -2));
        }
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            // A number such as 5 shows as "5"; a null item shows as "null".
            texts.add(String.valueOf(item));
        }
        wheelView.setItems(texts, selectedIndex);
        wheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedIndex = index;
            }
        });
        return layout;
    }

    @Override
    protected void onSubmit() {
        // An empty list gives no callback, as there is no item to read.
        if (onItemPickListener != null && !items.isEmpty()) {
            onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }
}
