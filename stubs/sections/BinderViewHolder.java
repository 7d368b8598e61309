// Stand-in for the sectioned RecyclerView adapter library: a row holder that knows its item and selection.
package sections;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BinderViewHolder<M> extends RecyclerView.ViewHolder {
    M boundItem;
    boolean boundSelected;
    SectionedAdapter owner;

    public BinderViewHolder(View itemView) {
        super(itemView);
    }

    /** The item of the last bind. */
    public M getItem() {
        return boundItem;
    }

    public boolean isSelected() {
        return boundSelected;
    }

    /** Toggles the selection of this row's item in its section (SINGLE mode clears the previous one). */
    public void select() {
        if (owner != null) {
            owner.toggleSelection(getBindingAdapterPosition());
        }
    }

    public View getContainerView() {
        return itemView;
    }
}
