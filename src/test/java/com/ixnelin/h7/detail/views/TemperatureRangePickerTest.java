/*
 * Shows TemperatureRangePicker with limits of -30 to 70 ℃ and a current range of -10 to 30, then
 * submits six bad pairs and one good one. Each refusal must leave the dialog open with its own
 * toast, and only the good pair may reach the listener.
 */
package com.ixnelin.h7.detail.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelin.h7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE alarm threshold editor: limits -30 to 70 ℃, min not above max, two decimals at most.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureRangePickerTest {

    @Test
    public void refusesRangesOutsideItsLimitsOrReversedAndHandsBackAValidOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<>();
        // In order: current max 30, current min -10, upper limit 70, lower limit -30; with the
        // last flag true the unit shows as ℃, as checked below.
        TemperatureRangePicker picker = new TemperatureRangePicker(activity, 30f, -10f, 70f, -30f, true);
        picker.setOnPickListener(new TemperatureRangePicker.OnPickListener() {
            @Override
            public void onPicked(String min, String max) {
                picked.add(min + "~" + max);
            }
        });
        picker.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText etMin = (EditText) dialog.findViewById(R.id.et_min);
        EditText etMax = (EditText) dialog.findViewById(R.id.et_max);
        assertEquals("-10.0", etMin.getText().toString());
        assertEquals("30.0", etMax.getText().toString());
        assertEquals("℃", ((TextView) dialog.findViewById(R.id.tv_unit_2)).getText().toString());

        // Matched by index with messages: below the lower limit, above the upper limit, min above
        // max, empty, then a lone dot and a lone minus, which parse as no number and get the range
        // message.
        String[][] refused = {{"-40", "30"}, {"0", "71"}, {"40", "30"}, {"", "30"}, {".", "30"}, {"0", "-"}};
        int[] messages = {R.string.pls_enter_fixed_range, R.string.pls_enter_fixed_range,
                R.string.max_lessthan_min, R.string.not_empty_data,
                R.string.pls_enter_fixed_range, R.string.pls_enter_fixed_range};
        for (int i = 0; i < refused.length; i++) {
            etMin.setText(refused[i][0]);
            etMax.setText(refused[i][1]);
            dialog.findViewById(R.id.picker_btn_submit).performClick();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of the six refusals called the listener.
        assertTrue(picked.isEmpty());

        // A third decimal is cut at input, so -5.255 reads back as -5.25, and 70, at the upper
        // limit itself, is allowed.
        etMin.setText("-5.255");
        etMax.setText("70");
        assertEquals("-5.25", etMin.getText().toString());
        dialog.findViewById(R.id.picker_btn_submit).performClick();
        assertFalse(dialog.isShowing());
        // Values are handed back as typed, without the .0 the fields started with.
        assertEquals("[-5.25~70]", picked.toString());
    }
}
