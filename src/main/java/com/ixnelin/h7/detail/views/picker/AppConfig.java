/*
 * Compile-time debug switch and log tag for the picker package.
 */
package com.ixnelin.h7.detail.views.picker;

public class AppConfig {
    public static final boolean DEBUG_ENABLE = false;
    public static final String DEBUG_TAG = "pickerdebug";
}
