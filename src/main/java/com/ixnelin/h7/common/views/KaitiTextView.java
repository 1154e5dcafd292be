/*
 * A TextView subclass whose three constructors pass context, attributes and default style through
 * to TextView and then run the same init hook; attrs may be null.
 */
package com.ixnelin.h7.common.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class KaitiTextView extends TextView {
    public KaitiTextView(Context context) {
        super(context);
        init();
    }

    public KaitiTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KaitiTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The body is empty, so instances act as an ordinary TextView, and setup added here would
     * reach all three constructors.
     */
    private void init() {
    }
}
