package app.language.picker

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseDialog
import app.options.ShapeDrawables
import app.options.delayedCompletable
import app.options.dpToPx
import app.options.stringValue
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import d.e_2
import d.f_2
import g.a_2

class SectionChoiceDialog(
    private var title: String,
    private var data: List<String>,
    private var selected: String,
    private var onSelect: (String) -> Unit
) : BaseDialog() {

    private val sectionChoice: e_2<String> by lazy {
        e_2()
    }

    override fun getLayoutRes(): Int = com.caloriescounter.tracker.healthy.R.layout.dialog_choice

    @SuppressLint("CheckResult")
    override fun setUpViews() {
        view?.background = ShapeDrawables.createRoundedShape(
            ContextCompat.getColor(requireContext(), sg.bigo.ads.R.color.white),
            8.dpToPx()
        )
        requireView().findViewById<FontTextView>(R.id.U1).text = title

        requireView().findViewById<RecyclerView>(R.id.z0).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = f_2().apply {
                D(a_2.SINGLE)
                C(SingleChoiceAdapter { })
                a(sectionChoice)
            }
        }
        // Pre-select the entry matching the current value
        sectionChoice.apply {
            F(data)
            H(data.indexOf(selected))
        }
        requireView().findViewById<FontTextView>(R.id.g1)
            .setOnClickListener(this::onConfirmClick)
    }

    override fun applyWindowLayout() {
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    @SuppressLint("CheckResult")
    private fun onConfirmClick(view: View) {
        // Short delay so the selection is visible before the dialog closes
        300L.delayedCompletable().subscribe {
            confirmSelection()
        }
    }

    private fun confirmSelection() {
        dialog?.dismiss()
        sectionChoice.B().let { item ->
            onSelect(item.firstOrNull().stringValue())
        }
    }
}
