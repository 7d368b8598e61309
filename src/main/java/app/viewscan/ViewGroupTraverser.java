/*
 * Visits the direct children of a ViewGroup and hands each one to a ViewCallback, together with
 * this traverser so the callback can go deeper. It also reports a view's on-screen rectangle.
 * Children are visited either in child order or grouped by elevation from lowest to highest z. A
 * view that is not a ViewGroup has no children here and is skipped.
 */
package app.viewscan;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import admeasurement.JsonUtils;

import org.json.JSONObject;

public class ViewGroupTraverser implements ViewTraverser {
    /**
     * Reused by every getViewRect call, so each call overwrites the previous location.
     */
    final private int[] location = new int[2];

//region Constructors
    public ViewGroupTraverser() {}
//endregion

//region ViewTraverser Methods
    @Override
    public void traverse(View view, JSONObject domData, ViewCallback callback, boolean sortZ, boolean traverseNonCustomer) {
        if (!(view instanceof ViewGroup)) { return; }

        ViewGroup rootGroup = (ViewGroup) view;

        if (sortZ) {
            this.traverseChildrenByElevation(rootGroup, domData, callback, traverseNonCustomer);
        } else {
            this.traverseChildren(rootGroup, domData, callback, traverseNonCustomer);
        }
    }

    @Override
    public JSONObject getViewRect(View view) {
        // A null view gives an all-zero rectangle instead of throwing.
        if (view == null) { return JsonUtils.viewRect(0, 0, 0, 0); }

        int width = view.getWidth();
        int height = view.getHeight();
        // The location is the top-left corner in screen coordinates; for example, a 100x40 view at
        // (10, 20) gives the rect 10, 20, 100, 40.
        view.getLocationOnScreen(location);
        return JsonUtils.viewRect(location[0], location[1], width, height);
    }
//endregion

//region Helper Methods
    private void traverseChildren(ViewGroup rootGroup, JSONObject domData, ViewCallback callback, boolean traverseNonCustomer) {
        for (int i = 0; i < rootGroup.getChildCount(); ++i) {
            callback.visit(rootGroup.getChildAt(i), this, domData, traverseNonCustomer);
        }
    }

    /**
     * Required because getZ needs API level 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void traverseChildrenByElevation(ViewGroup rootGroup, JSONObject domData, ViewCallback callback, boolean traverseNonCustomer) {
        HashMap<Float, ArrayList<View>> layers = new HashMap<>();

        for (int i = 0; i < rootGroup.getChildCount(); ++i) {
            View child = rootGroup.getChildAt(i);
            // Children with equal z share one layer and keep their child order; for example, z
            // values 4, 0 and 4 for a, b and c give the layers 0:[b] and 4:[a, c], which are
            // visited as b, a, c.
            ArrayList<View> zLayer = layers.get(child.getZ());
            if (zLayer == null) {
                zLayer = new ArrayList<View>();
                layers.put(child.getZ(), zLayer);
            }
            zLayer.add(child);
        }

        // Set traversal order to go from smallest z to largest
        ArrayList<Float> zKeys = new ArrayList(layers.keySet());
        // Float keys sort in ascending order, so the lowest layer is visited first and the highest
        // layer last.
        Collections.sort(zKeys);

        for (float z : zKeys) {
            ArrayList<View> subViews = layers.get(z);
            for (View child : subViews) {
                callback.visit(child, this, domData, traverseNonCustomer);
            }
        }
    }
//endregion
}
