// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
