/*
 * Stand-in for the chart library's ViewPortHandler (the library isn't served here): the x zoom of
 * the stand-in LineChart, from 1 (all data in view) up to its greatest scale.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float scaleX = 1f;
    private float maxScaleX = 1f;

    public float getScaleX() {
        return scaleX;
    }

    public float getMaxScaleX() {
        return maxScaleX;
    }

    /** Sets the greatest scale and goes back to scale 1. */
    public void reset(float maxScaleX) {
        this.maxScaleX = Math.max(1f, maxScaleX);
        scaleX = 1f;
    }

    /** Multiplies the scale by factor, kept within 1 and the greatest scale. */
    public void zoom(float factor) {
        scaleX = Math.max(1f, Math.min(maxScaleX, scaleX * factor));
    }
}
