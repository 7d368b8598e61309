// Stand-in for the sectioned RecyclerView adapter library: how many items of a section can be selected.
package sections;

public enum SelectionMode {
    /** Selection is off: select calls are ignored. */
    NONE,
    /** At most one selected item per section. */
    SINGLE
}
