/*
 * Binds plain strings as rows that show a check icon only while their holder is selected. A click
 * selects an unselected row and then calls onCheck with its string. Repeated taps on the selected
 * row neither call onCheck again nor clear the selection.
 */
package app.language.picker

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.options.setInvisible
import app.options.setVisible
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import sections.ItemBinder
import sections.BinderViewHolder

class SingleChoiceAdapter(private var onCheck: (String) -> Unit) :
    ItemBinder<String, BinderViewHolder<String>>() {

    override fun createHolder(viewGroup: ViewGroup) =
        BinderViewHolder<String>(inflate(viewGroup, com.caloriescounter.tracker.healthy.R.layout.item_choice)).apply {
            this.itemView.setOnClickListener {
                onItemClicked(this, it)
            }
        }

    /**
     * The icon's visibility is set in both cases because holders are reused. When takeIf drops an
     * unselected holder, the elvis branch hides the icon.
     */
    override fun bindItem(viewHolder: BinderViewHolder<String>?, item: String?) {
        if (viewHolder == null || item == null) {
            return
        }
        // The check icon is only shown for the selected row
        viewHolder.takeIf { vh -> vh.isSelected }?.containerView
            ?.findViewById<AppCompatImageView>(R.id.R)
            ?.setVisible()
            ?: viewHolder.containerView?.findViewById<AppCompatImageView>(R.id.R)
                ?.setInvisible()

        viewHolder.containerView?.findViewById<FontTextView>(R.id.p1)
            ?.text = item
    }

    override fun isForItem(item: Any?) = item is String

    /**
     * select runs before onCheck, so the holder is already marked selected when the callback
     * receives its item.
     */
    private fun onItemClicked(viewHolder: BinderViewHolder<String>, view: View) {
        if (!viewHolder.isSelected) {
            viewHolder.select()
            onCheck(viewHolder.item)
        }
    }
}
