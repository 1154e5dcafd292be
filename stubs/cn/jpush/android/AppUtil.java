/*
 * Stand-in for the push SDK's app helper (the real SDK can't be had here): the app's package name,
 * which tag/alias answers are addressed to, and whether the app can use the push service (it needs
 * the INTERNET permission).
 */
package cn.jpush.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtil {

    public static String packageName;

    private AppUtil() {
    }

    public static boolean isReady(Context context) {
        packageName = context.getPackageName();
        return context.getPackageManager().checkPermission(Manifest.permission.INTERNET, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }
}
