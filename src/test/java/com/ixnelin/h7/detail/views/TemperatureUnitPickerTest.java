/*
 * Shows TemperatureUnitPicker over a minimal BaseActivity subclass and checks that isC, set before
 * show, decides which radio button starts checked, and that picking Fahrenheit then submitting
 * hands false to the listener.
 */
package com.ixnelin.h7.detail.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;

import com.ixnelin.h7.R;
import com.ixnelin.h7.common.acticitys.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE unit setting: the stored unit is checked, the other one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureUnitPickerTest {

    /**
     * The picker needs a BaseActivity; this subclass's init does nothing, so it adds no views of
     * its own.
     */
    public static class Host extends BaseActivity {
        @Override
        protected void init() {
        }
    }

    @Test
    public void startsOnTheStoredUnitAndHandsBackTheCheckedOne() {
        final List<Boolean> picked = new ArrayList<>();
        TemperatureUnitPicker picker = new TemperatureUnitPicker(Robolectric.buildActivity(Host.class).setup().get());
        // Set before show, which reads it to choose the checked button.
        picker.isC = true;
        picker.setOnPickListener(new TemperatureUnitPicker.OnPickListener() {
            @Override
            public void onPicked(boolean unit) {
                picked.add(unit);
            }
        });
        picker.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_tem_unit_c)).isChecked());
        dialog.findViewById(R.id.rb_tem_unit_f).performClick();
        dialog.findViewById(R.id.picker_btn_submit).performClick();
        // false stands for Fahrenheit, the button clicked before submit.
        assertEquals("[false]", picked.toString());
    }
}
