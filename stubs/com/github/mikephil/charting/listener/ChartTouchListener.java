/*
 * Stand-in for the chart library's ChartTouchListener (the library isn't served here): holds the
 * kinds of gesture the stand-in LineChart reports to onChartGestureEnd.
 */
package com.github.mikephil.charting.listener;

public class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
