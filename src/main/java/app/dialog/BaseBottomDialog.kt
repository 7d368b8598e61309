/*
 * Styles a dialog built on BottomDialog as a full-width sheet anchored to the bottom edge.
 * onCreateDialog removes the title and sets the slide animation. applyWindowLayout, which
 * BottomDialog runs in onStart, then sets the gravity, background and size.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.caloriescounter.tracker.healthy.R

abstract class BaseBottomDialog: BottomDialog() {
    private val viewCache = mutableMapOf<Int, View>()

    override fun applyWindowLayout() {
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_dialog_bottom))
            // MATCH_PARENT width with WRAP_CONTENT height lets the sheet span the screen while
            // growing only as tall as its layout.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setWindowAnimations(R.style.DialogBottomAnimation)
        }
        return dialog
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
