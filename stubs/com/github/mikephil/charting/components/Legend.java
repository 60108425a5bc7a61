// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// the legend, which is not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * The library defines many more positions.
     */
    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT }

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }
}
