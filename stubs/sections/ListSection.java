// Stand-in for the sectioned RecyclerView adapter library: a section holding a list of items, with selection.
package sections;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListSection<T> extends Section {
    private final List<T> items = new ArrayList<>();
    private int selected = -1;
    private SelectionMode selectionMode;
    private DiffCallback<T> diffCallback;

    /** The current items, read-only. */
    public List<T> getData() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Replaces the items and clears the selection. With a DiffCallback the changes are found with
     * DiffUtil and dispatched row by row; otherwise the whole old and new range is refreshed.
     */
    public void setItems(List<T> data) {
        final List<T> old = new ArrayList<>(items);
        int oldSelected = selected;
        items.clear();
        items.addAll(data);
        selected = -1;
        if (adapter == null) {
            return;
        }
        final int start = adapter.startOf(this);
        if (diffCallback == null) {
            int common = Math.min(old.size(), items.size());
            adapter.notifyItemRangeChanged(start, common);
            if (items.size() > common) {
                adapter.notifyItemRangeInserted(start + common, items.size() - common);
            } else if (old.size() > common) {
                adapter.notifyItemRangeRemoved(start + common, old.size() - common);
            }
            return;
        }
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return diffCallback.areItemsTheSame(old.get(oldPosition), items.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return diffCallback.areContentsTheSame(old.get(oldPosition), items.get(newPosition));
            }

            @Override
            public Object getChangePayload(int oldPosition, int newPosition) {
                return diffCallback.getChangePayload(old.get(oldPosition), items.get(newPosition));
            }
        });
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(start + position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(start + position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(start + fromPosition, start + toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapter.notifyItemRangeChanged(start + position, count, payload);
            }
        });
        if (oldSelected >= 0) {
            int moved = result.convertOldPositionToNew(oldSelected);
            if (moved != DiffUtil.DiffResult.NO_POSITION) {
                adapter.notifyItemChanged(start + moved, SectionedAdapter.SELECTION);
            }
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** Replaces one item and refreshes its row; the selection stays. */
    public void setItem(int position, T item) {
        items.set(position, item);
        if (adapter != null) {
            adapter.notifyItemChanged(adapter.startOf(this) + position);
        }
    }

    /** Removes the first equal item. */
    public void removeItem(T item) {
        int position = items.indexOf(item);
        if (position < 0) {
            return;
        }
        items.remove(position);
        if (selected == position) {
            selected = -1;
        } else if (selected > position) {
            selected--;
        }
        if (adapter != null) {
            adapter.notifyItemRemoved(adapter.startOf(this) + position);
        }
    }

    public List<T> getSelectedItems() {
        return selected >= 0 ? Collections.singletonList(items.get(selected)) : Collections.<T>emptyList();
    }

    /** Selects the item at position (not a toggle); positions out of range are ignored. */
    public void select(int position) {
        if (position < 0 || position >= items.size() || position == selected || effectiveMode() == SelectionMode.NONE) {
            return;
        }
        int old = selected;
        selected = position;
        notifySelection(old);
        notifySelection(position);
    }

    /** The section's own mode; when unset, the adapter's mode applies. */
    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public DiffCallback<T> getDiffCallback() {
        return diffCallback;
    }

    public void setDiffCallback(DiffCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    @Override
    int size() {
        return items.size();
    }

    @Override
    Object get(int position) {
        return items.get(position);
    }

    @Override
    boolean isSelected(int position) {
        return position == selected;
    }

    @Override
    void toggleSelection(int position) {
        if (position == selected && effectiveMode() != SelectionMode.NONE) {
            selected = -1;
            notifySelection(position);
        } else {
            select(position);
        }
    }

    private SelectionMode effectiveMode() {
        if (selectionMode != null) {
            return selectionMode;
        }
        return adapter != null ? adapter.getSelectionMode() : SelectionMode.NONE;
    }

    private void notifySelection(int position) {
        if (adapter != null && position >= 0) {
            adapter.notifyItemChanged(adapter.startOf(this) + position, SectionedAdapter.SELECTION);
        }
    }
}
