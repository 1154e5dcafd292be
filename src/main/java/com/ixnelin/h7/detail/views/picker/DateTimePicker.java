/*
 * Setters only store numbers; makeCenterView builds the wheels and then clamps the selection into
 * range as a cascade: the year clamp drives updateMonths, which calls updateDays, and the hour
 * clamp drives updateMinutes. Each wheel listener turns its index back into a value by adding that
 * wheel's first value, then reruns the part of the cascade below it. Ranges and the selection
 * therefore take effect when the view is built; the setters themselves do not redraw any wheel.
 */
package com.ixnelin.h7.detail.views.picker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Year, month, day, hour and minute wheels. The months and days offered follow the chosen year and
 * month within the date range; the minutes follow the chosen hour within the time range. A value
 * that falls outside moves to the nearest one allowed. Confirm hands the values to the listener as
 * text: a four-digit year and two-digit month, day, hour and minute.
 */
public class DateTimePicker extends WheelPicker {

    /** Date wheels year, month and day; the only date mode the app uses. */
    public static final int YEAR_MONTH_DAY = 0;
    /** Time wheels hour (0-23) and minute; the only time mode the app uses. */
    public static final int HOUR_24 = 3;

    /**
     * Month and day bounds default to the whole year, 1 to 12 and 1 to 31; the year bounds are set
     * by the constructor.
     */
    private int startYear, startMonth = 1, startDay = 1;
    private int endYear, endMonth = 12, endDay = 31;
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;
    /**
     * Held in calendar units: month 1-12, hour 0-23.
     */
    private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;
    /** The first value on the month, day and minute wheels, which change with the others. */
    private int firstMonth, firstDay, firstMinute;
    private WheelView monthView, dayView, minuteView;
    private OnYearMonthDayTimePickListener onDateTimePickListener;

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    /**
     * Only YEAR_MONTH_DAY and HOUR_24 exist, so the wheels are always the same five.
     */
    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        super(activity);
        Calendar now = Calendar.getInstance();
        // Years span ten either side of the current one; Calendar.MONTH counts from 0, hence the +
        // 1.
        startYear = now.get(Calendar.YEAR) - 10;
        endYear = now.get(Calendar.YEAR) + 10;
        setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /** Month is 1-12. */
    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    /** Month is 1-12. */
    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    /** Month is 1-12, hour 0-23. */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener onDateTimePickListener) {
        this.onDateTimePickListener = onDateTimePickListener;
    }

    @NonNull
    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // Dashes go between the date parts, two spaces before the time, a colon between hour and
        // minute, and nothing after the minute.
        WheelView yearView = addWheel(layout, "-");
        monthView = addWheel(layout, "-");
        dayView = addWheel(layout, "  ");
        WheelView hourView = addWheel(layout, ":");
        minuteView = addWheel(layout, null);

        // Clamped before use because selectedYear - startYear is the wheel index; a year below the
        // range would give a negative index.
        selectedYear = limit(selectedYear, startYear, endYear);
        yearView.setItems(numbers(startYear, endYear), selectedYear - startYear);
        // updateMonths and updateMinutes write to monthView, dayView and minuteView, so all wheels
        // must exist first.
        updateMonths();
        selectedHour = limit(selectedHour, startHour, endHour);
        hourView.setItems(numbers(startHour, endHour), selectedHour - startHour);
        updateMinutes();

        yearView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // The year list never shrinks, so startYear is always its first value.
                selectedYear = startYear + index;
                updateMonths();
            }
        });
        monthView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // A new month can change the day count, so only the day wheel is rebuilt.
                selectedMonth = firstMonth + index;
                updateDays();
            }
        });
        dayView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedDay = firstDay + index;
            }
        });
        hourView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedHour = startHour + index;
                updateMinutes();
            }
        });
        minuteView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedMinute = firstMinute + index;
            }
        });
        return layout;
    }

    private WheelView addWheel(LinearLayout layout, String separator) {
        WheelView wheelView = createWheelView();
        layout.addView(wheelView, new LinearLayout.LayoutParams(-2, -2));
        if (separator != null) {
            TextView labelView = createLabelView();
            labelView.setText(separator);
            layout.addView(labelView, new LinearLayout.LayoutParams(-2, -2));
        }
        return wheelView;
    }

    /**
     * Example: the range starts in month 3 of startYear; choosing startYear offers 03-12 and a
     * selected month 1 becomes 3 at index 0. Days are rebuilt after, since the month may have
     * changed.
     */
    private void updateMonths() {
        firstMonth = selectedYear == startYear ? startMonth : 1;
        int lastMonth = selectedYear == endYear ? endMonth : 12;
        selectedMonth = limit(selectedMonth, firstMonth, lastMonth);
        monthView.setItems(numbers(firstMonth, lastMonth), selectedMonth - firstMonth);
        updateDays();
    }

    private void updateDays() {
        // GregorianCalendar counts months from 0; getActualMaximum gives the real length,
        // including February in leap years.
        int monthDays = new GregorianCalendar(selectedYear, selectedMonth - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        firstDay = selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
        // The end day is capped by the month's length: a day 31 chosen before switching to a
        // 30-day month is clamped to 30.
        int lastDay = selectedYear == endYear && selectedMonth == endMonth ? Math.min(endDay, monthDays) : monthDays;
        selectedDay = limit(selectedDay, firstDay, lastDay);
        dayView.setItems(numbers(firstDay, lastDay), selectedDay - firstDay);
    }

    private void updateMinutes() {
        // Works like months: with a start of 8:30, hour 8 offers minutes 30-59 and other hours
        // 00-59.
        firstMinute = selectedHour == startHour ? startMinute : 0;
        int lastMinute = selectedHour == endHour ? endMinute : 59;
        selectedMinute = limit(selectedMinute, firstMinute, lastMinute);
        minuteView.setItems(numbers(firstMinute, lastMinute), selectedMinute - firstMinute);
    }

    /**
     * Returns min when min exceeds max.
     */
    private static int limit(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Gives an empty list when first exceeds last; each value is zero-padded.
     */
    private static List<String> numbers(int first, int last) {
        List<String> numbers = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            numbers.add(twoDigits(i));
        }
        return numbers;
    }

    /**
     * Values 0-9 gain a leading zero: 7 becomes "07".
     */
    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    @Override
    protected void onSubmit() {
        // The year goes out unpadded while the other four parts use two digits.
        if (onDateTimePickListener != null) {
            onDateTimePickListener.onDateTimePicked(String.valueOf(selectedYear), twoDigits(selectedMonth),
                    twoDigits(selectedDay), twoDigits(selectedHour), twoDigits(selectedMinute));
        }
    }
}
