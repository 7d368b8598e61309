/*
 * Binds ReminderOption items into rows of a single-choice list, each showing a title, a value
 * label and a radio button. A full bind sets all three. A bind with non-empty payloads only
 * refreshes the selection styling and the value label. Tapping the row selects it, while tapping
 * the value label passes the item and the tapped view to the listener given to setOnChooseValue.
 * Each holder looks views up once and reuses them from its own map.
 */
package app.water2

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import app.options.OptionLabels
import app.options.isNonEmptyCollection
import app.water.data.ReminderOption
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView
import sections.ItemBinder
import sections.BinderViewHolder

class ReminderAdapter : ItemBinder<ReminderOption, ReminderAdapter.ReminderHolder>() {

    /**
     * Null until setOnChooseValue is called; taps on the value label do nothing before then.
     */
    private var chooseListener: ((ReminderOption, View) -> Unit)? = null

    override fun bindItemWithPayloads(
        holder: ReminderHolder,
        item: ReminderOption,
        payloads: List<Any>,
    ) {
        // Any payload means a partial update, so the title text is left as it was.
        if (payloads.isNonEmptyCollection()) {
            holder.bindSelection()
            holder.bindValueLabel()
        } else {
            holder.bind(item)
        }
    }

    override fun isForItem(item: Any): Boolean {
        return item is ReminderOption
    }

    override fun bindItem(holder: ReminderHolder, item: ReminderOption) {
        holder.bind(item)
    }

    override fun createHolder(parent: ViewGroup): ReminderHolder {
        return ReminderHolder(inflate(parent, R.layout.layout_item_reminder_water))
    }

    fun setOnChooseValue(onChooseValue: (ReminderOption, View) -> Unit) {
        chooseListener = onChooseValue
    }

    /**
     * Inner so the click handler reads chooseListener at tap time, which picks up a listener set
     * after the holder was created.
     */
    inner class ReminderHolder(view: View) : BinderViewHolder<ReminderOption>(view) {
        val views = mutableMapOf<Int, View>()

        init {
            itemView.setOnClickListener {
                // Only calls select when the row is not already selected, so tapping a selected
                // row has no effect.
                if (!isSelected()) {
                    select()
                }
            }
            (findCachedView(id.tvValue) as FontTextView).setOnClickListener { v ->
                chooseListener?.invoke(item, v)
            }
        }

        // Looks up a view in the container once and caches it; only found views are cached.
        fun findCachedView(viewId: Int): View? {
            views[viewId]?.let { return it }
            // A null container or an absent id returns null without caching, so the next call
            // looks the view up again.
            val view = containerView?.findViewById<View>(viewId) ?: return null
            views[viewId] = view
            return view
        }

        /**
         * The radio state and both fonts follow isSelected: medium weight when selected, regular
         * otherwise.
         */
        fun bindSelection() {
            (findCachedView(id.rbSelect) as RadioButton).isChecked = isSelected()
            (findCachedView(id.tvTitle) as FontTextView).setFont(if (isSelected())R.font.sfpd_medium else R.font.sfpd_regular)
            (findCachedView(id.tvValue) as FontTextView).setFont(if (isSelected())R.font.sfpd_medium else R.font.sfpd_regular)
        }

        fun bind(item: ReminderOption) {
            (findCachedView(id.tvTitle) as FontTextView).text =
                item.label
            // The value label is set before the selection styling, and both read the holder's
            // current item.
            bindValueLabel()
            bindSelection()
        }

        fun bindValueLabel() {
            (findCachedView(id.tvValue) as FontTextView).text =
                OptionLabels.formatReminderText(itemView.context, item)
        }
    }
}
