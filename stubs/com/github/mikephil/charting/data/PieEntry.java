// Stand-in for MPAndroidChart's pie entry (PieEntry), under the name the code uses.
package r2;

public class h {
    private final float value;
    private final String label;

    public h(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }
}
