/*
 * Checks PrinterListActivity against the paired printers. With one printer paired, the list shows
 * its name and address on two lines and hides tv_no_printer, and clicking it sets RESULT_OK with
 * the address in EXTRA_DEVICE_ADDRESS. With none paired, the list is empty and tv_no_printer is
 * visible.
 */
package com.ixnelin.h7.detail.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixnelin.h7.R;
import com.ixnelin.h7.printer.standin.PairedPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrinterListActivityTest {

    @Test
    public void choosingThePairedPrinterReturnsItsAddress() throws Exception {
        PairedPrinter.pair("Receipt 58", "00:11:22:33:44:55");
        Activity activity = Robolectric.setupActivity(PrinterListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_printers);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_printer).getVisibility());
        // Each item is a single string: the name, a newline, then the address.
        assertEquals("Receipt 58\n00:11:22:33:44:55", list.getAdapter().getItem(0));

        // The click goes through the list's item listener, which sets the result.
        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("00:11:22:33:44:55",
                shadow.getResultIntent().getStringExtra(PrinterListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void noPairedDeviceListsNothingAndSaysSo() {
        Activity activity = Robolectric.setupActivity(PrinterListActivity.class);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_printers)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_printer).getVisibility());
    }
}
