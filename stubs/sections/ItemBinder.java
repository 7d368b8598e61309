// Stand-in for the sectioned RecyclerView adapter library: creates and binds the rows of one item type.
package sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemBinder<M, VH extends BinderViewHolder<M>> {

    public abstract boolean isForItem(Object item);

    public abstract VH createHolder(ViewGroup parent);

    public void bindItem(VH holder, M item) {
    }

    /** Called instead of bindItem when the row is refreshed with payloads (e.g. a selection change). */
    public void bindItemWithPayloads(VH holder, M item, List<Object> payloads) {
        bindItem(holder, item);
    }

    protected View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
