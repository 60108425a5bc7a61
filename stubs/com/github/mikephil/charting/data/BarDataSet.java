// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// the bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
