package app.language.picker

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.options.setInvisible
import app.options.setVisible
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import d.b_2
import d.d_2

class SingleChoiceAdapter(private var onCheck: (String) -> Unit) :
    b_2<String, d_2<String>>() {

    override fun d(viewGroup: ViewGroup) =
        d_2<String>(j(viewGroup, com.caloriescounter.tracker.healthy.R.layout.item_choice)).apply {
            this.itemView.setOnClickListener {
                onItemClicked(this, it)
            }
        }

    override fun a(viewHolder: d_2<String>?, item: String?) {
        if (viewHolder == null || item == null) {
            return
        }
        // The check icon is only shown for the selected row
        viewHolder.takeIf { vh -> vh.d() }?.a()
            ?.findViewById<AppCompatImageView>(R.id.R)
            ?.setVisible()
            ?: viewHolder.a()?.findViewById<AppCompatImageView>(R.id.R)
                ?.setInvisible()

        viewHolder.a()?.findViewById<FontTextView>(R.id.p1)
            ?.text = item
    }

    override fun c(item: Any?) = item is String

    private fun onItemClicked(viewHolder: d_2<String>, view: View) {
        if (!viewHolder.d()) {
            viewHolder.g()
            onCheck(viewHolder.b())
        }
    }
}
