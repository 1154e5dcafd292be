/*
 * ESC/POS commands kept as shared arrays. The last byte is the command's argument, and callers
 * set it in place before sending the array (PrintActivity sets ESC_Align[2] and
 * GS_ExclamationMark[2]).
 */
package com.ixnelin.h7.printer.sdk;

public class Command {
    // ESC a n: align the line, n = 0 left, 1 centre, 2 right
    public static byte[] ESC_Align = new byte[]{0x1B, 0x61, 0x00};
    // GS ! n: character size, width times in the high nibble and height times in the low one
    // (0x00 normal, 0x11 double width and height)
    public static byte[] GS_ExclamationMark = new byte[]{0x1D, 0x21, 0x00};
}
