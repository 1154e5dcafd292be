/*
 * Builds SettingItem rows from attribute sets made in code and checks how each attribute sets the
 * title, its colour, the subtitle, the icons and the accessory arrow, and how disabling the row
 * greys the arrow and subtitle while enabling brings the blue arrow back. The second test covers a
 * row without an accessory and with an editable subtitle, and one built from no attributes at all.
 */
package com.ixnelin.h7.setting.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixnelin.h7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingItemTest {

    /**
     * Icons are compared by the drawable resource they were created from.
     */
    private static int drawableRes(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * The accessory attribute is added only when asked for, so a row without one can be built;
     * editable goes in as the text true or false.
     */
    private SettingItem item(Activity a, boolean accessory, boolean editable) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Device name")
                .addAttribute(R.attr.subTitle, "H7-01")
                .addAttribute(R.attr.icon, "@drawable/icon_gray_leftarrow")
                .addAttribute(R.attr.subicon, "@drawable/icon_blue_leftarrow")
                .addAttribute(R.attr.titleTextColor, "#FF0000FF")
                .addAttribute(R.attr.subTitleEditable, String.valueOf(editable));
        if (accessory) b.addAttribute(R.attr.accessory, "@drawable/icon_blue_leftarrow");
        AttributeSet attrs = b.build();
        return new SettingItem(a, attrs);
    }

    @Test
    public void attributesSetTitleSubtitleAndIcons() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SettingItem si = item(a, true, false);
        assertEquals("Device name", si.tv_title.getText().toString());
        // 0xFF0000FF is the titleTextColor value #FF0000FF read as an ARGB int.
        assertEquals(0xFF0000FF, si.tv_title.getCurrentTextColor());
        assertEquals("H7-01", si.getSubTitle());
        assertEquals(View.VISIBLE, si.im_icon.getVisibility());
        assertEquals(R.drawable.icon_gray_leftarrow, drawableRes(si.im_icon));
        assertEquals(View.VISIBLE, si.im_subicon.getVisibility());
        assertEquals(R.drawable.icon_blue_leftarrow, drawableRes(si.im_subicon));
        assertEquals(R.drawable.icon_blue_leftarrow, drawableRes(si.im_accessory));
        // With subTitleEditable false the edit field stays hidden.
        assertEquals(View.GONE, si.et_subtitle.getVisibility());

        // a disabled row greys the arrow and the subtitle; enabling brings the blue arrow back
        si.setEnabled(false);
        assertEquals(R.drawable.icon_gray_leftarrow, drawableRes(si.im_accessory));
        assertEquals(a.getResources().getColor(R.color.colorGrayContent), si.tv_subtitle.getCurrentTextColor());
        si.setEnabled(true);
        assertEquals(R.drawable.icon_blue_leftarrow, drawableRes(si.im_accessory));
    }

    @Test
    public void noAccessoryCollapsesItAndEditableSubtitleUsesTheEditText() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SettingItem si = item(a, false, true);
        // Without an accessory the arrow view stays but gets zero width.
        assertEquals(0, si.im_accessory.getLayoutParams().width);
        assertTrue(si.et_subtitle.isEnabled());
        si.setSubTitle("typed");
        assertEquals("typed", si.getSubTitle());

        // An empty attribute set hides both icons and leaves the title in the black colour
        // resource.
        SettingItem plain = new SettingItem(a, Robolectric.buildAttributeSet().build());
        assertEquals(View.GONE, plain.im_icon.getVisibility());
        assertEquals(View.GONE, plain.im_subicon.getVisibility());
        assertEquals(a.getResources().getColor(R.color.black), plain.tv_title.getCurrentTextColor());
    }
}
