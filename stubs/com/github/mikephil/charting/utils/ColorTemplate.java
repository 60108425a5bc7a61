// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// a set of colours for data sets.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFFE53935, 0xFF8E24AA};
}
