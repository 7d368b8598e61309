package admeasurement;

import android.view.View;

/**
 * Stand-in for the ad-measurement SDK's view helper: isOnScreen() tells whether a view is on screen, getZ() gives
 * its z.
 */
public class ViewUtils {
    public static boolean isOnScreen(View v) {
        return v.getWindowToken() != null && v.isShown() && v.getAlpha() > 0f;
    }

    public static float getZ(View v) { return v.getZ(); }
}
