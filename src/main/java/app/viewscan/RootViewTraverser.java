package app.viewscan;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import admeasurement.AdSession;
import admeasurement.AdSessionRegistry;
import admeasurement.JsonUtils;

import org.json.JSONObject;

import admeasurement.ViewUtils;

/**
 * Visits every distinct root view that getRootViews finds. The view and sortZ arguments are not
 * read.
 */
public class RootViewTraverser implements ViewTraverser {
    private final ViewTraverser delegate;

//region Constructors
    public RootViewTraverser(ViewTraverser delegate) {
        this.delegate = delegate;
    }
//endregion

//region ViewTraverser Methods
    @Override
    public JSONObject getViewRect(View v) {
        // v is not read, so every call gets the same JsonUtils.viewRect(0, 0, 0, 0) result.
        return JsonUtils.viewRect(0, 0, 0, 0);
    }

    @Override
    public void traverse(View view, JSONObject domData, ViewCallback callback, boolean sortZ, boolean traverseNonCustomer) {
        for (View root : this.getRootViews()) {
            // Each root is passed with delegate rather than this, so the callback goes on below
            // the root with the delegate.
            callback.visit(root, delegate, domData, traverseNonCustomer);
        }
    }
//endregion

//region Helper Methods
    @NonNull
    ArrayList<View> getRootViews() {
        ArrayList<View> rootViews = new ArrayList<>();

        // If there is no current instance, return an empty list
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry == null) { return rootViews; }

        Collection<AdSession> sessions = registry.getAdSessions();

        // Identity map so each root view is added only once
        IdentityHashMap<View, View> alreadyAdded = new IdentityHashMap<>(3 + sessions.size() * 2);

        // Collect the root view of each tracked view
        for (AdSession session : sessions) {
            View v = session.getAdView();
            if ((v != null) && ViewUtils.isOnScreen(v)) {
                View root = v.getRootView();

                // Views in the same window share one root, so this check keeps each root only
                // once.
                if ((root != null) && !alreadyAdded.containsKey(root)) {
                    alreadyAdded.put(root, root);
                    float rootZ = ViewUtils.getZ(root);

                    // Insert in ascending z order so the topmost root view comes last
                    int size = rootViews.size();
                    int i = size;
                    // Insertion sort that steps back only past strictly larger values, so ties
                    // keep discovery order. Example: values 0, 4, 2 give the list 0, 2, 4.
                    while ((i > 0) && (ViewUtils.getZ(rootViews.get(i - 1)) > rootZ)) {
                        --i;
                    }
                    rootViews.add(i, root);
                }
            }
        }

        return rootViews;
    }
//endregion
}
