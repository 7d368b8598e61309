/*
 * Goal-selection screen: it lists weight goals for a single choice and requires an answer, showing
 * a toast otherwise. The chosen goal id is written into the shared profile. Goal id 3 pushes
 * InputInformationFragment with transition 2, and any other id pushes InputWeightFragment with the
 * default transition. Setup also loads a banner into view a, with FeatureGate given the
 * BANNER_HOME key.
 */
package input

import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BaseViewModel
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import app.options.AdPlacement
import app.options.OptionLabels
import app.options.setHtmlText
import config.FeatureGate
import inputitems.GoalHeader
import model.WeightGoalItem
import sections.ListSection
import sections.SectionedAdapter
import sections.SelectionMode

class ChooseGoalFragment : BaseInputFragment<BaseViewModel>() {

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    private var goalSection: ListSection<WeightGoalItem>? = null

    /**
     * Although declared below getLayoutId, this initializer runs at construction, so getLayoutId
     * always sees the layout.
     */
    private var layoutId: Int = com.caloriescounter.tracker.healthy.R.layout.fragment_choose_goal

    private fun setupTitle(){
        setHtmlText(requireView().findViewById<FontTextView>(R.id.U1), getString(com.caloriescounter.tracker.healthy.R.string.what_is_your_goal))
        // This needs goalSection from setupRecyclerView, so initViews must call that first.
        goalSection?.let {it.setItems(OptionLabels.getWeightGoalItems())}
    }

    private fun onGoalSelected(goal: Int) {
        // For example, id 3 goes to InputInformationFragment with transition 2, while id 1 goes to
        // InputWeightFragment with transition 1.
        if (goal == 3) {
            push(InputInformationFragment(), 2)
        } else {
            push(InputWeightFragment())
        }
    }

    private fun setupRecyclerView() {
        val sectionedAdapter = SectionedAdapter()

        val header = GoalHeader()
        sectionedAdapter.addAdapter(header)

        // The section starts empty. setupTitle fills it, but nothing preselects an entry here, so
        // Continue can find no selection.
        goalSection = ListSection<WeightGoalItem>()
        sectionedAdapter.addSection(goalSection!!)

        goalSection!!.setSelectionMode(SelectionMode.SINGLE)

        requireView().findViewById<RecyclerView>(R.id.F0).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = sectionedAdapter
        }
    }

    override fun initViews() {
        super.initViews()
        setupRecyclerView()
        setupClickListeners()
        setupTitle()

        FeatureGate.loadBanner(
            requireActivity(),
            "YOUR_BANNER_AD_UNIT_ID",
            AdPlacement.BANNER_HOME.key,
            requireView().findViewById(R.id.a)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onContinue() {
        //check if user has not answered
        val goal = goalSection?.selectedItems?.firstOrNull()
        // Unlike the activity screen, there is no default here. The user stays on this screen
        // until a goal is picked.
        if (goal == null) {
            Toast.makeText(
                requireContext(),
                getString(com.caloriescounter.tracker.healthy.R.string.ms_please_input_goal),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The goal is stored before pushing, so the next screen already finds it in the profile.
        setGoal(goal.id)
        onGoalSelected(goal.id)
    }

    private fun setupClickListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.b0).setOnClickListener {
            onContinue()
        }
    }
}
