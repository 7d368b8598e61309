/*
 * Screen for adding food entries to one meal on a date taken from the launching intent. A
 * ViewPager2 with tabs holds a quick-add page and a food-list page, and the save control hands the
 * work to whichever page is resumed. Foods picked on the food page arrive as events and are kept
 * in selectedFoods; on save they are posted together as one sticky FoodList. A TypedTag event
 * instead posts a single sticky entry and closes. init registers with EventBus, builds the pager
 * before the tabs and loads data last, because loadData fills the adapter that setupPager creates.
 */
package com.velritra.calories.function.food

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import app.dialog.ChooseValueDialog
import app.model.FoodList
import app.model.TypedTag
import app.model.FoodEntry as UpdateStoreFoodEvent
import app.data.Food
import app.data.FoodEntry
import app.options.DateTimeUtils
import app.options.OptionLabels
import app.options.delayedCompletable
import app.options.setOnTouchClick
import quickadd.FoodFragment
import app.quickadd.QuickAddFragment
import app.ui2.BaseViewModel
import app.ui2.BaseViewModelActivity
import app.ui2.FragmentListAdapter
import app.ui2.PageFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddFoodActivity : BaseViewModelActivity<BaseViewModel>() {


    /**
     * Meal choices for the session dialog; they are filled in loadData, which must run before the
     * dialog opens.
     */
    private lateinit var sessionValues: List<ChooseValueDialog.Value>
    /**
     * Meal id stamped on every new entry: it starts from the session-id extra and changes when a
     * meal is picked in the dialog.
     */
    private var sessionId: Int = 0
    private lateinit var foodAdapter: FragmentListAdapter
    /**
     * Keyed by food id, so checking the same food twice keeps one entry.
     */
    private val selectedFoods = HashMap<Int, Food>()

    private val tabItemsLazy = lazy {
        // Pairs of tab title and icon, in the same order as the pager pages.
        listOf(
            com.caloriescounter.tracker.healthy.R.string.quick_add to
                com.caloriescounter.tracker.healthy.R.drawable.ic_quick_add,
            com.caloriescounter.tracker.healthy.R.string.food to com.caloriescounter.tracker.healthy.R.drawable.ic_food
        )
    }
    private val tabItems by tabItemsLazy

    class TabSelectListener : TabLayout.OnTabSelectedListener {
        /**
         * The tab view's selected state follows the tab selection.
         */
        override fun onTabSelected(tab: TabLayout.Tab) {
            tab.view.isSelected = true
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.view?.isSelected = false
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    private fun setupListeners() {
        findViewById<View>(R.id.S).setOnClickListener(::onBackClick)
        findViewById<View>(R.id.J1).setOnClickListener(::onSessionClick)
        findViewById<TabLayout>(R.id.T0).addOnTabSelectedListener(TabSelectListener())
        findViewById<View>(R.id.e0).setOnTouchClick {
            // Saving is handled by whichever page is currently shown
            val fragment = supportFragmentManager.fragments.firstOrNull {
                // Only a fragment in RESUMED state counts; if none is found, the last branch just
                // finishes.
                it.lifecycle.currentState == Lifecycle.State.RESUMED
            }
            if (fragment is QuickAddFragment) {
                fragment.saveEntry()
            } else if (fragment is FoodFragment) {
                // If nothing is selected, nothing is posted, but the screen still returns
                // RESULT_OK and closes.
                if (selectedFoods.isNotEmpty()) {
                    EventBus.getDefault()
                        .postSticky(
                            FoodList(
                                selectedFoods.values.map {
                                    FoodEntry().apply {
                                        title = it.name
                                        calories = it.calories
                                        label = it.quantity
                                        // Servings of zero or less become 1, so 0 gives a
                                        // multiplier of 1f while 2.5 stays 2.5.
                                        multiplier = if (it.servings > 0f) it.servings else 1f
                                        mealId = sessionId
                                        generateUuid()
                                        // A missing date extra gives 0 millis.
                                        setDateFromMillis(intent.getLongExtra("date", 0))
                                    }
                                }
                            )
                        )
                }
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // Any other page closes the screen without setting a result.
                finish()
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSessionClick(view: View) {
        // The callback updates both sessionId and the label, so later entries use the picked meal.
        ChooseValueDialog.create(sessionValues) {
            sessionId = it.id
            findViewById<FontTextView>(R.id.J1).text = it.value
        }.show(supportFragmentManager)
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        // Each dialog value's id is the meal id, so picking one sets sessionId to that meal.
        sessionValues = OptionLabels.buildNumberedItems().map {
            ChooseValueDialog.Value(it.mealId, OptionLabels.getMealName(this, it.mealId))
        }
        findViewById<FontTextView>(R.id.c1).text =
            DateTimeUtils.formatDateLabel(this, intent.getLongExtra("date", 0))
        // Without the extra, meal id 1 is used.
        sessionId = intent.getIntExtra("session-id", 1)
        findViewById<FontTextView>(R.id.J1).text = OptionLabels.getMealName(this, sessionId)
        foodAdapter.setFragments(
            listOf<PageFragment<*>>(
                QuickAddFragment(),
                FoodFragment()
            )
        )
        // The switch to the food page is deferred through delayedCompletable(500) instead of
        // running right after setFragments.
        delayedCompletable(500).subscribe(::selectSearchPageIfRequested)
    }

    private fun selectSearchPageIfRequested() {
        if (intent.getBooleanExtra("search-food", false)) {
            // Index 1 is FoodFragment, the second page set in loadData. The pager is looked up as
            // nullable, so a missing pager skips the switch.
            findViewById<ViewPager2?>(R.id.r2)?.setCurrentItem(1, true)
        }
    }

    private fun setupPager() {
        foodAdapter = FragmentListAdapter(this)
        val viewPager2 = findViewById<ViewPager2>(R.id.r2)
        viewPager2.adapter = foodAdapter
    }

    private fun setupTabs() {
        TabLayoutMediator(
            findViewById(R.id.T0),
            findViewById(R.id.r2),
            ::configureTab
        ).attach()
    }

    /**
     * position indexes tabItems, so the pager must not have more pages than tabItems (2).
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.setCustomView(com.caloriescounter.tracker.healthy.R.layout.tab_main)
        val item = tabItems[position]
        tab.setText(getString(item.first))
        tab.setIcon(ContextCompat.getDrawable(this, item.second))
    }

    override fun init() {
        // Registration comes before the pages are created, so events from them can reach this
        // screen.
        EventBus.getDefault().register(this)
        setupPager()
        setupTabs()
        setupListeners()
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in init, so a destroyed screen stops receiving events.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.activity_add_food
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveTag(event: TypedTag) {
        EventBus.getDefault()
            .postSticky(
                FoodEntry().apply {
                    title = event.tag
                    calories = event.type
                    synced = true
                    mealId = sessionId
                    generateUuid()
                    setDateFromMillis(intent.getLongExtra("date", 0))
                }
            )
        setResult(Activity.RESULT_OK)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateStoreFood(event: UpdateStoreFoodEvent) {
        // Unchecking removes the food by id; unchecking a food that was never added changes
        // nothing.
        if (event.checked) {
            selectedFoods[event.food.id] = event.food
        } else {
            if (selectedFoods.containsKey(event.food.id)) {
                selectedFoods.remove(event.food.id)
            }
        }
    }
}
