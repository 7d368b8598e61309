/*
 * Shows a popup that lists the given items' texts in a vertical RecyclerView and closes when
 * touched outside. A tap on a row goes from the view holder to the adapter's click listener. The
 * popup wires that listener in its constructor to pass the item to the selection callback and then
 * dismiss itself. The callback is read at tap time, so it can be set after construction; if none
 * is set, the tap only dismisses.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView

class ItemSelectPopup(context: Context, list: List<Item>) : PopupWindow(context) {
    data class Item(val id: Int, val text: String)

    /**
     * Free-form value for callers; nothing in this class reads it.
     */
    var tag: Any? = null
    private var onItemSelected: ((Item) -> Unit)? = null
    private val adapter = ItemAdapter(list)

    init {
        isOutsideTouchable = true

        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_radius_white))

        contentView = View.inflate(context, R.layout.popup_window_list_item, null)

        val rvItem = contentView.findViewById<RecyclerView>(R.id.rvItem)
        rvItem.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvItem.adapter = adapter

        adapter.setClickListener { item ->
            onItemSelected?.invoke(item)
            dismiss()
        }
    }

    fun setOnItemSelected(onSelected: (Item) -> Unit) {
        onItemSelected = onSelected
    }

    class ItemAdapter(
        private var items: List<Item>
    ) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

        private var clickListener: ((Item) -> Unit)? = null

        fun setClickListener(onClick: (Item) -> Unit) {
            clickListener = onClick
        }

        /**
         * Rows are inflated with the RecyclerView as parent but not attached, so the row layout's
         * layout params apply.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_popup, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int = items.size

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val label: TextView = itemView.findViewById<FontTextView>(id.tvItem)

            fun bind(position: Int) {
                label.text = items[position].text
                // The row listener is set again on every bind, so a recycled holder reports the
                // item it was last bound to.
                itemView.setOnClickListener { view -> onItemClicked(position, view) }
            }

            private fun onItemClicked(position: Int, view: View) {
                clickListener?.invoke(items[position])
            }
        }
    }
}
