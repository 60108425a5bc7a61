// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// the x axis; labels are not drawn.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * The library also has both-sided and inside positions.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }
}
