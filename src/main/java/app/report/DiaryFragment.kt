/*
 * Shows one day's meals as a list of sessions with a running calorie summary, and adds foods
 * picked on the add-food screen. setupList must run first because every later step writes to the
 * sections it creates. Picks come back as sticky EventBus events that are read once the add-food
 * screen returns RESULT_OK, added to the matching session, and then saved through the view model.
 * Each food change recomputes the summary from the session data. EventBus timestamp, unit and goal
 * events trigger reloads or refreshes until the view is destroyed.
 */
package app.report

import android.app.Activity
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sections.ListSection
import sections.SectionedAdapter
import sections.SingleSection
import admodels.AdError
import admodels.InterstitialAdHolder
import ads.AdCallback
import ads.AdManager
import app.chart.DailySummary
import app.chart.FoodSession
import app.data.FoodEntry
import app.foodlog.FoodViewModel
import app.foodlog.MenuItem
import app.model.Counter
import app.model.FoodList
import app.model.GoalHolder
import app.model.TimestampHolder
import app.options.AdPlacement
import app.options.Navigator
import app.options.booleanOrDefault
import app.options.intOrDefault
import prefs.PreferenceHelper
import app.ui.diary.HeaderItem
import app.ui.diary.SearchAdapterItem
import app.ui.diary.SessionAdapter
import app.ui.diary.SummaryDiaryAdapter
import app.ui2.OnItemActionListener
import app.ui2.PageFragment
import config.FeatureGate
import com.velritra.calories.CaloApplication
import com.velritra.calories.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

/**
 * Shows one day's food sessions grouped by meal, with a running calorie summary. Picks from the
 * add-food screen come back as sticky EventBus events.
 */
class DiaryFragment : PageFragment<FoodViewModel>(), SessionAdapter.SessionListener {

    private lateinit var searchSection: SingleSection<String>
    private lateinit var summarySection: SingleSection<DailySummary>
    private lateinit var sessionListSection: ListSection<FoodSession>
    private val menuSection by lazy { SingleSection<MenuItem>() }
    /**
     * Epoch milliseconds of the shown day. It starts at the current time and is replaced by each
     * TimestampHolder event. It is passed both to loadMeals and to the add-food screen.
     */
    private var lastUpdateTime = Date().time
    override fun getViewModelClass(): Class<FoodViewModel>  = FoodViewModel::class.java
    override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.fragment_diary
    /**
     * Order matters here: setupList assigns the lateinit sections that observeData and showSearch
     * write to, so running either of those first would throw.
     */
    override fun initViews() {
        loadInterstitialAd()
        EventBus.getDefault().register(this)
        setupList()
        observeData()
        showSearch()
        menuSection.data = MenuItem()
    }

    private var interstitialAd: InterstitialAdHolder? = null

    private fun loadInterstitialAd() {
        Log.i("adflow: ", "loadInterestAds Diary")
        interstitialAd = AdManager.getInstance().loadInterstitial(
            requireContext(),
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        )
    }

    private fun consumeSelection() {
        // A single FoodEntry takes precedence over a FoodList. Only the kind that was read is
        // removed, so a FoodList posted next to a FoodEntry stays sticky until a later call.
        // Removing the event keeps the same pick from being added again on the next RESULT_OK.
        when (val entry = EventBus.getDefault().getStickyEvent(FoodEntry::class.java)) {
            null -> {
                val entries = EventBus.getDefault().getStickyEvent(FoodList::class.java)
                entries?.run { addEntries(*foods.toTypedArray()) }
                EventBus.getDefault().removeStickyEvent(FoodList::class.java)
            }
            else -> {
                addEntries(entry)
                EventBus.getDefault().removeStickyEvent(FoodEntry::class.java)
            }
        }
    }

    // Shows the interstitial on every third click before running the action
    private fun showAdThenRun(action: () -> Unit) {
        val preferenceHelper = PreferenceHelper.getInstance()
        // The stored count goes up by one, and the +1 check then decides whether an ad shows. A
        // stored 1 becomes 2, and 2+1 divides by 3, so an ad shows. After that, ads fall on counts
        // 5, 8 and so on. The new count is saved after the action or the ad has started.
        val countClick = preferenceHelper.get("prefs_count_click_plus_diary", Int::class.java) + 1

        if ((countClick+1) % 3 == 0) {
            showAdThen(action)
        } else {
            action.invoke()
        }
        preferenceHelper.put("prefs_count_click_plus_diary", countClick)
    }

    private fun showSearch() {
        searchSection.data = "search"
        requireViewModel().loadMeals(lastUpdateTime)
    }

    private fun openSession(session: FoodSession) {
        // Sessions with mealId 5 open the water screen, which returns no result. Every other
        // session opens add-food and waits for picks.
        if (session.mealId == 5) {
            Navigator.openWater(requireContext())
        } else {
            startForResult(session.mealId)
        }
    }

