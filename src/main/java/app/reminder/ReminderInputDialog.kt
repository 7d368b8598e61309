/*
 * Asks for a number and, for TYPE_1, a time unit, then passes both to a save callback. newInstance
 * sets the callback and the argument bundle. initViews creates the unit popup, wires the buttons,
 * reads the type, unit and starting number from the arguments, and fills the texts for that type.
 * Plus and minus step the number, confirm hands it on with the unit and closes, and cancel only
 * closes.
 */
package app.reminder

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.dialog.BaseDialogFragment
import app.options.setTextValue
import app.options.parseIntOrDefault
import app.options.OptionLabels
import app.options.activateForDelay
import app.options.intOrDefault
import app.options.setGone
import app.ui.ItemSelectPopup
import com.velritra.calories.R
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView

class ReminderInputDialog : BaseDialogFragment() {
    private val viewCache = mutableMapOf<Int, View>()

    private var onSaveListener: ((value: Int, unit: Int) -> Unit)? = null

    /**
     * This is the default unit until the arguments or a popup choice replace it.
     */
    private var unit: Int = 10

    private var type = TYPE_1

    private var popup: ItemSelectPopup? = null

    override val layoutId: Int
        get() = com.caloriescounter.tracker.healthy.R.layout.dialog_input_value_reminder

    override fun initViews() {
        // The popup must exist before setupListeners, which registers its selection handler
        // through a safe call and would otherwise skip it.
        popup = ItemSelectPopup(requireContext(), OptionLabels.getTimeUnitOptions(requireContext()))
        setupListeners()
        arguments?.let {
            // Bundle.getInt yields 0 for a missing key, and that result then passes through
            // intOrDefault.
            type = it.getInt(TYPE).intOrDefault()
            unit = it.getInt(UNIT).intOrDefault()
        }
        // Any type other than TYPE_1 or TYPE_2 keeps the layout's default texts and leaves the
        // unit without a click handler.
        when (type) {
            TYPE_1 -> {
                (findCachedViewById(R.id.tvTitle) as FontTextView).setText(getString(com.caloriescounter.tracker.healthy.R.string.set_your_time_intervals))
                (findCachedViewById(R.id.tvContent) as FontTextView).setText(getString(com.caloriescounter.tracker.healthy.R.string.ms_set_time_intervals))
                (findCachedViewById(R.id.tvUnit) as FontTextView).setText(OptionLabels.getTimeUnitLabel(requireContext(), unit))
                (findCachedViewById(R.id.tvUnit) as FontTextView).setOnClickListener { onUnitClick(it) }
            }
            // Counts need no unit choice: the label is fixed, the arrow icon is hidden and no
            // popup is wired, so unit keeps its argument value.
            TYPE_2 -> {
                (findCachedViewById(R.id.tvTitle) as FontTextView).setText(getString(com.caloriescounter.tracker.healthy.R.string.set_the_number_of_reminders))
                (findCachedViewById(R.id.tvContent) as FontTextView).setText(getString(com.caloriescounter.tracker.healthy.R.string.ms_set_number_reminder))
                (findCachedViewById(R.id.tvUnit) as FontTextView).setText(getString(com.caloriescounter.tracker.healthy.R.string.times))
                setGone(findCachedViewById(R.id.icUnit) as AppCompatImageView)
            }
        }
        (findCachedViewById(R.id.edtNumber) as FontEditText).setTextValue(arguments?.getInt(VALUE).intOrDefault(3).toString())
    }

    private fun setupListeners() {
        (findCachedViewById(R.id.ivIncrement) as AppCompatImageView).setOnClickListener { onIncrementClick(it) }
        (findCachedViewById(R.id.ivDecrement) as AppCompatImageView).setOnClickListener { onDecrementClick(it) }

        (findCachedViewById(R.id.tvCancel) as FontTextView).setOnClickListener { onCancelClick(it) }
        (findCachedViewById(R.id.tvConfirm) as FontTextView).setOnClickListener { onConfirmClick(it) }
        popup?.setOnItemSelected {
            // The chosen item's id becomes the unit sent on confirm, and its text replaces the
            // label.
            unit = it.id
            (findCachedViewById(R.id.tvUnit) as FontTextView).setText(it.text)
        }
    }

    private fun onIncrementClick(view: View) {
        val count = parseIntOrDefault((findCachedViewById(R.id.edtNumber) as FontEditText).text.toString())
        // With a count of 98, a tap writes 99; at 99 the text is left as it is. Minus likewise
        // stops at 1.
        if (count < 99) {
            (findCachedViewById(R.id.edtNumber) as FontEditText).setTextValue("${count + 1}")
        }
    }

    private fun onDecrementClick(view: View) {
        val count = parseIntOrDefault((findCachedViewById(R.id.edtNumber) as FontEditText).text.toString())
        if (count > 1) {
            (findCachedViewById(R.id.edtNumber) as FontEditText).setTextValue("${count - 1}")
        }
    }

    private fun onConfirmClick(view: View) {
        val value = parseIntOrDefault((findCachedViewById(R.id.edtNumber) as FontEditText).text.toString())
        // Confirm checks only that the value is positive; the 1 to 99 limits are kept by the
        // buttons alone.
        if (value > 0) {
            // The callback lives only in this field, not in the arguments, so a dialog the system
            // recreates has none, and confirm just closes it.
            onSaveListener?.invoke(value, unit)
            dismiss()
        } else {
            (findCachedViewById(R.id.edtNumber) as FontEditText).activateForDelay(2000L)
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onUnitClick(view: View) {
        popup?.showAsDropDown(view)
    }

    // Finds a view of this dialog by id and caches it until the view is destroyed
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val TYPE = "type"
        const val UNIT = "unit"
        const val VALUE = "value"

        fun newInstance(bundle: Bundle, onSave: (value: Int, unit: Int) -> Unit): ReminderInputDialog {
            val dialog = ReminderInputDialog()
            dialog.onSaveListener = onSave
            dialog.arguments = bundle
            return dialog
        }
    }

}
