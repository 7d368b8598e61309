/*
 * Builds one ViewGroupTraverser and one RootViewTraverser that delegates to it, and returns the
 * same two instances on every call.
 */
package app.viewscan;

public class ViewTraverserFactory {
    private final ViewGroupTraverser viewGroupTraverser;
    private final RootViewTraverser rootTraverser;


//region Constructors
    public ViewTraverserFactory() {
        viewGroupTraverser = new ViewGroupTraverser();
        // The root traverser passes this same group traverser to the callback for each root view.
        rootTraverser = new RootViewTraverser(viewGroupTraverser);
    }
//endregion

//region ViewTraverserFactory Methods
    public ViewTraverser getRootTraverser() { return rootTraverser; }
    public ViewTraverser getViewGroupTraverser() { return viewGroupTraverser; }
//endregion
}
