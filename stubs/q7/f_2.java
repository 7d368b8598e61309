package q7;

import android.view.View;

/**
 * Stand-in for the ad-measurement SDK's view helper: c() tells whether a view is on screen, a() gives
 * its z.
 */
public class f_2 {
    public static boolean c(View v) {
        return v.getWindowToken() != null && v.isShown() && v.getAlpha() > 0f;
    }

    public static float a(View v) { return v.getZ(); }
}
