/*
 * Binds LanguageItem rows in a sectioned list, where each row shows a name, an optional flag image
 * and a radio button that mirrors the holder's selection state. Each holder is created once, with
 * a rounded gray background and a click handler that selects it. bindItem refreshes every view
 * each time an item is shown. Selection is kept on the holder rather than on the item.
 */
package app.language.picker

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import app.options.ShapeDrawables
import app.options.DimensionHelper
import app.options.setInvisible
import app.options.setVisible
import app.options.stringOrDefault
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import sections.ItemBinder
import sections.BinderViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class LanguageAdapter : ItemBinder<LanguageItem, BinderViewHolder<LanguageItem>>() {
    override fun createHolder(viewGroup: ViewGroup) =
        BinderViewHolder<LanguageItem>(inflate(viewGroup, com.caloriescounter.tracker.healthy.R.layout.item_language))
            .apply {
                this.itemView.apply {
                    background = ShapeDrawables.createSolidShape(
                        ContextCompat.getColor(context, com.caloriescounter.tracker.healthy.R.color.calories_gray_3),
                        DimensionHelper.dpToPx(8)
                    )
                }
                this.itemView.setOnClickListener {
                    selectOnClick(this, it)
                }
            }

    override fun bindItem(viewHolder: BinderViewHolder<LanguageItem>?, item: LanguageItem?) {
        if (viewHolder == null || item == null) {
            return
        }

        // A nonzero nameRes takes priority over the plain name. A nameRes of 0 means there is no
        // resource, so the nullable name goes through stringOrDefault instead.
        viewHolder.containerView?.findViewById<FontTextView>(R.id.y1)?.text =
            if (item.nameRes != 0) {
                viewHolder
                    .itemView.context.getString(
                    item.nameRes
                )
            } else {
                item.name.stringOrDefault()
            }

        // Both branches set the image's visibility because holders are reused. Without the else
        // branch, a row with flagRes 0 could keep showing the flag of the item bound to that
        // holder before it.
        if (item.flagRes != 0) {
            viewHolder.containerView?.findViewById<CircleImageView>(R.id.V)
                ?.setVisible()
            ContextCompat.getDrawable(viewHolder.itemView.context, item.flagRes)?.let {
                viewHolder.containerView?.findViewById<CircleImageView>(R.id.V)?.setImageDrawable(it)
            }
        } else {
            viewHolder.containerView?.findViewById<CircleImageView>(R.id.V)?.setInvisible()
        }
        // The checked state comes from the holder, so it is reapplied on every bind for the same
        // reuse reason.
        viewHolder.containerView?.findViewById<RadioButton>(R.id.v0)
            ?.isChecked = viewHolder.isSelected
    }

    override fun isForItem(item: Any?) = item is LanguageItem

    /**
     * Clicking a row that is already selected does nothing, so tapping again never unselects it.
     */
    private fun selectOnClick(viewHolder: BinderViewHolder<LanguageItem>, view: View) {
        if (!viewHolder.isSelected) {
            viewHolder.select()
        }
    }
}
