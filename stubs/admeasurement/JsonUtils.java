package admeasurement;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad-measurement SDK's JSON helper: isSameState() tells whether two view states are
 * the same (deep equality, key order ignored; two nulls are the same, one null is not), viewRect()
 * gives a view rect as {"x","y","width","height"} in pixels.
 */
public class JsonUtils {
    public static JSONObject viewRect(int x, int y, int width, int height) {
        JSONObject rect = new JSONObject();
        try {
            rect.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            // put with a non-null key and an int value does not throw
        }
        return rect;
    }

    public static boolean isSameState(JSONObject a, JSONObject b) {
        if (a == null || b == null) { return a == b; }
        return same(a, b);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject x = (JSONObject) a, y = (JSONObject) b;
            if (x.length() != y.length()) { return false; }
            for (Iterator<String> keys = x.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!same(x.opt(key), y.opt(key))) { return false; }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray x = (JSONArray) a, y = (JSONArray) b;
            if (x.length() != y.length()) { return false; }
            for (int i = 0; i < x.length(); ++i) {
                if (!same(x.opt(i), y.opt(i))) { return false; }
            }
            return true;
        }
        return a != null && a.equals(b);
    }
}
