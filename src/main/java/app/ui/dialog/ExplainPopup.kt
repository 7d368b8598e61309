/*
 * Popup that shows one text string in the popup_tooltip layout. Sizing, positioning and showing it
 * are left to the caller.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.caloriescounter.tracker.healthy.R

class ExplainPopup(context: Context, text: String) : PopupWindow() {

    init {
        isOutsideTouchable = true
        contentView = View.inflate(context, R.layout.popup_tooltip, null)
        // The text is fixed at construction, and the inflated layout must contain tvText.
        contentView.findViewById<TextView>(R.id.tvText).text = text
    }
}
