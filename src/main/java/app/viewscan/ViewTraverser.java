package app.viewscan;

import android.view.View;

import org.json.JSONObject;

/**
 * A contract for walking views: traverse hands views to a ViewCallback, and getViewRect gives a
 * view's rectangle as JSON.
 */
public interface ViewTraverser {
    interface ViewCallback {
        void visit(View view, ViewTraverser vt, JSONObject parentInfo, boolean includeViewSignatures);
    }

    void traverse(View view, JSONObject domData, ViewCallback callback, boolean sortZ, boolean traverseNonCustomer);

    JSONObject getViewRect(View view);
}
