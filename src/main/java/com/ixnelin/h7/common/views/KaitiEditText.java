/*
 * An EditText subclass whose three constructors each forward to the matching EditText constructor
 * and then call init, which has an empty body.
 */
package com.ixnelin.h7.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class KaitiEditText extends EditText {
    public KaitiEditText(Context context) {
        super(context);
        init();
    }

    public KaitiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KaitiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Setup hook run at the end of every constructor; with no body, the view behaves exactly like
     * a plain EditText.
     */
    private void init() {
    }
}
