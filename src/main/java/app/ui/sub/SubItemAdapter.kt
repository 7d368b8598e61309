/*
 * Binds SubItem objects to item_sub rows and shows each one as a selectable card with a radio
 * button, a title and a subscription price. Clicking a row selects its holder if it is not already
 * selected. bindItem then reads holder.isSelected and swaps the border colour, checking or
 * unchecking the radio button to match. The title comes from the string resource in titleRes, and
 * the price comes from BillingManager's singleton, looked up by subId.
 */
package app.ui.sub

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import sections.ItemBinder
import sections.BinderViewHolder
import billing.BillingManager
import app.options.ShapeDrawables
import app.options.DimensionHelper
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView

class SubItemAdapter : ItemBinder<SubItem, BinderViewHolder<SubItem>>() {

    /**
     * Clicking a row that is already selected does nothing, so this method never clears a
     * selection.
     */
    private fun onItemClick(holder: BinderViewHolder<SubItem>, view: View) {
        if (!holder.isSelected) {
            holder.select()
        }
    }

    override fun createHolder(parent: ViewGroup): BinderViewHolder<SubItem> {
        return BinderViewHolder<SubItem>(
            inflate(parent, R.layout.item_sub)
        ).apply {
            // The listener captures the holder rather than an item, so it stays correct when the
            // holder is rebound to another SubItem.
            itemView.setOnClickListener { view ->
                onItemClick(this, view)
            }
        }
    }

    override fun bindItem(holder: BinderViewHolder<SubItem>?, item: SubItem?) {
        super.bindItem(holder, item)
        // If the holder or the item is null, the row keeps whatever the superclass bound.
        if (holder != null && item != null) {
            if (holder.isSelected) {
                holder.itemView.background = ShapeDrawables.createRoundedShape(
                    colorFill = holder.itemView.context.getColor(android.R.color.transparent),
                    colorBorder = holder.itemView.context.getColor(R.color.primary),
                    border = DimensionHelper.dpToPx(1),
                    corner = DimensionHelper.dpToPx(8)
                )
                holder.containerView!!.findViewById<RadioButton>(id.v0).isChecked = true
            } else {
                holder.itemView.background = ShapeDrawables.createRoundedShape(
                    colorFill = holder.itemView.context.getColor(android.R.color.transparent),
                    colorBorder = holder.itemView.context.getColor(R.color.white),
                    border = DimensionHelper.dpToPx(1),
                    corner = DimensionHelper.dpToPx(8)
                )
                holder.containerView!!.findViewById<RadioButton>(id.v0).isChecked = false
            }
            holder.containerView!!.findViewById<FontTextView>(id.y1).text =
                holder.itemView.context.getString(item.titleRes)
            holder.containerView!!.findViewById<FontTextView>(id.C1).text =
                BillingManager.getInstance().getPrice(item.subId)
        }
    }

    override fun isForItem(item: Any?): Boolean {
        return item is SubItem
    }
}
