/*
 * Shows the user's current and target weight together with a list of logged daily weights, and
 * keeps a native ad slot at the top. The weight list comes from the view model's dailyWeights
 * LiveData. Its first entry becomes the "last weight" shown in the header and the entry that
 * tapping it opens. Saves and deletes made through AddWeightDialog or the list's row actions go
 * back through the view model, and operationSuccess triggers a reload. GoalHolder events on
 * EventBus rewrite the header weights and reload the list until the view is destroyed.
 */
package app.report

import android.annotation.SuppressLint
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import sections.ListSection
import sections.SectionedAdapter
import adlisteners.NativeAdCallback
import admodels.NativeAdItem
import ads.AdManager
import billing.BillingManager
import app.dialogs.AddWeightDialog
import sections.DiffCallback
import app.foodlog.FoodViewModel
import app.model.GoalHolder
import app.options.AdPlacement
import app.options.DateTimeUtils
import app.options.Navigator
import app.options.isNonEmptyCollection
import app.options.setGone
import app.options.setTouchFeedback
import app.options.setVisibleOrHidden
import app.weight.data.WeightEntry
import app.ui2.PageFragment
import formatting.CalorieFormatter
import config.FeatureGate
import app.weight.ui.DailyWeightAdapter
import com.ads.control.admob.AdmobAds
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.velritra.calories.CaloApplication
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoalFragment : PageFragment<FoodViewModel>() {

    private val goalSection = ListSection<WeightEntry>()
    /**
     * Holds the first entry of the latest dailyWeights emission. It is null when the list is
     * empty, and then the header keeps its earlier text.
     */
    private var selectedGoal: WeightEntry? = null

    override fun getViewModelClass(): Class<FoodViewModel> = FoodViewModel::class.java
    override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.fragment_goal

    /**
     * The native ad request starts first, so it can load while the rest of the view is set up.
     */
    override fun initViews() {
        loadNativeAd()
        EventBus.getDefault().register(this)
        setupWeightList()
        setupGoalViews()
        showGoalValues()
    }

    private fun setupGoalViews() {
        requireView().findViewById<ConstraintLayout>(R.id.clMyGoal).setTouchFeedback()
        // Tapping the last weight opens the dialog in add mode (isEdit false) for selectedGoal's
        // source.
        requireView().findViewById<FontTextView>(R.id.tvLastWeight).setOnClickListener { showGoalPicker(selectedGoal?.source, false) }
        val data = requireViewModel().dailyWeights
        data.observe(viewLifecycleOwner
        ) { value ->
            goalSection.setItems(value)
            selectedGoal = value.firstOrNull()
            // The list is hidden when no weights are logged.
            requireView().findViewById<RecyclerView>(R.id.rvWeight).setVisibleOrHidden(value.isNonEmptyCollection())
            updateLastWeight()
        }

        requireView().findViewById<ConstraintLayout>(R.id.clMyGoal).setOnClickListener {
            Navigator.openMyGoal(requireContext())
        }
        val operationSuccess = requireViewModel().operationSuccess
        operationSuccess.observe(viewLifecycleOwner
        ) { value ->
            if (value) {
                requireViewModel().loadDailyWeights()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showGoalValues() {
        val personalData = CaloApplication.getInstance().getPersonalData()
        personalData?.apply {
            requireView().findViewById<FontTextView>(R.id.tvCurrentWeight).text = CalorieFormatter.format(currentWeight.toString()) + " kg"
            requireView().findViewById<FontTextView>(R.id.tvTargetWeight).text = CalorieFormatter.format(targetWeight.toString()) + " kg"
            // The last weight starts as "-- kg" and its date comes from personal data.
            // updateLastWeight overwrites both once a weight entry is observed.
            requireView().findViewById<FontTextView>(R.id.tvLastWeight).text = "-- kg"
            requireView().findViewById<TextView>(R.id.tvLastWeightDate).text = String.format(
                getString(com.caloriescounter.tracker.healthy.R.string.last_weight_in_s),
                DateTimeUtils.formatDateLabel(
                    requireContext(),
                    timestamp
                )
            )
        }
        requireViewModel().loadDailyWeights()
    }

    private fun loadNativeAd() {
        // Ads are requested only for users without a purchase and when NATIVE_GOAL_HOME is
        // enabled. Otherwise the container is hidden right away.
        if (!BillingManager.getInstance().isPurchased() && FeatureGate.isEnabled(AdPlacement.NATIVE_GOAL_HOME.key)) {
            AdmobAds.getInstance().loadNativeAd(
                requireContext(),
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                object : NativeAdCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                        super.onAdFailedToLoad(loadAdError)
                        Log.e("AperoAd", "onAdFailedToLoad : NativeAd")
                        // The callback may arrive after the view is destroyed, so the lookups use
                        // view? and are skipped once there is no view.
                        view?.findViewById<FrameLayout>(R.id.flAdsNative)?.setGone()
                    }

                    override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                        super.onNativeAdLoaded(unifiedNativeAd)
                        AdManager.getInstance().populateNativeAdView(
                            activity, NativeAdItem(
                                com.caloriescounter.tracker.healthy.R.layout.ads_native,
                                unifiedNativeAd
                            ), view?.findViewById<FrameLayout>(R.id.flNativeContent), view?.findViewById<ShimmerFrameLayout>(R.id.shimmerNative)
                        )
                    }
                })
        } else {
            requireView().findViewById<FrameLayout>(R.id.flAdsNative).setGone()
        }
    }

    private fun showGoalPicker(goal: WeightEntry?, isEdit: Boolean) {
        // The first lambda saves the entry from the dialog. The second removes the entry by id.
        AddWeightDialog.newInstance(goal,
            isEdit, { entry ->
                requireViewModel().saveDailyWeight(entry)
            }) { entry ->
            requireViewModel().removeDailyWeight(entry.id)
        }.show(childFragmentManager)
    }
    private fun setupWeightList() {
        val adapter = SectionedAdapter()
        adapter.addAdapter(DailyWeightAdapter(object : DailyWeightAdapter.ItemActionListener {
            override fun onDelete(item: WeightEntry) {
                requireViewModel().removeDailyWeight(item.id)
                // The row is also removed from the section directly, so it disappears before the
                // reload triggered by operationSuccess arrives.
                goalSection.removeItem(item)
            }

            override fun onEdit(item: WeightEntry) {
                showGoalPicker(item, true)
            }
        }))
        // The diff callback must be set before the section receives items from the observer.
        goalSection.setDiffCallback(GoalItemDiff())
        adapter.addSection(goalSection)
        requireView().findViewById<RecyclerView>(R.id.rvWeight).isNestedScrollingEnabled = true
        requireView().findViewById<RecyclerView>(R.id.rvWeight).addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL).apply { setDrawable(ContextCompat.getDrawable(requireContext(), com.caloriescounter.tracker.healthy.R.drawable.divider_item)!!) })
        requireView().findViewById<RecyclerView>(R.id.rvWeight).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvWeight).adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    private fun updateLastWeight() {
        val goal = selectedGoal
        // With no selected entry, the header text stays as it was.
        if (goal != null) {
            requireView().findViewById<FontTextView>(R.id.tvLastWeight).text = CalorieFormatter.format(
                goal.weight.toString()
            ) + " kg"
            requireView().findViewById<TextView>(R.id.tvLastWeightDate).text = String.format(
                getString(com.caloriescounter.tracker.healthy.R.string.last_weight_in_s), DateTimeUtils.formatDateLabel(
                    requireContext(),
                    goal.date
                )
            )
        }
    }
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeMyGoal(event: GoalHolder) {
        // The header is filled from the event's goal rather than from the application's personal
        // data.
        requireView().findViewById<FontTextView>(R.id.tvCurrentWeight).text = CalorieFormatter.format(event.goal.currentWeight.toString()) + " kg"
        requireView().findViewById<FontTextView>(R.id.tvTargetWeight).text = CalorieFormatter.format(event.goal.targetWeight.toString()) + " kg"
        requireViewModel().loadDailyWeights()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Two items count as the same only when they are equal. Their contents match when their ids
     * match. Every change yields a non-null empty-string payload.
     */
    class GoalItemDiff : DiffCallback<WeightEntry> {
        override fun areItemsTheSame(oldItem: WeightEntry?, newItem: WeightEntry?): Boolean {
            return newItem == oldItem
        }

        override fun areContentsTheSame(oldItem: WeightEntry?, newItem: WeightEntry?): Boolean {
            return oldItem?.id == newItem?.id
        }

        override fun getChangePayload(oldItem: WeightEntry?, newItem: WeightEntry?): Any? {
            return ""
        }
    }
}
