// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// a list of entries with their colours (one colour per entry, repeated when fewer).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private List<T> yVals;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));

    /** The label is not kept: the stand-in draws no legend. */
    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setYVals(List<T> yVals) {
        this.yVals = yVals;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setColor(int color) {
        colors = Collections.singletonList(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
    }

    /** Values are not written on the chart. */
    public void setValueTextSize(float size) {
    }
}
