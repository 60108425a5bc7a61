// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// what the axes and the legend share; neither is drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    /**
     * All three are ignored; the library applies them to the component.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
