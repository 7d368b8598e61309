// Stand-in for MPAndroidChart's chart description (Description), under the name the code uses.
package q2;

public class c {
    private String text = "";

    /** Sets the description text (this stand-in never draws it). */
    public void k(String text) {
        this.text = text;
    }
}
