// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// draws each data set as a polyline, one point per entry, the y axis starting at its minimum.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        float min = getAxisLeft().getAxisMinValue();
        float max = min + 1f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : ((DataSet<?>) data.getDataSetByIndex(i)).getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float stepX = (getWidth() - 40f) / Math.max(1, data.getXValCount() - 1);
        float scaleY = (getHeight() - 60f) / (max - min);
        paint.setStrokeWidth(3f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<?> set = (DataSet<?>) data.getDataSetByIndex(i);
            // Each set uses only its first colour and is drawn as dots joined by straight lines;
            // its circle, fill and dash settings are ignored, unlike in the library.
            paint.setColor(set.getColor(0));
            List<? extends Entry> entries = set.getYVals();
            float lastX = 0f;
            float lastY = 0f;
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                float x = 20f + e.getXIndex() * stepX;
                float y = getHeight() - 40f - (e.getVal() - min) * scaleY;
                canvas.drawCircle(x, y, 4f, paint);
                if (j > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
