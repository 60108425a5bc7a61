// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// an axis; its grid and axis line are not drawn.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    /**
     * These settings are ignored, and nothing set here can be read back.
     */
    public void setGridColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
