// Stand-in for MPAndroidChart's chart legend (Legend); the code never names this class.
package q2;

public class Legend {
    private boolean enabled = true;

    /** Enables the legend (this stand-in never draws it). */
    public void g(boolean enabled) {
        this.enabled = enabled;
    }
}
