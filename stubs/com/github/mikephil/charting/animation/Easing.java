// Stand-in for the chart library (com.github.mikephil.charting 2.x), which no registry here serves:
// the easing names; the stand-in does not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    /**
     * Only EaseInCubic is defined here; the library offers many more.
     */
    public enum EasingOption { EaseInCubic }
}
