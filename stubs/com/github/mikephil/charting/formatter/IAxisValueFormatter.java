/*
 * Stand-in for the chart library's IAxisValueFormatter (the library isn't served here): turns an
 * axis value into its label. The stand-in LineChart calls it while drawing, with values inside the
 * data's range.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
