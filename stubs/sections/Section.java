// Stand-in for the sectioned RecyclerView adapter library: a run of consecutive rows in a SectionedAdapter.
package sections;

public abstract class Section {
    SectionedAdapter adapter;

    abstract int size();

    abstract Object get(int position);

    boolean isSelected(int position) {
        return false;
    }

    void toggleSelection(int position) {
    }
}
