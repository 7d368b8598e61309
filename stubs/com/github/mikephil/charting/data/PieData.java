// Stand-in for MPAndroidChart's pie data (PieData), under the name the code uses.
package r2;

public class f_2 {
    private final g_2 dataSet;
    private boolean drawValues = true;

    public f_2(g_2 dataSet) {
        this.dataSet = dataSet;
    }

    /** Whether values are drawn on the slices (this stand-in never draws them). */
    public void q(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public g_2 getDataSet() {
        return dataSet;
    }
}
