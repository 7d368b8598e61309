package app.ui.diary

import android.view.ViewGroup
import app.ui2.OnItemActionListener
import com.caloriescounter.tracker.healthy.R
import sections.BinderViewHolder
import sections.ItemBinder

/**
 * The search-bar row at the top of the diary; a tap hands its item to the listener.
 */
class SearchAdapterItem(
    private val listener: OnItemActionListener<String>
) : ItemBinder<String, BinderViewHolder<String>>() {

    override fun isForItem(item: Any?): Boolean = item is String

    override fun createHolder(parent: ViewGroup): BinderViewHolder<String> =
        BinderViewHolder<String>(inflate(parent, R.layout.layout_item_search_diary)).apply {
            itemView.setOnClickListener { listener.onItemAction(item, adapterPosition) }
        }
}
