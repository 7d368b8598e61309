/*
 * Binds MenuItem markers to a row inflated from the diary header layout; the row does no per-item
 * binding and has no click handling here.
 */
package app.ui.diary

import android.view.ViewGroup
import app.foodlog.MenuItem
import com.caloriescounter.tracker.healthy.R
import sections.BinderViewHolder
import sections.ItemBinder

/**
 * The static caption row above the meal sessions.
 */
class HeaderItem : ItemBinder<MenuItem, BinderViewHolder<MenuItem>>() {

    /**
     * The row is chosen by type alone, so every MenuItem in the list gets it.
     */
    override fun isForItem(item: Any?): Boolean = item is MenuItem

    override fun createHolder(parent: ViewGroup): BinderViewHolder<MenuItem> =
        BinderViewHolder<MenuItem>(inflate(parent, R.layout.layout_item_header_diary))
}
