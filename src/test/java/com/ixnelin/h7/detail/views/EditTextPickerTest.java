/*
 * Shows EditTextPicker in a bare Activity and types into its field, checking that characters are
 * filtered as they go in and that an empty value is refused with a toast while the dialog stays
 * open. A valid value closes the dialog and reaches the listener once.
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
 * The waybill editor as BleDetailFragment opens it: 20 letters or digits, never empty.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextPickerTest {

    @Test
    public void typedTextKeepsToLettersDigitsAndLengthAndMustNotBeEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<>();
        // Starts from AB12 with a length limit of 20.
        EditTextPicker picker = new EditTextPicker(activity, "AB12", 20);
        picker.setOnPickListener(new EditTextPicker.OnPickListener() {
            @Override
            public void onPicked(String value) {
                picked.add(value);
            }
        });
        picker.show();
        // Idling the main looper lets show finish, so the dialog and its focused field can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText et = (EditText) dialog.findViewById(R.id.et);
        assertEquals("AB12", et.getText().toString());
        assertTrue(et.hasFocus());

        et.getText().clear();
        dialog.findViewById(R.id.picker_btn_submit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.not_empty_data), ShadowToast.getTextOfLatestToast());

        // Characters go in one at a time so each passes the input filter: dash, space and
        // underscore are dropped, leaving 22 characters, and the last two, g and h, lie beyond the
        // limit of 20.
        for (char c : "SF-1234 5678_9012abcdefgh".toCharArray()) {
            et.getText().append(c);
        }
        assertEquals("SF123456789012abcdef", et.getText().toString());
        dialog.findViewById(R.id.picker_btn_submit).performClick();
        // A valid value closes the dialog and is handed back exactly as the field shows it.
        assertFalse(dialog.isShowing());
        assertEquals("[SF123456789012abcdef]", picked.toString());
    }
}