    /**
     * The entries list must not be empty. Every entry goes into the one session whose mealId equals
     * the first entry's mealId.
     */
    private fun addEntries(vararg entries: FoodEntry) {
        // A session with a matching mealId must already be loaded; the code looks up pos without
        // checking it.
        val pos = sessionListSection.data.indexOfFirst { it.mealId == entries.first().mealId }
        val list = sessionListSection.getItem(pos).foods
        list.addAll(entries)
        // The foods list was changed in place, so the same session is set again at pos to tell the
        // section that row changed.
        sessionListSection.setItem(pos, sessionListSection.getItem(pos))
        // The summary is recomputed from the local sessions before the view model persists the
        // entries, so the total already includes them.
        updateSummary()
        requireViewModel().updateFoods(*entries)
    }


    private fun setupList() {
        val adapter = SectionedAdapter()
        adapter.addAdapter(SearchAdapterItem(object : OnItemActionListener<String> {
            override fun onItemAction(data: String, pos: Int) {
                // The search row opens add-food for mealId 1 with maskBack set to true.
                startForResult(1,true)
            }
        }))
        adapter.addAdapter(SummaryDiaryAdapter())
        adapter.addAdapter(HeaderItem())
        adapter.addAdapter(SessionAdapter(this))
        searchSection = SingleSection()
        // Sections are added in this order: search, summary, menu, sessions.
        adapter.addSection(searchSection)
        summarySection = SingleSection()
        adapter.addSection(summarySection)
        adapter.addSection(menuSection)
        sessionListSection = ListSection()
        adapter.addSection(sessionListSection)
        requireView().findViewById<RecyclerView>(R.id.rvDiary).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvDiary).adapter = adapter
    }

    /**
     * The action is held back until the ad is closed, so the next screen opens only after the ad
     * is dismissed, or at once when the ad fails to show.
     */
    class DiaryAdCallback(private val action: () -> Unit) : AdCallback() {
        override fun onAdFailedToShow(adError: AdError?) {
            super.onAdFailedToShow(adError)
            Log.i("adflow: ", "onAdFailedToShow:${adError?.message}")
            action.invoke()
        }
        override fun onAdClosed() {
            Log.i("adflow: ", "onAdClosed: start content and finish main")
            action.invoke()
        }
    }

    private fun showAdThen(action: () -> Unit) {
        // Only when the ad is loaded is the action handed to DiaryAdCallback and deferred until
        // the ad closes.
        if (interstitialAd?.isLoaded.booleanOrDefault()) {
            AdManager.getInstance().showInterstitial(
                requireContext(),
                interstitialAd,
                DiaryAdCallback(action),
                true
            )
        } else {
            // With no ready ad, the action runs at once and a new interstitial is requested, so a
            // later click may get one.
            action.invoke()
            loadInterstitialAd()
        }
    }

    private fun updateSummary() {
        // The summary object is created on first use and then reused.
        if (summarySection.data == null) {
            summarySection.data = DailySummary()
        }
        val summary = summarySection.data!!
        var current = 0
        // Current is the total of totalCalories across every food in every session. For example,
        // sessions holding 300 + 200 and 450 give 950.
        for (item in sessionListSection.data) {
            current += item.foods.sumOf { it.totalCalories }
        }
        summary.current = current

        val personalData = CaloApplication.getInstance().getPersonalData()
        // The goal comes from the application's personal data, not from any event payload.
        summary.goal = personalData?.calorieGoal.intOrDefault()
        // The same object is assigned back so the section is handed the updated values.
        summarySection.data = summary
    }

    override fun onFoodChanged(data: FoodEntry) {
        requireViewModel().saveUserFood(data)
        updateSummary()
    }

    override fun onSessionAddClick(session: FoodSession) {
        // The ad counter is used only when the INTER_PLUS gate is enabled. Otherwise the session
        // opens directly.
        if(FeatureGate.isEnabled(AdPlacement.INTER_PLUS.key)) {
            showAdThenRun {
                openSession(session)
            }
        } else {
            openSession(session)
        }
    }

    override fun onFoodRemoved(data: FoodEntry) {
        requireViewModel().deleteFood(data.uuid)
        updateSummary()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the register call in initViews, so each new view registers again.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateTime(event: TimestampHolder) {
        lastUpdateTime = event.timestamp
        requireViewModel().loadMeals(lastUpdateTime)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeUnit(event: Counter) {
        // The event's contents are not used. Any unit change simply reloads the current day.
        requireViewModel().loadMeals(lastUpdateTime)
    }

    private fun observeData() {
        val data = requireViewModel().mealsByDate
        data.observe(
            viewLifecycleOwner
        ) { foodSessions ->
            sessionListSection.setItems(foodSessions)
            // Each emission replaces all sessions and recomputes the summary.
            updateSummary()
        }
    }

    private fun startForResult(mealId: Int, maskBack: Boolean = false) {
        Navigator.openAddFood(this, mealId, lastUpdateTime,maskBack) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                consumeSelection()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeGoal(event: GoalHolder) {
        // updateSummary re-reads the goal from personal data, so this event only serves as a
        // trigger.
        updateSummary()
    }
}
