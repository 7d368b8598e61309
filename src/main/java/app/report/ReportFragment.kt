/*
 * Shows a calorie report page: a date filter chooses which foods the view model loads, and each
 * new userFoods value redraws the totals, the per-meal summary list and either a pie chart or a
 * weekly bar chart. The filter, the bar chart's click handler, the visibility hint and a Counter
 * event from EventBus all reach loadReportForFilter, and the userFoods observer then calls
 * bindFoodData or bindEmptyData. The title and food sections feed one RecyclerView and the
 * meal-type section feeds a second one. Registration with EventBus happens in initViews and is
 * undone in onDestroyView, so those two calls must stay paired.
 */
package app.report

import android.annotation.SuppressLint
import android.text.format.DateUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.PageFragment
import food.report.adapters.UserFoodReportAdapter
import food.report.adapters.SessionChartAdapter
import food.report.adapters.UserFoodTitleAdapter
import app.data.FoodEntry
import app.model.Counter
import app.foodlog.FoodViewModel
import app.options.AdPlacement
import app.options.OptionLabels
import app.options.isNonEmptyCollection
import app.options.intOrDefault
import app.options.orEmptyList
import app.options.setGone
import app.options.setVisible
import app.chart.BarData
import app.summary.MealType
import config.FeatureGate
import formatting.CalorieFormatter
import com.ads.control.admob.AdmobAds
import adlisteners.NativeAdCallback
import admodels.NativeAdItem
import ads.AdManager
import billing.BillingManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.mikephil.charting.charts.PieChart
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.velritra.calories.CaloApplication
import com.velritra.calories.R
import com.velritra.calories.custom_view.ViewFilterDate
import com.velritra.calories.function.report.chart.BarChartWeek
import sections.SingleSection
import sections.ListSection
import sections.SectionedAdapter
import sections.DiffCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import java.util.Date

class ReportFragment : PageFragment<FoodViewModel>() {

    /**
     * Holds the single header item; it gets a fixed string before food rows are shown, so the
     * header always has data when rows are present.
     */
    private val titleSection = SingleSection<String>()
    /**
     * Backs the food list; each non-empty userFoods value replaces its items, and bindFoodData
     * reads them back to compute totals.
     */
    private val userFoodSection = ListSection<FoodEntry>()
    /**
     * Meal rows for the summary list. bindFoodData fills in their calories, and bindEmptyData
     * leaves them as getMealTypes returns them.
     */
    private val summarySection = ListSection<MealType>()

    // Sets up the lists, the charts, the listeners and the date filter.
    override fun initViews() {
        loadNativeAd()
        // EventBus throws if the same subscriber registers twice, so this must stay matched by the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this)
        // The lists and chart are set up before bindListeners starts observing, so the first
        // loaded value lands in views that are already configured.
        setupRecyclerViews()
        setupPieChart()
        bindListeners()
        // Runs last because it requests the first load, and the observer bound just before it
        // handles the result.
        setupDateFilter()
    }

