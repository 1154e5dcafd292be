package com.ixnelin.h7.utils;

import android.os.Environment;

import java.io.File;

/**
 * Shared paths.
 */
public class Constanst {
	/** Where the update APK is downloaded; ends with a separator. */
	public static String TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "H7" + File.separator + "temp" + File.separator;
}
