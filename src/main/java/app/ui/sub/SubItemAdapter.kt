package app.ui.sub

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import app.adapter.BaseAdapter
import app.adapter.BaseHolder
import app.billing.BillingManager
import app.options.ShapeDrawables
import app.options.dpToPx
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView

/**
 * Renders SubItem rows whose outline and radio button follow the holder's selection state.
 */
class SubItemAdapter : BaseAdapter<SubItem, BaseHolder<SubItem>>() {

    /**
     * Clicking a row that is already selected does nothing.
     */
    private fun onItemClick(holder: BaseHolder<SubItem>, view: View) {
        if (!holder.isSelected) {
            holder.select()
        }
    }

    override fun onCreateHolder(parent: ViewGroup): BaseHolder<SubItem> {
        return BaseHolder<SubItem>(
            inflate(parent, R.layout.item_sub)
        ).apply {
            // The listener is attached once when the holder is created, not on every bind.
            itemView.setOnClickListener { view ->
                onItemClick(this, view)
            }
        }
    }

    /**
     * The base binding always runs first, and nothing more is drawn when the holder or item is
     * null.
     */
    override fun onBindHolder(holder: BaseHolder<SubItem>?, item: SubItem?) {
        super.onBindHolder(holder, item)
        if (holder != null && item != null) {
            // Selected rows get a primary-colored outline and a checked radio button. Other rows
            // get a white outline and are unchecked.
            if (holder.isSelected) {
                holder.itemView.background = ShapeDrawables.createRoundedShape(
                    bgColor = holder.itemView.context.getColor(android.R.color.transparent),
                    strokeColor = holder.itemView.context.getColor(R.color.primary),
                    strokeWidth = dpToPx(1),
                    radius = dpToPx(8)
                )
                // containerView must be non-null by bind time, or the !! throws.
                holder.containerView!!.findViewById<RadioButton>(id.v0).isChecked = true
            } else {
                holder.itemView.background = ShapeDrawables.createRoundedShape(
                    bgColor = holder.itemView.context.getColor(android.R.color.transparent),
                    strokeColor = holder.itemView.context.getColor(sg.bigo.ads.R.color.white),
                    strokeWidth = dpToPx(1),
                    radius = dpToPx(8)
                )
                holder.containerView!!.findViewById<RadioButton>(id.v0).isChecked = false
            }
            // item.count is resolved as a string resource id, not shown as a number.
            holder.containerView!!.findViewById<FontTextView>(id.y1).text =
                holder.itemView.context.getString(item.count)
            // The price text comes from BillingManager, looked up by subId.
            holder.containerView!!.findViewById<FontTextView>(id.C1).text =
                BillingManager.getInstance().getPrice(item.subId)
        }
    }

    override fun isForItem(item: Any?): Boolean {
        return item is SubItem
    }
}
