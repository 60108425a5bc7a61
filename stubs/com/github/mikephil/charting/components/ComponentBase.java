// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// what the axes and the legend share. Text styling is not drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