    // Reloads the report whenever the page becomes visible.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The view may not exist yet; initViews then loads the data itself.
            val view = this.view ?: return
            val filterView = view.findViewById<ViewFilterDate>(R.id.o2)
            // currentPage returns the filter code, which loadReportForFilter maps to a date load
            // or a category load.
            val mode = filterView.currentPage()
            loadReportForFilter(mode) // Reload the data for the selected filter
        }
    }
    override fun getViewModelClass(): Class<FoodViewModel> = FoodViewModel::class.java
    override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.fragment_report

    /**
     * Runs on the main thread for each posted Counter event. It refreshes the unit label and
     * reloads, so totals are formatted again in the new unit. requireView is reached only while
     * registered, which spans from initViews to onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeUnit(event: Counter) {
        val view = requireView()
        view.findViewById<TextView>(R.id.j1).text = OptionLabels.getCurrentEnergyUnitName(requireContext())
        val filterView = view.findViewById<ViewFilterDate>(R.id.o2)
        val mode = filterView.currentPage()
        loadReportForFilter(mode) // Reload the data for the selected filter
    }

    private fun bindListeners() {
        // Each page chosen in the filter starts a new load; the results come back through the
        // userFoods observer below.
        requireView().findViewById<ViewFilterDate>(R.id.o2)
            .setOnDateSelected { page -> loadReportForFilter(page) }

        // The observer is tied to viewLifecycleOwner, so it is dropped together with the view. A
        // null or empty list shows the empty state and hides the food block.
        viewModel.userFoods.observe(viewLifecycleOwner) { list ->
            if (list.isNonEmptyCollection()) {
                requireView().findViewById<LinearLayout>(R.id.r0)
                    .setVisible()

                titleSection.data = "title"
                userFoodSection.setItems(list)

                // Runs after setItems because bindFoodData reads its totals from
                // userFoodSection.data.
                bindFoodData()
            } else {
                bindEmptyData()

                requireView().findViewById<LinearLayout>(R.id.r0)
                    .setGone()
            }
        }

        requireView().findViewById<BarChartWeek>(R.id.b)
            .setOnBarClick {
                // A tap pushes that bar's entries straight into userFoods. The observer then
                // redraws the list and totals for that bar alone, without a new load.
                viewModel.userFoods.setValue(it.entries)
            }
    }

    // 1: today, 2: yesterday, any other value: load by that filter
    private fun loadReportForFilter(filter: Int) {
        when (filter) {
            // Passes the current instant as milliseconds.
            1 -> viewModel.loadFoodsForDate(Date().time)
            // Subtracting DAY_IN_MILLIS (86,400,000 ms) gives the same clock time one day earlier.
            // For example, 1,000,000,000 becomes 913,600,000.
            2 -> viewModel.loadFoodsForDate(Date().time - DateUtils.DAY_IN_MILLIS)
            else -> viewModel.loadCategoryFoods(filter)
        }
    }

    private fun setupDateFilter() {
        val filterView = requireView().findViewById<ViewFilterDate>(R.id.o2)
        // Page 1 is set on every setup, so a newly created view starts on the first filter page.
        filterView.setCurrentPage(1)
        titleSection.data = "title"
        // The page is read back rather than passing 1 directly, so the load matches whatever the
        // filter view holds after setCurrentPage.
        loadReportForFilter(filterView.currentPage())

        val unitView = requireView().findViewById<TextView>(R.id.j1)
        unitView.text =
            OptionLabels.getCurrentEnergyUnitName(requireContext())
    }

    /**
     * A native ad is requested only when no purchase is recorded and the NATIVE_REPORT gate is on;
     * otherwise the ad container is hidden at once.
     */
    private fun loadNativeAd() {
        if (!BillingManager.getInstance()
                .isPurchased() && FeatureGate
                .isEnabled(AdPlacement.NATIVE_REPORT.key)
        ) {
            AdmobAds.getInstance()
                .loadNativeAd(
                    requireContext(),
                    "ca-app-pub-0000000000000000/0000000000",
                    object : NativeAdCallback() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                            super.onAdFailedToLoad(loadAdError)
                            Log.e("AperoAd", "onAdFailedToLoad : NativeAd")
                            // Uses the nullable view because the callback may arrive after the
                            // view is gone; in that case nothing is hidden.
                            view?.findViewById<FrameLayout>(R.id.H)
                                ?.setGone()
                        }

                        override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                            super.onNativeAdLoaded(unifiedNativeAd)
                            // The ad is placed into container K, with shimmer O0 passed alongside
                            // it. Both lookups yield null if the view no longer exists.
                            AdManager.getInstance()
                                .populateNativeAdView(
                                    requireActivity(),
                                    NativeAdItem(com.caloriescounter.tracker.healthy.R.layout.layout_native_small, unifiedNativeAd),
                                    this@ReportFragment.view?.findViewById<FrameLayout>(R.id.K),
                                    this@ReportFragment.view?.findViewById<ShimmerFrameLayout>(R.id.O0)
                                )
                        }
                    })
        } else {
            requireView().findViewById<FrameLayout>(R.id.H)
                .setGone()
        }
    }

    private fun setupRecyclerViews() {
        // Builds two separate sectioned lists: one holds the header and the food rows, the other
        // holds the per-meal summary.
        val adapter = SectionedAdapter()
        adapter.addAdapter(UserFoodTitleAdapter())
        adapter.addAdapter(UserFoodReportAdapter())
        adapter.addSection(titleSection)
        adapter.addSection(userFoodSection)
        // The section uses this diff callback to compare old and new food rows when setItems is
        // called.
        userFoodSection.setDiffCallback(FoodDiffCallback())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.J0)
        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setLayoutManager(
            LinearLayoutManager(requireContext(),
                RecyclerView.VERTICAL,
                false)
        )
        recyclerView.setAdapter(adapter)

        val summaryAdapter = SectionedAdapter()
        summaryAdapter.addAdapter(SessionChartAdapter())
        summaryAdapter.addSection(summarySection)
        summarySection.setDiffCallback(SummaryDiffCallback())
        val summaryRecycler = requireView().findViewById<RecyclerView>(R.id.H0)
        summaryRecycler.setLayoutManager(
            LinearLayoutManager(requireContext(),
                RecyclerView.VERTICAL,
                false)
        )
        summaryRecycler.setAdapter(summaryAdapter)
    }

    /**
     * Styles the pie chart once; its data arrives later through drawPieChart.
     */
    private fun setupPieChart() {
        val chart = requireView().findViewById<PieChart>(R.id.t0)
        chart.setRotationEnabled(true)
        chart.setHoleRadius(40f)
        // Alpha 0 hides the translucent ring around the 40 percent hole, leaving only the hole
        // filled with calories_gray_3.
        chart.setTransparentCircleAlpha(0)

        chart.setDrawEntryLabels(false)
        chart.setDrawCenterText(false)
        chart.setDrawHoleEnabled(true)
        val color = ContextCompat.getColor(requireContext(), com.caloriescounter.tracker.healthy.R.color.calories_gray_3)
        chart.setHoleColor(color)


        val legend = chart.getLegend()
        legend.setEnabled(false)

        // An empty Description replaces the chart library's default description label.
        val desc = Description()
        desc.setText("")
        chart.setDescription(desc)
    }

    @SuppressLint("SetTextI18n")
    private fun bindFoodData() {
        val foodList = userFoodSection.data
        // Sums totalCalories over every entry; for example, entries of 250 and 400 give 650.
        val caloConsumed = foodList.sumOf { it.totalCalories }

        requireView().findViewById<TextView>(R.id.k1)
            .text = "${CalorieFormatter.formatCalories(caloConsumed)} ${OptionLabels.getCurrentEnergyUnitSymbol()}"
        requireView().findViewById<TextView>(R.id.B1)
            .text = String.format(getString(com.caloriescounter.tracker.healthy.R.string.s_of_goal),
            "${OptionLabels.getPercentOfGoal(caloConsumed)}%")

        // If there is no personal record or no goal, intOrDefault supplies the fallback value.
        val targetCalo = CaloApplication.getInstance().getPersonalData()?.calorieGoal.intOrDefault()
        requireView().findViewById<TextView>(R.id.n1)
            .text =
            getString(com.caloriescounter.tracker.healthy.R.string.goal) + ": " + CalorieFormatter.formatCalories(targetCalo) + OptionLabels.getCurrentEnergyUnitSymbol()

        val mealTypes = OptionLabels.getMealTypes(requireContext())
        // Groups entries by mealId so each meal type can find its own foods. A meal type with no
        // entries keeps the calories value that getMealTypes gave it.
        val mapped = foodList.groupBy { it.mealId }
        mealTypes.forEach { mealType ->
            if (mapped.containsKey(mealType.id)) {
                // A meal with entries of 120 and 300 gets 420.
                mealType.calories = mapped.get(mealType.id).orEmptyList().sumOf { it.totalCalories }
            }
        }
        summarySection.setItems(mealTypes)

        // Filters 3 and 4 show the bar chart, the others the pie chart
        val filterView = requireView().findViewById<ViewFilterDate>(R.id.o2)
        if (filterView.currentPage() == 3 || filterView.currentPage() == 4) {
            val chartView = requireView().findViewById<BarChartWeek>(R.id.b)
            chartView.setVisible()

            requireView().findViewById<PieChart>(R.id.t0)
                .setGone()

            // The bar chart draws from the view model's categoryFoods value, and is left unchanged
            // when that value is null.
            viewModel.categoryFoods.value?.let {
                chartView.setData(it)
            }
        } else {
            requireView().findViewById<PieChart>(R.id.t0)
                .setVisible()

            requireView().findViewById<BarChartWeek>(R.id.b)
                .setGone()

            drawPieChart(mealTypes)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindEmptyData() {
        requireView().findViewById<TextView>(R.id.k1).text =
            "0 ${OptionLabels.getCurrentEnergyUnitSymbol()}"
        requireView().findViewById<TextView>(R.id.B1).text =
            String.format(getString(com.caloriescounter.tracker.healthy.R.string.s_of_goal), "0%")

        val targetCalo = CaloApplication.getInstance().getPersonalData()?.calorieGoal.intOrDefault()
        requireView().findViewById<TextView>(R.id.n1).text =
            getString(com.caloriescounter.tracker.healthy.R.string.goal) + ": " + CalorieFormatter.formatCalories(targetCalo) + OptionLabels.getCurrentEnergyUnitSymbol()

        summarySection.setItems(OptionLabels.getMealTypes(requireContext()))

        val filterView = requireView().findViewById<ViewFilterDate>(R.id.o2)
        if (filterView.currentPage() == 3 || filterView.currentPage() == 4) {
            val chartView = requireView().findViewById<BarChartWeek>(R.id.b)
            chartView.setVisible()

            requireView().findViewById<PieChart>(R.id.t0)
                .setGone()

            // An empty map gives the bar chart no bars.
            chartView.setData(HashMap<Int, BarData>())
        } else {
            requireView().findViewById<PieChart>(R.id.t0)
                .setVisible()

            requireView().findViewById<BarChartWeek>(R.id.b)
                .setGone()

            // A single gray slice with a value of 1 fills the whole ring, because one positive
            // entry always makes a full circle.
            val mealType = MealType()
            mealType.color = ContextCompat.getColor(requireContext(), com.caloriescounter.tracker.healthy.R.color.calories_gray_2)
            mealType.calories = 1
            drawPieChart(listOf(mealType))
        }
    }

    /**
     * Builds one slice per meal type in list order, taking the value from calories and the color
     * from color at the same index. Labels are left blank because setupPieChart turns entry labels
     * off.
     */
    private fun drawPieChart(list: List<MealType>) {
        val entries = ArrayList<PieEntry>()
        list.forEach {
            entries.add(PieEntry(it.calories.toFloat(), ""))
        }

        val dataSet = PieDataSet(entries, "")
        dataSet.setSliceSpace(2f)

        val colors = ArrayList<Int>(list.size)
        list.forEach {
            colors.add(it.color)
        }

        dataSet.setColors(colors)

        val data = PieData(dataSet)
        val chart = requireView().findViewById<PieChart>(R.id.t0)

        chart.setData(data)
        // Value labels are switched off on the data after setData, so no numbers are drawn on the
        // slices.
        chart.data.setDrawValues(false)
        // invalidate makes the chart redraw with the new data.
        chart.invalidate()
    }

    override fun onDestroyView() {
        // Unregisters so Counter events stop reaching onChangeUnit, which calls requireView, once
        // the view is gone.
        super.onDestroyView()
        EventBus.getDefault()
            .unregister(this)
    }

    /**
     * Diff rules for meal rows: item identity uses equals, and contents are compared by id.
     */
    private class SummaryDiffCallback : DiffCallback<MealType> {
        override fun areItemsTheSame(oldItem: MealType?, newItem: MealType?): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: MealType?, newItem: MealType?): Boolean {
            return oldItem?.id == newItem?.id
        }


        /**
         * Returns the same empty-string payload for every changed pair.
         */
        override fun getChangePayload(oldItem: MealType?, newItem: MealType?): Any? {
            return ""
        }
    }

    /**
     * The same scheme for food rows, with contents compared by uuid.
     */
    private class FoodDiffCallback : DiffCallback<FoodEntry> {
        override fun areItemsTheSame(oldItem: FoodEntry?, newItem: FoodEntry?): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: FoodEntry?, newItem: FoodEntry?): Boolean {
            return oldItem?.uuid == newItem?.uuid
        }

        override fun getChangePayload(oldItem: FoodEntry?, newItem: FoodEntry?): Any? {
            return ""
        }
    }
}
