// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// the y axis: its minimum and zero line are used in drawing; limit lines and dashes are not drawn.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {

    private float axisMinValue;
    private boolean drawZeroLine;
    private int zeroLineColor = Color.GRAY;

    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }

    /**
     * Ignored: BarChart draws the zero line a hairline wide, whereas the library uses this width.
     */
    public void setZeroLineWidth(float width) {
    }

    public void removeAllLimitLines() {
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
