// Stand-in for MPAndroidChart's pie data set (PieDataSet), under the name the code uses.
package r2;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    private final List<h> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    public g_2(List<h> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Slice space: the gap between slices, in dp. */
    public void m0(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    /** Colours of the slices, used in turn. */
    public void g0(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public List<h> getEntries() {
        return entries;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
