/*
 * Stand-in for the chart library's Description (the library isn't served here): only its on/off
 * switch; the stand-in chart has no description text to draw.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
