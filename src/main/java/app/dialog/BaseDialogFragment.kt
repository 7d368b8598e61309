/*
 * Styles a dialog built on BottomDialog as a centered, rounded card. onCreateDialog removes the
 * title bar and sets the center animation. applyWindowLayout, which BottomDialog runs in onStart,
 * centers the window and gives it a fixed width.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import app.options.DimensionHelper
import com.caloriescounter.tracker.healthy.R

abstract class BaseDialogFragment: BottomDialog() {
    private val viewCache = mutableMapOf<Int, View>()

    override fun applyWindowLayout() {
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            // The width is the screen width less dpToPx(60). If those give 1080 and 180 px, the
            // card is 900 px wide, while its height follows the content.
            setLayout(DimensionHelper.getScreenWidth(requireContext()) - DimensionHelper.dpToPx(60), ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_white))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        dialog.window?.setWindowAnimations(R.style.DialogCenterAnimation)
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
