package com.ixnelin.h7.utils;

/**
 * Hex text of bytes, for logs.
 */
public class HexUtil {
	public static String encodeHexStr(byte[] data) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}
}
