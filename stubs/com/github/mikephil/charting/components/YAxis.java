/*
 * Stand-in for the chart library's YAxis (the library isn't served here): the left or right value
 * axis. Limit lines can't be added to this stand-in, so removing them leaves nothing to do.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawLimitLinesBehindData;

    public void removeAllLimitLines() {
    }

    public void setDrawLimitLinesBehindData(boolean drawLimitLinesBehindData) {
        this.drawLimitLinesBehindData = drawLimitLinesBehindData;
    }
}
