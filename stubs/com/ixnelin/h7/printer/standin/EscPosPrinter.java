/*
 * Stand-in for the Bluetooth receipt printer (a device that can't be had here): the paper side of
 * it. It takes the bytes the app sends over the printer's socket, carries out the ESC/POS commands
 * the app uses and decodes the text as GBK, the printer's character set, into printed lines that a
 * run can read. Every LF (and ESC J after text, GS V after text) ends a line; ESC @ drops what is
 * not printed yet. A command it does not know is printed as "<1B xx>" so that a run sees it.
 * The Robolectric side, which pairs it and hands it the socket's bytes, is the test helper
 * com.ixnelin.h7.printer.standin.PairedPrinter in src/test.
 */
package com.ixnelin.h7.printer.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class EscPosPrinter {
    private static final Charset GBK = Charset.forName("GBK");
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int LF = 0x0A;

    private final List<String> mLines = new ArrayList<>();
    private final ByteArrayOutputStream mText = new ByteArrayOutputStream();
    // the bytes of the command being received, empty between commands
    private final ByteArrayOutputStream mCommand = new ByteArrayOutputStream();

    public synchronized void accept(byte[] data, int off, int len) {
        for (int i = off; i < off + len; i++) {
            accept(data[i] & 0xFF);
        }
    }

    private void accept(int b) {
        if (mCommand.size() > 0) {
            mCommand.write(b);
            command(mCommand.toByteArray());
            return;
        }
        if (b == ESC || b == GS) {
            mCommand.write(b);
        } else if (b == LF) {
            printLine();
        } else {
            // GBK's two-byte characters never hold a byte below 0x40, so no command byte can
            // fall inside one.
            mText.write(b);
        }
    }

    /**
     * Carries out the command once all its bytes are in; until then it waits for more. The
     * alignment, size, font and code page commands change how the paper looks, not its text, so
     * they are only taken.
     */
    private void command(byte[] c) {
        int n = c.length > 2 ? c[2] & 0xFF : -1;
        if (c[0] == ESC && c[1] == 0x40) { // ESC @
            mText.reset();
        } else if (c[0] == ESC && (c[1] == 0x61 || c[1] == 0x74 || c[1] == 0x4D) // ESC a/t/M n
                || c[0] == GS && c[1] == 0x21) { // GS ! n
            if (n < 0) return;
        } else if (c[0] == ESC && c[1] == 0x4A) { // ESC J n
            if (n < 0) return;
            if (mText.size() > 0) printLine();
        } else if (c[0] == GS && c[1] == 0x56) { // GS V m, or GS V m n when m is 65 or 66
            if (n < 0 || (n == 65 || n == 66) && c.length < 4) return;
            if (mText.size() > 0) printLine();
        } else {
            unknown(c);
            return;
        }
        mCommand.reset();
    }

    private void unknown(byte[] c) {
        mText.write('<');
        byte[] hex = String.format("%02X %02X", c[0], c[1]).getBytes(GBK);
        mText.write(hex, 0, hex.length);
        mText.write('>');
        mCommand.reset();
    }

    private void printLine() {
        mLines.add(new String(mText.toByteArray(), GBK));
        mText.reset();
    }

    /**
     * The lines printed so far, in order.
     */
    public synchronized List<String> lines() {
        return new ArrayList<>(mLines);
    }
}
