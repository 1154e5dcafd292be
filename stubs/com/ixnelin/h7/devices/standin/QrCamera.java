/*
 * Stand-in for the phone's camera held over a QR code (no camera under Robolectric). show draws
 * the text as a QR code, has the scanner's own decoder read that picture as a camera frame, and
 * hands what it read to the scanner the way the zxing library's decoder thread does: a
 * zxing_decode_succeeded message with a BarcodeResult, sent to the BarcodeView's result handler.
 */
package com.ixnelin.h7.devices.standin;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.R;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class QrCamera {

    private QrCamera() {
    }

    /** Holds a QR code of the text in front of the scanner; returns what its decoder read. */
    public static String show(DecoratedBarcodeView scanner, String text) {
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int width = code.getWidth();
        int height = code.getHeight();
        // the luminance plane of a frame: dark modules black, the rest white
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = code.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        BarcodeView view = scanner.getBarcodeView();
        Result result = view.getDecoderFactory().createDecoder(new HashMap<DecodeHintType, Object>())
                .decode(new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false));
        if (result == null) {
            return null;
        }
        try {
            Field handler = BarcodeView.class.getDeclaredField("resultHandler");
            handler.setAccessible(true);
            Message.obtain((Handler) handler.get(view), R.id.zxing_decode_succeeded, new BarcodeResult(result, null)).sendToTarget();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result.getText();
    }
}
