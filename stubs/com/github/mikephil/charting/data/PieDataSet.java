// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// the slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
