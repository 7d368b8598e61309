// Stand-in for the sectioned RecyclerView adapter library: a section of at most one item.
package sections;

public class SingleSection<T> extends Section {
    private T data;

    public T getData() {
        return data;
    }

    /** Null hides the row; setting an item again refreshes the row, even for the same instance. */
    public void setData(T item) {
        T old = data;
        data = item;
        if (adapter == null) {
            return;
        }
        int start = adapter.startOf(this);
        if (old == null && item != null) {
            adapter.notifyItemInserted(start);
        } else if (old != null && item == null) {
            adapter.notifyItemRemoved(start);
        } else if (item != null) {
            adapter.notifyItemChanged(start);
        }
    }

    @Override
    int size() {
        return data != null ? 1 : 0;
    }

    @Override
    Object get(int position) {
        return data;
    }
}
