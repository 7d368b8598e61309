/*
 * Binds SettingsItem rows in an ItemBinder list. isForItem claims the rows, createHolder inflates
 * the menu layout and sets the click handler once per holder, and bindItem fills the icon and
 * title each time a row is bound.
 */
package delegate

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.chart.SettingsItem
import app.ui2.OnItemActionListener
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.core.views.FontTextView
import sections.BinderViewHolder
import sections.ItemBinder

/**
 * Drawer menu row: titleRes is the title string resource, iconRes the icon. A tap hands the row's item to
 * the listener.
 */
class SettingsDelegate(
    private val listener: OnItemActionListener<SettingsItem>
) : ItemBinder<SettingsItem, BinderViewHolder<SettingsItem>>() {

    override fun isForItem(item: Any?): Boolean = item is SettingsItem

    override fun createHolder(parent: ViewGroup): BinderViewHolder<SettingsItem> =
        BinderViewHolder<SettingsItem>(inflate(parent, R.layout.layout_item_menu)).apply {
            // The lambda reads item and adapterPosition when the tap happens, so a recycled holder
            // reports the item it currently shows.
            itemView.setOnClickListener { listener.onItemAction(item, adapterPosition) }
        }

    override fun bindItem(holder: BinderViewHolder<SettingsItem>, item: SettingsItem) {
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivMenuIcon).setImageResource(item.iconRes)
        // titleRes is passed as a string resource id, so the text follows the current resources'
        // language.
        holder.itemView.findViewById<FontTextView>(R.id.tvMenuTitle).setText(item.titleRes)
    }
}
