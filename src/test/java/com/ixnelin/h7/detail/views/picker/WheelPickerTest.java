/*
 * Builds each wheel picker in a bare Activity, shows it, finds its WheelViews by walking the
 * dialog's view tree, and drives them with drag and click. drag moves a wheel by whole rows and
 * then runs the main looper two seconds of time so the wheel settles before submit reads its
 * index; the fragment tests use it too. The picked list gathers every listener call as text, so
 * one toString comparison checks both order and content.
 */
package com.ixnelin.h7.detail.views.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelin.h7.R;
import com.ixnelin.h7.detail.views.picker.popup.ConfirmPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The wheel pickers as the data, detail and BLE screens open them: wheels dragged, confirm pressed,
 * the chosen values handed to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    private Activity activity;
    /**
     * Shared by both pickers within a test, so later asserts also list the earlier entries.
     */
    private final List<String> picked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the picker and returns its wheels, laid out, from left to right. */
    static List<WheelView> show(ConfirmPopup picker) {
        // show posts work to the main looper; idling it lays the dialog out so the wheels have
        // sizes for drag to use.
        picker.show();
        shadowOf(Looper.getMainLooper()).idle();
        List<WheelView> wheels = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        return wheels;
    }

    /**
     * Depth-first walk: a WheelView is taken whole without looking inside it, other groups are
     * searched child by child in index order.
     */
    private static void collect(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** Drags the wheel slowly by whole rows (positive: on to later items) and lets it settle. */
    public static void drag(WheelView wheel, int rows, int visibleRows) {
        // Assumes the wheel shows visibleRows even rows, e.g. 500 px over 5 gives 100 px, so rows
        // = 2 moves the finger up 200 px.
        float rowHeight = wheel.getHeight() / (float) visibleRows;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving up (y falls) scrolls on to later items; the move and the lift each take a second,
        // so the gesture stays slow.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - rows * rowHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - rows * rowHeight, 0));
        // Two seconds of looper time let the wheel finish snapping onto a row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Clicks in the latest dialog and runs whatever the click posts.
     */
    static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionAndSinglePickersHandTheDraggedItemBackAndStopAtTheEnds() {
        // DataFragment's sensor picker: no running round, so a long drag stops at the last item.
        OptionPicker picker = new OptionPicker(activity, new String[]{"T1", "T2", "H"});
        picker.setTitleText(R.string.picker_submit);
        picker.setCanceledOnTouchOutside(false);
        picker.setSelectedIndex(0);
        picker.setCycleDisable(true);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                picked.add(index + " " + item);
            }
        });
        List<WheelView> wheels = show(picker);
        assertEquals(1, wheels.size());
        // Five rows on from index 0 without running round stops at the last of the three items,
        // index 2.
        drag(wheels.get(0), 5, 5);
        click(R.id.picker_btn_submit);
        assertEquals("[2 H]", picked.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // BleDetailFragment's pickers: an unread config gives index -1, which keeps the first item.
        List<String> modes = new ArrayList<>();
        modes.add("single");
        modes.add("cumulative");
        SinglePicker<String> single = new SinglePicker<>(activity, modes);
        single.setSelectedIndex(-1);
        single.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                picked.add(index + " " + item);
            }
        });
        // One row back from the start cannot go below index 0.
        drag(show(single).get(0), -1, 5);
        click(R.id.picker_btn_submit);
        assertEquals("[2 H, 0 single]", picked.toString());
    }

    @Test
    public void numberPickerRunsRoundItsRangeAndCancelReportsBack() {
        // DetailFragment's upload period: 1..60 minutes, running round, selected by value.
        NumberPicker picker = new NumberPicker(activity);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setCycleDisable(false);
        picker.setDividerVisible(false);
        picker.setOffset(2);
        picker.setRange(1, 60, 1);
        // The value 2 is selected, which is index 1 in the range 1..60.
        picker.setSelectedItem(2);
        picker.setLabel("min");
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                picked.add(index + " " + item.intValue());
            }
        });
        // Running round, three rows back from 2 goes 1, 60, 59, so index 58 and value 59.
        drag(show(picker).get(0), -3, 5);
        click(R.id.picker_btn_submit);
        assertEquals("[58 59]", picked.toString());

        // A second picker shows that cancel calls the cancel listener and closes the dialog
        // without a pick.
        NumberPicker cancelled = new NumberPicker(activity);
        cancelled.setRange(1, 60, 1);
        cancelled.setCancelListener(new ConfirmPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                picked.add("cancel");
            }
        });
        show(cancelled);
        click(R.id.picker_btn_cancel);
        assertEquals("[58 59, cancel]", picked.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doublePickerReportsWheelsAndStaysOpenWhenPreSubmitRefuses() {
        // DetailFragment's humidity range: 0..100 on both wheels, min above max refused.
        List<String> data = new ArrayList<>();
        // Labels 0..100, so each index equals its value.
        for (int i = 0; i < 101; i++) {
            data.add("" + i);
        }
        // Holds both wheels' current values, kept up by the wheel listener and read by the
        // pre-submit check.
        final int[] range = {20, 80};
        DoublePicker picker = new DoublePicker(activity, data, data);
        picker.setCycleDisable(false);
        picker.setSelectedIndex(20, 80);
        picker.setFirstLabel(null, "%");
        picker.setSecondLabel("   ~   ", "%");
        picker.setOnWheelListener(new DoublePicker.OnWheelListener() {
            @Override
            public void onFirstWheeled(int index, String item) {
                range[0] = Integer.parseInt(item);
            }

            @Override
            public void onSecondWheeled(int index, String item) {
                range[1] = Integer.parseInt(item);
            }
        });
        // Returning false keeps the dialog open and skips the pick listener.
        picker.setPreSubmitListener(new ConfirmPopup.OnPreSubmmitListener() {
            @Override
            public boolean onPreSubmit() {
                return range[0] <= range[1];
            }
        });
        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int selectedFirstIndex, int selectedSecondIndex) {
                picked.add(selectedFirstIndex + "~" + selectedSecondIndex);
            }
        });
        List<WheelView> wheels = show(picker);
        assertEquals(2, wheels.size());
        // First wheel 20 + 70 = 90, above the second's 80, so the submit is refused.
        drag(wheels.get(0), 70, 5);
        click(R.id.picker_btn_submit);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(picked.isEmpty());

        // Second wheel 80 + 15 = 95; now 90 ≤ 95, and the indices 90 and 95 are handed back.
        drag(wheels.get(1), 15, 5);
        click(R.id.picker_btn_submit);
        assertEquals("[90~95]", picked.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dateTimePickerKeepsTheChosenDateInRangeAndPadsIt() {
        // PrintActivity's and DataFragment's start time, with a fixed range.
        DateTimePicker picker = new DateTimePicker(activity, DateTimePicker.YEAR_MONTH_DAY, DateTimePicker.HOUR_24);
        // Range from 2019-06-15 to 2029-06-15, at any minute of the day.
        picker.setDateRangeStart(2019, 6, 15);
        picker.setDateRangeEnd(2029, 6, 15);
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);
        picker.setSelectedItem(2024, 1, 31, 8, 7);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                picked.add(year + "-" + month + "-" + day + " " + hour + ":" + minute);
            }
        });
        List<WheelView> wheels = show(picker);
        assertEquals(5, wheels.size());
        // January 31st moved on to February ends on the 29th of the leap year.
        drag(wheels.get(1), 1, 5);
        // Result is the first entry of the final assert, 2024-02-29 08:07.
        click(R.id.picker_btn_submit);
        // Shown again, back to the first year: February moves up to June, where the days begin
        // on the 15th.
        picker.show();
        // The wheels found at the first show are driven again, so showing the picker again reuses
        // the same wheel views; 2024 − 5 gives 2019.
        drag(wheels.get(0), -5, 5);
        // Twenty rows back on the day wheel ends on the 15th.
        drag(wheels.get(2), -20, 5);
        // Minute 07 + 50 = 57; the hour stays 08.
        drag(wheels.get(4), 50, 5);
        click(R.id.picker_btn_submit);
        // Values come back padded to two digits, e.g. month 2 as 02 and minute 7 as 07.
        assertEquals("[2024-02-29 08:07, 2019-06-15 08:57]", picked.toString());
    }
}
