/*
 * Stand-in for the chart library's part of a chart that can be switched off (the library isn't
 * served here): axes, legend and description are drawn only while enabled.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
