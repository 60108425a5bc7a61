// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// draws one slice per entry in its data set's colours, with the hole and the formatted value of each slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    /**
     * Stays 0, fully transparent, until it is set, so the hole shows the slices beneath it; the
     * library's hole is white by default.
     */
    private int holeColor;
    private float holeRadius = 50f;
    private boolean drawHole = true;
    private float rotationAngle = 270f;
    private boolean usePercentValues;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Slice labels are not drawn and the chart does not turn by touch. */
    public void setDrawSliceText(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** Not animated: the chart is left at the end angle. */
    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        setRotationAngle(toAngle % 360f);
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        PieDataSet set = data.getDataSetByIndex(0);
        float total = 0f;
        for (Entry e : set.getYVals()) {
            total += e.getVal();
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f - 20f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        for (int i = 0; i < set.getYVals().size(); i++) {
            float value = set.getYVals().get(i).getVal();
            float sweep = 360f * value / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2f);
            float shown = usePercentValues ? 100f * value / total : value;
            String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(data.getValueTextSize() * getResources().getDisplayMetrics().density);
            canvas.drawText(text, cx + (float) Math.cos(middle) * radius * 0.75f - paint.measureText(text) / 2f, cy + (float) Math.sin(middle) * radius * 0.75f, paint);
            angle += sweep;
        }
        // Only the hole is drawn; the library also draws a translucent ring around it by default.
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
    }
}
