package app.language.picker

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import app.options.ShapeDrawables
import app.options.dpToPx
import app.options.setInvisible
import app.options.setVisible
import app.options.stringValue
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import d.b_2
import d.d_2
import de.hdodenhof.circleimageview.CircleImageView

class LanguageAdapter : b_2<LanguageItem, d_2<LanguageItem>>() {
    override fun d(viewGroup: ViewGroup) =
        d_2<LanguageItem>(j(viewGroup, com.caloriescounter.tracker.healthy.R.layout.item_language))
            .apply {
                this.itemView.apply {
                    background = ShapeDrawables.createRoundedShape(
                        ContextCompat.getColor(context, com.caloriescounter.tracker.healthy.R.color.calories_gray_3),
                        8.dpToPx()
                    )
                }
                this.itemView.setOnClickListener {
                    selectOnClick(this, it)
                }
            }

    override fun a(viewHolder: d_2<LanguageItem>?, item: LanguageItem?) {
        if (viewHolder == null || item == null) {
            return
        }

        viewHolder.a()?.findViewById<FontTextView>(R.id.y1)?.text =
            if (item.nameRes != 0) {
                viewHolder
                    .itemView.context.getString(
                    item.nameRes
                )
            } else {
                item.name.stringValue()
            }

        if (item.flagRes != 0) {
            viewHolder.a()?.findViewById<CircleImageView>(R.id.V)
                ?.setVisible()
            ContextCompat.getDrawable(viewHolder.itemView.context, item.flagRes)?.let {
                viewHolder.a()?.findViewById<CircleImageView>(R.id.V)?.setImageDrawable(it)
            }
        } else {
            viewHolder.a()?.findViewById<CircleImageView>(R.id.V)?.setInvisible()
        }
        viewHolder.a()?.findViewById<RadioButton>(R.id.v0)
            ?.isChecked = viewHolder.d()
    }

    override fun c(item: Any?) = item is LanguageItem

    private fun selectOnClick(viewHolder: d_2<LanguageItem>, view: View) {
        if (!viewHolder.d()) {
            viewHolder.g()
        }
    }
}
