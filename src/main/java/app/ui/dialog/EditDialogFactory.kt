/*
 * Dialog for changing how many portions of a food entry are counted. create stores the entry and
 * callback, and initViews then wires the listeners. It prefills the count with the entry's
 * multiplier, shows the energy unit and draws a summary of scaled calories and percent of goal.
 * The summary is redrawn on open and again after typing pauses. Saving checks the count, writes it
 * into the entry's multiplier, calls onSave and dismisses the dialog.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.widget.TextView
import app.data.FoodEntry
import app.dialog.BaseDialogFragment
import formatting.CalorieFormatter
import app.options.OptionLabels
import app.options.activateForDelay
import app.options.floatOrDefault
import app.options.intOrDefault
import app.options.onTextDelayed
import app.options.setTouchFeedback
import app.options.parseFloatOrDefault
import com.velritra.calories.R
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView

class EditDialogFactory : BaseDialogFragment() {

    private var userFood: FoodEntry? = null
    private var onSave: (() -> Unit)? = null

    override val layoutId: Int get() = com.caloriescounter.tracker.healthy.R.layout.dialog_edit_food

    override fun initViews() {
        setupListeners()

        val countField = requireView().findViewById<FontEditText>(R.id.edtCount)
        // A null entry or null multiplier shows 1, formatted through CalorieFormatter.format.
        countField.setText(
            CalorieFormatter.format(
                userFood?.multiplier.floatOrDefault(1f).toString()
            )
        )

        val unit = requireView().findViewById<FontTextView>(R.id.tvUnit)
        unit.text = OptionLabels.getCurrentEnergyUnitName(requireContext())

        // Draws the summary right away, so it is visible before any typing.
        updateSummary()
    }

    private fun setupListeners() {
        val saveButton = requireView().findViewById<FontTextView>(R.id.tvSave)
        saveButton.setTouchFeedback()

        saveButton.setOnClickListener {
            val countText = requireView().findViewById<FontEditText>(R.id.edtCount).text.toString()

            // Empty text, and text that parseFloatOrDefault turns into zero or less, block saving
            // and highlight the field for 2 seconds.
            if (countText.isEmpty() || parseFloatOrDefault(countText) <= 0f) {
                requireView().findViewById<FontEditText>(R.id.edtCount)
                    .activateForDelay(2000L)
                return@setOnClickListener
            }

            // The entry is changed in place, so the caller reads the new multiplier from its own
            // reference inside onSave.
            userFood?.multiplier = countText.toFloat()
            onSave?.invoke()
            dismiss()
        }

        // Cancel closes the dialog without touching the entry or calling onSave.
        requireView().findViewById<FontTextView>(R.id.tvCancel)
            .setOnClickListener { dismiss() }

        val countField = requireView().findViewById<FontEditText>(R.id.edtCount)
        // Refresh the summary once typing pauses
        countField.onTextDelayed(500L) { value ->
            if (value.isNotEmpty() && parseFloatOrDefault(value) > 0) {
                updateSummary()
            }
        }
    }

    /**
     * The summary text is built by string concatenation, which this lint check would otherwise
     * flag.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSummary() {
        // Passes 1f as the fallback, so unreadable count text scales the entry's calories by 1.
        val multiplier = parseFloatOrDefault(
            view?.findViewById<FontEditText>(R.id.edtCount)?.text.toString(), 1f
        )
        // Calories are the entry's calories × multiplier, truncated, so 150 × 1.5 gives 225.
        val calories = (userFood?.calories.intOrDefault() * multiplier).toInt()
        // The percent is taken from the scaled calories, not from the entry's base value.
        val percent = OptionLabels.getPercentOfGoal(calories)

        // Safe calls make this a no-op once the fragment has no view, for example when a delayed
        // text callback fires after dismissal.
        view?.findViewById<TextView>(R.id.tvCalories)?.text =
            "${CalorieFormatter.formatCalories(calories)} ($percent%)"
    }

    companion object {
        /**
         * Mirrors DeleteDialogFactory.create: the only shown way to set the entry and the
         * callback.
         */
        fun create(
            userFood: FoodEntry,
            onSave: () -> Unit,
        ) = EditDialogFactory().apply {
            this.userFood = userFood
            this.onSave = onSave
        }
    }
}
