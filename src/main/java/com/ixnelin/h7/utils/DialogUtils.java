/*
 * Makes and shows a toast from a message string or a string resource id; only the string form has
 * a long-duration variant.
 */
package com.ixnelin.h7.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class DialogUtils {
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
