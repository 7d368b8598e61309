/*
 * Binds WeightGoalItem rows in an ItemBinder list with an icon and a title. A click selects the
 * holder unless it is already chosen. Each bind restores the row view's selected state from the
 * holder before setting its resources.
 */
package inputitems

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caloriescounter.tracker.healthy.R
import model.WeightGoalItem
import sections.BinderViewHolder
import sections.ItemBinder

/**
 * The selectable goal row of ChooseGoalFragment: icon and title; a tap selects the row.
 */
class GoalHeader : ItemBinder<WeightGoalItem, BinderViewHolder<WeightGoalItem>>() {

    override fun isForItem(item: Any?) = item is WeightGoalItem

    override fun createHolder(parent: ViewGroup) =
        BinderViewHolder<WeightGoalItem>(inflate(parent, R.layout.layout_item_weight_goal)).apply {
            // A second tap on the chosen goal leaves the selection untouched.
            itemView.setOnClickListener { if (!isSelected) select() }
        }

    override fun bindItem(holder: BinderViewHolder<WeightGoalItem>?, item: WeightGoalItem?) {
        // With a null holder or item, the bind ends here and the row is left unchanged.
        if (holder == null || item == null) return
        // This is set on every bind, because a recycled view may still carry the previous item's
        // selection.
        holder.itemView.isSelected = holder.isSelected
        holder.itemView.findViewById<ImageView>(R.id.ivGoalIcon).setImageResource(item.iconRes)
        holder.itemView.findViewById<TextView>(R.id.tvGoalTitle).setText(item.titleRes)
    }
}
