package com.ixnelin.h7.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;

import java.util.Locale;

/**
 * Temperature formatting and conversion, and small device and screen helpers. Temperatures are
 * kept in Celsius; a unit flag only chooses how they are shown (true: Celsius).
 */
public class AppUtils {

	/**
	 * The logger sends the whole part of a temperature as sign and magnitude: bit 7 is the sign.
	 */
	public static int getTemHeight(byte b) {
		if ((b & 0x80) != 0)
			return -(b & 0x7F);
		return b;
	}

	/**
	 * Inverse of getTemHeight: the whole part as the logger takes it.
	 */
	public static byte toTemHeight(byte b) {
		if (b < 0)
			return (byte) (0x80 | -b);
		return b;
	}

	/** Shown in the unit chosen in the system settings. */
	public static String getTemAndUnit(float celsius) {
		return getTemAndUnit(celsius, H7Application.getInstance().mSp.getBoolean("sp_tem_unit_c", true));
	}

	public static String getTemAndUnit(String celsius) {
		try {
			return getTemAndUnit(Float.parseFloat(celsius));
		} catch (Exception e) {
			return celsius == null ? "" : celsius;
		}
	}

	public static String getTemAndUnit(String celsius, boolean isC) {
		try {
			return getTemAndUnit(Float.parseFloat(celsius), isC);
		} catch (Exception e) {
			return celsius == null ? "" : celsius;
		}
	}

	public static String getTemAndUnit(float celsius, boolean isC) {
		return String.format(Locale.US, "%.1f", getTem(celsius, isC)) + getTemUnit(isC);
	}

	public static float getTem(float celsius, boolean isC) {
		if (isC)
			return celsius;
		return Math.round((celsius * 9 / 5 + 32) * 100) / 100f;
	}

	public static String getTemUnit(boolean isC) {
		return isC ? "℃" : "℉";
	}

	public static float getTemFromF(float fahrenheit) {
		return Math.round((fahrenheit - 32) * 5 / 9 * 100) / 100f;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int getTextWidth(Paint paint, String text) {
		int width = 0;
		if (text != null && text.length() > 0) {
			float[] widths = new float[text.length()];
			paint.getTextWidths(text, widths);
			for (float w : widths)
				width += (int) Math.ceil(w);
		}
		return width;
	}

	/** "cn" or "en", as the app's strings are chosen. */
	public static String getLanguage(Context context) {
		return context.getString(R.string.strLang);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** Lets letters, digits and Chinese characters through, and drops other symbols and emoji. */
	public static void setEditTextInhibitInputSpeChat(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (Character.isLetterOrDigit(c) || c == ' ')
						sb.append(c);
				}
				return sb.length() == end - start ? null : sb;
			}
		} });
	}
}
