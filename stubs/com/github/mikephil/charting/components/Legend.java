// Stand-in for MPAndroidChart's chart legend (Legend).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    /** Enables the legend (this stand-in never draws it). */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
