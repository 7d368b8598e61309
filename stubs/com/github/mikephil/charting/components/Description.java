// Stand-in for MPAndroidChart's chart description (Description).
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    /** Sets the description text (this stand-in never draws it). */
    public void setText(String text) {
        this.text = text;
    }
}
