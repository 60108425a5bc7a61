// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// draws each entry as a bar up or down from a zero line across the middle, in its data set's colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shadows and value labels are not drawn. */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        // Only the first data set is drawn, scaled to its largest absolute value; the library
        // draws every set against the y axis range.
        BarDataSet set = data.getDataSetByIndex(0);
        float max = 1f;
        for (BarEntry e : set.getYVals()) {
            max = Math.max(max, Math.abs(e.getVal()));
        }
        float zero = getHeight() / 2f;
        float width = (getWidth() - 40f) / Math.max(1, data.getXValCount());
        float scale = (zero - 40f) / max;
        for (int i = 0; i < set.getYVals().size(); i++) {
            BarEntry e = set.getYVals().get(i);
            float left = 20f + e.getXIndex() * width;
            float top = zero - e.getVal() * scale;
            paint.setColor(set.getColor(i));
            canvas.drawRect(left + width * 0.1f, Math.min(zero, top), left + width * 0.9f, Math.max(zero, top), paint);
        }
        if (getAxisLeft().isDrawZeroLineEnabled()) {
            paint.setColor(getAxisLeft().getZeroLineColor());
            canvas.drawLine(20f, zero, getWidth() - 20f, zero, paint);
        }
    }
}
