/*
 * Binds ActivityLevel rows in an ItemBinder list. A click selects the holder unless it is already
 * selected. Each bind copies the holder's selection onto the row view, so a recycled row shows the
 * right state with the new texts.
 */
package inputitems

import android.view.ViewGroup
import android.widget.TextView
import com.caloriescounter.tracker.healthy.R
import model.ActivityLevel
import sections.BinderViewHolder
import sections.ItemBinder

/**
 * The selectable activity-level row of ChooseActivityFragment: title and description; a tap
 * selects the row.
 */
class ActivityHeader : ItemBinder<ActivityLevel, BinderViewHolder<ActivityLevel>>() {

    override fun isForItem(item: Any?) = item is ActivityLevel

    override fun createHolder(parent: ViewGroup) =
        BinderViewHolder<ActivityLevel>(inflate(parent, R.layout.layout_item_activity_level)).apply {
            // Tapping the row that is already selected does nothing, so select() runs only when
            // the selection changes.
            itemView.setOnClickListener { if (!isSelected) select() }
        }

    override fun bindItem(holder: BinderViewHolder<ActivityLevel>?, item: ActivityLevel?) {
        // With a null holder or item, the row keeps whatever it showed before.
        if (holder == null || item == null) return
        // This is copied on every bind, because the row view is reused for other items.
        holder.itemView.isSelected = holder.isSelected
        holder.itemView.findViewById<TextView>(R.id.tvLevelTitle).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tvLevelDescription).text = item.description
    }
}
