package q7;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad-measurement SDK's JSON helper: b() gives a view rect as
 * {"x","y","width","height"} in pixels.
 */
public class b_2 {
    public static JSONObject b(int x, int y, int width, int height) {
        JSONObject rect = new JSONObject();
        try {
            rect.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            // put with a non-null key and an int value does not throw
        }
        return rect;
    }
}
