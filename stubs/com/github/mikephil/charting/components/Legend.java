/*
 * Stand-in for the chart library's Legend (the library isn't served here): keeps the form and the
 * on/off switch the app sets; the stand-in chart draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
