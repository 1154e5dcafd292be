package com.ixnelin.h7.detail.views.picker.util;

import android.content.Context;

/**
 * Screen sizes for the pickers.
 */
public class ScreenUtils {

    /**
     * Width of the screen in pixels.
     */
    public static int widthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
