/*
 * Shows a dialog with two serving options and a cancel button. The factory stores a callback that
 * gets 1 or 2 for the chosen option, and then the dialog dismisses itself; cancel only dismisses.
 * Views are looked up through a cache keyed by id, which is emptied when the view hierarchy is
 * destroyed.
 */
package app.ui

import android.view.View
import android.widget.LinearLayout
import app.dialog.BaseDialogFragment
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R as CoreR
import com.velritra.calories.core.views.FontTextView

class AddServingDialog : BaseDialogFragment() {
    companion object Factory {
        fun create(onAdd: (Int) -> Unit): AddServingDialog {
            return AddServingDialog().apply {
                onAddListener = onAdd
            }
        }
    }

    private var onAddListener: ((Int) -> Unit)? = null
    private val viewCache = mutableMapOf<Int, View>()

    override val layoutId: Int get() = R.layout.dialog_add_serving

    override fun initViews() {
        setupClickListeners()
    }

    private fun setupClickListeners() {
        (findCachedView(CoreR.id.tvCancel) as FontTextView).setOnClickListener { onCancelClick() }
        (findCachedView(CoreR.id.llFirstOption) as LinearLayout).setOnClickListener { onFirstOptionClick() }
        (findCachedView(CoreR.id.llSecondOption) as LinearLayout).setOnClickListener { onSecondOptionClick() }
    }

    // Looks the view up once and keeps only found views in the cache.
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // If the fragment has no view yet or the id is not found, this returns null without
            // caching, so a later call can try again.
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    private fun onCancelClick() {
        dismiss()
    }

    private fun onFirstOptionClick() {
        onAddListener?.invoke(1)
        dismiss()
    }

    private fun onSecondOptionClick() {
        onAddListener?.invoke(2)
        dismiss()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the view is destroyed keeps a recreated view hierarchy from getting views
        // from the old one.
        clearViewCache()
    }
}
