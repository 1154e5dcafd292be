/*
 * Stand-in for the chart library's OnChartValueSelectedListener (the library isn't served here):
 * a tap on the stand-in LineChart selects the nearest entry, or nothing.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
