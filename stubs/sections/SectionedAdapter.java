// Stand-in for the sectioned RecyclerView adapter library: one RecyclerView adapter over several sections and item binders.
package sections;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are the items of the sections in the order they were added; each row is bound by the first
 * registered binder whose isForItem accepts its item (the view type is that binder's index).
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Payload of a row whose selected state changed. */
    static final Object SELECTION = new Object();

    private final List<ItemBinder<?, ?>> binders = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();
    private SelectionMode selectionMode = SelectionMode.NONE;

    public void addAdapter(ItemBinder<?, ?> binder) {
        binders.add(binder);
    }

    public void addSection(Section section) {
        section.adapter = this;
        sections.add(section);
        if (section.size() > 0) {
            notifyItemRangeInserted(startOf(section), section.size());
        }
    }

    /** The mode of the sections that set none of their own. */
    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    int startOf(Section section) {
        int start = 0;
        for (Section s : sections) {
            if (s == section) {
                break;
            }
            start += s.size();
        }
        return start;
    }

    private Section sectionAt(int position) {
        for (Section s : sections) {
            if (position < s.size()) {
                return s;
            }
            position -= s.size();
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    void toggleSelection(int position) {
        if (position >= 0 && position < getItemCount()) {
            Section section = sectionAt(position);
            section.toggleSelection(position - startOf(section));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section s : sections) {
            count += s.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Section section = sectionAt(position);
        Object item = section.get(position - startOf(section));
        for (int i = 0; i < binders.size(); i++) {
            if (binders.get(i).isForItem(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No ItemBinder for " + item.getClass().getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        BinderViewHolder binderHolder = (BinderViewHolder) holder;
        Section section = sectionAt(position);
        int local = position - startOf(section);
        binderHolder.boundItem = section.get(local);
        binderHolder.boundSelected = section.isSelected(local);
        binderHolder.owner = this;
        ItemBinder binder = binders.get(holder.getItemViewType());
        if (payloads.isEmpty()) {
            binder.bindItem(binderHolder, binderHolder.boundItem);
        } else {
            binder.bindItemWithPayloads(binderHolder, binderHolder.boundItem, payloads);
        }
    }
}
