/*
 * Starts QRScannerAddActivity with extra_is_add set, feeds a code through QrCamera.show on its
 * barcode view, and checks where the id goes. A logger number such as B100001234 is sent to
 * BleAddActivity in extra_device_id, and the scanner closes at once. Other ids go through the
 * server: with nobody signed in, A20003 is kept on the phone and A99999 is refused with a toast.
 * For that path awaitFinish advances time until the scanner is finishing.
 */
package com.ixnelin.h7.devices.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixnelin.h7.R;
import com.ixnelin.h7.ble.standin.LoggerInRange;
import com.ixnelin.h7.devices.standin.QrCamera;
import com.ixnelin.h7.server.CloudServer;
import com.ixnelin.h7.utils.LocalDeviceUtils;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The QR scanner as the add sheet starts it (extra_is_add), adding the id it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class QRScannerAddActivityTest {

    private static QRScannerAddActivity scan(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRScannerAddActivity.class)
                .putExtra("extra_is_add", true);
        QRScannerAddActivity scanner = Robolectric.buildActivity(QRScannerAddActivity.class, intent).setup().get();
        // show returns the code it decoded; it is asserted equal to the one fed in, so a failed
        // decode stops the test here.
        assertEquals(code, QrCamera.show((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner), code));
        // A short pass lets the scanner act on the decoded id.
        LoggerInRange.pass(100);
        return scanner;
    }

    private static void awaitFinish(final QRScannerAddActivity scanner) throws Exception {
        LoggerInRange.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
    }

    @Test
    public void loggerIdOpensTheBleSearch() {
        QRScannerAddActivity scanner = scan("B100001234");
        // This path needs no server and no wait: the next activity is already recorded when scan
        // returns.
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(BleAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B100001234", next.getStringExtra("extra_device_id"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void cloudIdIsBoundOrRefused() throws Exception {
        CloudServer server = CloudServer.start(0);
        try {
            QRScannerAddActivity scanner = scan("A20003");
            // The cloud path ends later, so the check waits for the scanner to finish.
            awaitFinish(scanner);
            // no one is logged in: the phone keeps the number
            assertTrue(LocalDeviceUtils.getDevice().contains("A20003"));

            // A second scanner, against the same server.
            scanner = scan("A99999");
            awaitFinish(scanner);
            // Only the end of the toast is matched: invalid_id followed directly by the refused
            // id.
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith(scanner.getString(R.string.invalid_id) + "A99999"));
            // A refused id is not kept on the phone.
            assertTrue(!LocalDeviceUtils.getDevice().contains("A99999"));
        } finally {
            server.stop();
        }
    }
}
