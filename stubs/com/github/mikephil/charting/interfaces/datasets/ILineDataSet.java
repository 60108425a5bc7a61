// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// what a line chart's data holds.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
