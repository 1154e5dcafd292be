/*
 * Checks that the temperature unit choice is saved under sp_tem_unit_c and shown again when the
 * screen is built anew.
 */
package com.ixnelin.h7.setting.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.ixnelin.h7.H7Application;
import com.ixnelin.h7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    /**
     * Builds a new activity on each call, so the checked button read from it shows what was
     * restored from the preferences.
     */
    private static RadioGroup units() {
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        return (RadioGroup) a.findViewById(R.id.rg_tem_unit);
    }

    @Test
    public void temperatureUnitIsStoredAndShownAgain() {
        RadioGroup rg = units();
        assertEquals(R.id.rb_tem_unit_c, rg.getCheckedRadioButtonId());
        rg.findViewById(R.id.rb_tem_unit_f).performClick();
        // Each getBoolean default is the opposite of the expected value, so an unwritten key fails
        // the check.
        assertFalse(H7Application.getInstance().mSp.getBoolean("sp_tem_unit_c", true));
        assertEquals(R.id.rb_tem_unit_f, units().getCheckedRadioButtonId());

        units().findViewById(R.id.rb_tem_unit_c).performClick();
        assertTrue(H7Application.getInstance().mSp.getBoolean("sp_tem_unit_c", false));
    }
}
