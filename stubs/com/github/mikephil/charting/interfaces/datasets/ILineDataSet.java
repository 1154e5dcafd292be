/*
 * Stand-in for the chart library's ILineDataSet (the library isn't served here): what the stand-in
 * LineChart reads from a data set to draw it as a plain line.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The line's colour (ARGB). */
    int getColor();

    /** The line's width in dp. */
    float getLineWidth();
}
