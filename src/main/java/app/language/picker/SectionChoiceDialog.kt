/*
 * Shows a single-choice list of strings in a dialog and reports the confirmed choice through
 * onSelect. initViews builds the RecyclerView with a SectionedAdapter in single selection mode,
 * fills the shared sectionChoice with data, and preselects the current value. Tapping rows reports
 * nothing. Only the confirm button does: after a 300 ms delay it dismisses the dialog and passes
 * the first selected item of sectionChoice to onSelect.
 */
package app.language.picker

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.BaseDialogFragment
import app.options.ShapeDrawables
import app.options.delayedCompletable
import app.options.DimensionHelper
import app.options.stringOrDefault
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import sections.ListSection
import sections.SectionedAdapter
import sections.SelectionMode

class SectionChoiceDialog(
    private var title: String,
    private var data: List<String>,
    private var selected: String,
    private var onSelect: (String) -> Unit
) : BaseDialogFragment() {

    /**
     * Shared by initViews, which fills it, and confirmSelection, which reads its selection.
     */
    private val sectionChoice: ListSection<String> by lazy {
        ListSection()
    }

    override val layoutId: Int get() = com.caloriescounter.tracker.healthy.R.layout.dialog_choice

    @SuppressLint("CheckResult")
    override fun initViews() {
        view?.background = ShapeDrawables.createSolidShape(
            ContextCompat.getColor(requireContext(), R.color.white),
            DimensionHelper.dpToPx(8)
        )
        requireView().findViewById<FontTextView>(R.id.U1).text = title

        requireView().findViewById<RecyclerView>(R.id.z0).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = SectionedAdapter().apply {
                setSelectionMode(SelectionMode.SINGLE)
                // The row callback is a no-op because the choice is read from sectionChoice on
                // confirm, not on each tap.
                addAdapter(SingleChoiceAdapter { })
                addSection(sectionChoice)
            }
        }
        // Pre-select the entry matching the current value
        sectionChoice.apply {
            setItems(this@SectionChoiceDialog.data)
            // indexOf finds the first equal string, so if data holds duplicates the earliest one
            // is selected. It gives -1 when selected is not in data.
            select(this@SectionChoiceDialog.data.indexOf(selected))
        }
        requireView().findViewById<FontTextView>(R.id.g1)
            .setOnClickListener(this::onConfirmClick)
    }

    override fun applyWindowLayout() {
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            // Centered, full width and content height, so the dialog's height follows the list.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    @SuppressLint("CheckResult")
    private fun onConfirmClick(view: View) {
        // Short delay so the selection is visible before the dialog closes
        delayedCompletable(300L).subscribe {
            confirmSelection()
        }
    }

    private fun confirmSelection() {
        dialog?.dismiss()
        // The dialog is dismissed before onSelect runs. With nothing selected, firstOrNull gives
        // null and stringOrDefault supplies the value passed on.
        sectionChoice.selectedItems.let { items ->
            onSelect(items.firstOrNull().stringOrDefault())
        }
    }
}
