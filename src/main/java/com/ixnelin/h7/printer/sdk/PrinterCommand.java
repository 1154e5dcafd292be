/*
 * Builders for the ESC/POS command sequences the app sends to the receipt printer. Each call
 * returns a new array, ready for BluetoothService.write.
 */
package com.ixnelin.h7.printer.sdk;

import java.nio.charset.Charset;

public class PrinterCommand {

    /**
     * ESC @: clears the print buffer and sets the printer back to its defaults.
     */
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, 0x40};
    }

    /**
     * ESC J n: prints what is in the buffer and feeds the paper by n dots (0..255).
     */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1B, 0x4A, (byte) feed};
    }

    /**
     * GS V 66 n: feeds the paper by n dots to the cutter and cuts it.
     */
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1D, 0x56, 0x42, (byte) cut};
    }

    /**
     * Text in the given charset, preceded by the code page (ESC t), the size (GS !, width and height
     * times 0..7 above normal) and the font (ESC M, 0 standard, 1 compressed).
     */
    public static byte[] POS_Print_Text(String text, String charset, int codepage, int widthTimes,
                                        int heightTimes, int fontType) {
        byte[] data = text.getBytes(Charset.forName(charset));
        byte[] out = new byte[9 + data.length];
        out[0] = 0x1B;
        out[1] = 0x74;
        out[2] = (byte) codepage;
        out[3] = 0x1D;
        out[4] = 0x21;
        out[5] = (byte) (((widthTimes & 0x07) << 4) | (heightTimes & 0x07));
        out[6] = 0x1B;
        out[7] = 0x4D;
        out[8] = (byte) fontType;
        System.arraycopy(data, 0, out, 9, data.length);
        return out;
    }
}
