/*
 * Dialog that lets the user change a food entry's name and calorie value. The companion create
 * stores the entry and callback in fields, which initViews then reads. It wires the save button,
 * sets its margins, prefills both fields from the entry and shows the current energy unit. On
 * save, the input is checked: failures highlight the offending fields and keep the dialog open.
 * Valid input is written straight into the entry object before onSave runs and the dialog closes.
 */
package app.ui.dialog

import android.view.ViewGroup
import app.data.FoodEntry
import app.dialog.BaseDialogFragment
import formatting.CalorieFormatter
import app.options.DimensionHelper
import app.options.OptionLabels
import app.options.activateForDelay
import app.options.setTouchFeedback
import app.options.parseIntOrDefault
import com.velritra.calories.R
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView

/**
 * Edits the title and calories of the given entry in place, then calls onSave.
 */
class DeleteDialogFactory : BaseDialogFragment() {

    /**
     * Mutated in place on save, so the caller sees changes through its own reference; stays null
     * unless create sets it.
     */
    private var food: FoodEntry? = null
    private var onSave: (() -> Unit)? = null

    /**
     * The inflated layout must contain tvSave, edtCalories, edtName and tvUnit, because every
     * lookup below goes through requireView.
     */
    override val layoutId: Int get() = com.caloriescounter.tracker.healthy.R.layout.layout_add_quick_tag

    override fun initViews() {
        setupListeners()

        val saveButton = requireView().findViewById<FontTextView>(R.id.tvSave)
        (saveButton.layoutParams as ViewGroup.MarginLayoutParams).apply {
            val margin = DimensionHelper.dpToPx(15)
            leftMargin = margin; rightMargin = margin; bottomMargin = margin
        }

        // With no entry, both fields keep whatever text the layout provides.
        food?.let {
            requireView().findViewById<FontEditText>(R.id.edtCalories)
                .setText(CalorieFormatter.formatCalories(it.calories))
            requireView().findViewById<FontEditText>(R.id.edtName)
                .setText(it.title)
        }

        requireView().findViewById<FontTextView>(R.id.tvUnit).text =
            OptionLabels.getCurrentEnergyUnitName(requireContext())
    }

    private fun setupListeners() {
        val saveButton = requireView().findViewById<FontTextView>(R.id.tvSave)
        saveButton.setTouchFeedback()

        saveButton.setOnClickListener {
            val energyText = requireView().findViewById<FontEditText>(R.id.edtCalories).text.toString()
            val energy = parseIntOrDefault(energyText)
            // Trimming makes a name of only spaces count as empty.
            val title = requireView().findViewById<FontEditText>(R.id.edtName).text.toString().trim()

            // Each check runs on its own, so a zero calorie value and a blank name highlight both
            // fields at once for 2 seconds, and the dialog stays open.
            if (energy <= 0 || title.isEmpty()) {
                if (energy <= 0) {
                    requireView().findViewById<FontEditText>(R.id.edtCalories)
                        .activateForDelay(2000L)
                }
                if (title.isEmpty()) {
                    requireView().findViewById<FontEditText>(R.id.edtName)
                        .activateForDelay(2000L)
                }
                return@setOnClickListener
            }

            // If food is null nothing is written, yet onSave still runs and the dialog still
            // closes.
            food?.apply {
                this.title = title
                // The typed number passes through toCalories before it is stored.
                this.calories = CalorieFormatter.toCalories(energy)
            }
            onSave?.invoke()
            dismiss()
        }
    }

    companion object {
        /**
         * The only shown way to supply the entry and the callback; a fragment built any other way
         * leaves both null.
         */
        fun create(
            userFood: FoodEntry,
            onSave: () -> Unit,
        ) = DeleteDialogFactory().apply {
            this.food = userFood
            this.onSave = onSave
        }
    }
}
