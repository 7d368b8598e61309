/*
 * Drives the main screen's diary, goal and report tabs and its menu under Robolectric on a tall
 * screen, checking the display against rows written straight to the database. RxJava's io
 * scheduler is redirected onto one single-thread executor that db() also uses, so test writes and
 * the app's background work share one queue. settle() drains that queue and the main looper after
 * each click. setUp() stores a profile with a 2000-calorie goal and resets the unit to 0;
 * tearDown() destroys the activity, drains pending work, then closes the database and clears its
 * singleton.
 */
package com.velritra.calories.function.main

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.FoodEntry
import app.model.GoalHolder
import app.model.FoodList
import app.report.GoalFragment
import app.report.ReportFragment
import app.weight.data.WeightEntry
import billing.BillingManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.velritra.calories.CaloApplication
import com.velritra.calories.R
import com.velritra.calories.function.food.AddFoodActivity
import com.velritra.calories.function.goal.MyGoalActivity
import com.velritra.calories.function.privacy.PrivacyActivity
import com.velritra.calories.function.report.chart.BarChart
import com.velritra.calories.function.water.WaterActivity
import com.velritra.calories.room.AppDatabase
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import locale.LocaleHelper
import model.UserProfile
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import prefs.PreferenceHelper
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors

/**
 * rows() only sees children a RecyclerView has laid out, so the tall h2400dp screen keeps the
 * diary and report rows attached.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class, qualifiers = "w400dp-h2400dp")
class MainScreenTest {
    /**
     * Single thread, so an empty task submitted here completes only after every task queued before
     * it.
     */
    private val io = Executors.newSingleThreadExecutor()
    private var controller: ActivityController<MainActivity>? = null
    /**
     * One day in milliseconds, used to date entries yesterday or two days back.
     */
    private val day = 86_400_000L
    /**
     * Captured once per test instance, so every entry dated now shares the same date key used in
     * the queries.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        // Every io-scheduled Rx job now runs on the io executor, where settle() and db() can wait
        // for it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
        // Clears these stored keys so each test starts from the same preferences; tests that need
        // kilojoules set the unit themselves.
        listOf("unit", "prefs_count_click_plus_diary").forEach { PreferenceHelper.getInstance().remove(it) }
        CaloApplication.getInstance().unit = 0
        // The 2000-calorie goal is the base for remaining calories and report percentages; 70 and
        // 65 kg are what the goal tab shows.
        PreferenceHelper.getInstance().put("personal-data", UserProfile().apply {
            calorieGoal = 2000; currentWeight = 70f; targetWeight = 65f
        })
    }

    @After
    fun tearDown() {
        // The activity is torn down and its queued work drained before the database closes, so no
        // late query hits a closed database.
        controller?.pause()?.stop()?.destroy()
        settle()
        // Drops sticky events such as the FoodList posted by the plus test, so they cannot reach a
        // later test's activity.
        EventBus.getDefault().removeAllStickyEvents()
        AppDatabase.getInstance().close()
        // Nulls the private static instance field by reflection, so the next getInstance() opens a
        // fresh database.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        RxJavaPlugins.reset()
        io.shutdown()
    }

    /** Runs queued io work and main-looper tasks until both are drained. */
    private fun settle() = repeat(6) { io.submit {}.get(); shadowOf(getMainLooper()).idle() }

    /**
     * Sets up the activity, then drains the initial loads so the diary is filled before the test
     * reads it.
     */
    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return controller!!.get()
    }

    /**
     * Runs database code on the io executor and blocks for its result, in order with the app's own
     * io work.
     */
    private fun <T> db(block: AppDatabase.() -> T): T = io.submit<T> { AppDatabase.getInstance().block() }.get()

    /**
     * A diary entry with a fresh uuid, dated by millis. The quick flag is stored in synced.
     */
    private fun food(title: String, kcal: Int, meal: Int, at: Long = now, quick: Boolean = false) = FoodEntry().apply {
        this.title = title; calories = kcal; mealId = meal; synced = quick; generateUuid(); setDateFromMillis(at)
    }

    /**
     * A weight entry for the given time. finish() is called after the fields are set.
     */
    private fun weight(kg: Float, at: Long) = WeightEntry().apply { weight = kg; date = at; finish() }

    /**
     * Collects the text of every TextView under a view, depth first, so rows can be matched by any
     * label they contain.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The currently attached child views of a RecyclerView, in layout order.
     */
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * The first row that has the given text anywhere inside it; it throws if none does.
     */
    private fun Activity.row(id: Int, text: String) = rows(id).first { text in texts(it) }

    /**
     * The diary row whose session title matches exactly.
     */
    private fun Activity.session(name: String) = rows(R.id.rvDiary).first { it.findViewById<TextView>(R.id.tvSessionName)?.text == name }

    /**
     * The diary's summary row, found as the only kind of row that has tvConsumed.
     */
    private fun Activity.summary() = rows(R.id.rvDiary).first { it.findViewById<View>(R.id.tvConsumed) != null }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Every click is followed by settle(), so its database work and the resulting redraw are
     * finished before the next assertion.
     */
    private fun click(v: View) { v.performClick(); settle() }

    /**
     * Robolectric's most recently shown dialog, so after each click this is the dialog that click
     * opened.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun MainActivity.tab(index: Int) = click(findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.view)

    /**
     * Each call takes the next queued started intent, so consecutive calls see consecutive
     * launches.
     */
    private fun MainActivity.started(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun diaryShowsTheDaysFiveSessionsAndTheSummary() {
        // "Old" is dated yesterday and is left out: 95 + 200 = 295 consumed, and 2000 − 295 = 1705
        // remaining.
        db { userFoodDao().insert(food("Apple", 95, 1), food("Rice", 200, 2), food("Old", 50, 2, now - day)) }
        val main = start()

        val names = main.rows(R.id.rvDiary).mapNotNull { it.findViewById<TextView>(R.id.tvSessionName)?.text?.toString() }
        // Four meal sessions and a water session, in this order, whether or not they hold food.
        assertEquals(listOf("Breakfast", "Lunch", "Dinner", "Snack / Other", "Water"), names)
        assertEquals("1 items", main.session("Lunch").text(R.id.tvCountFood))
        assertEquals("200", main.session("Lunch").text(R.id.tvSumCalo))
        assertEquals("295", main.summary().text(R.id.tvConsumed))
        assertEquals("1705", main.summary().text(R.id.tvRemaining))
    }

    @Test
    fun plusOpensAddFoodForThatMealAndThePicksComeBackOnOk() {
        val main = start()
        click(main.session("Dinner").findViewById(R.id.ivAdd))

        val request = main.started()
        assertEquals(AddFoodActivity::class.java.name, request.component?.className)
        // Dinner's plus passes session id 3, the same meal id the Soup entry uses below.
        assertEquals(3, request.getIntExtra("session-id", 0))

        // The picked foods reach the main screen as a sticky FoodList, posted here before the
        // result arrives.
        EventBus.getDefault().postSticky(FoodList(listOf(food("Soup", 120, 3))))
        // A cancelled result leaves the sticky list unused, so consumed stays "0".
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals("0", main.summary().text(R.id.tvConsumed))

        click(main.session("Dinner").findViewById(R.id.ivAdd))
        // The second, OK result uses the sticky list still pending from before, adds Soup to
        // Dinner and stores it.
        shadowOf(main).receiveResult(main.started(), Activity.RESULT_OK, null)
        settle()
        assertEquals("1 items", main.session("Dinner").text(R.id.tvCountFood))
        assertEquals("120", main.summary().text(R.id.tvConsumed))
        assertEquals(listOf("Soup"), db { userFoodDao().getByDate(app.options.OptionLabels.formatDateKey(now)).map { it.title } })
    }

    @Test
    fun waterSessionOpensTheWaterScreen() {
        val main = start()
        // The water session's plus starts WaterActivity instead of the food picker.
        click(main.session("Water").findViewById(R.id.ivAdd))
        assertEquals(WaterActivity::class.java.name, main.started().component?.className)
    }

    @Test
    fun sessionExpandsAndCollapses() {
        // The session starts expanded because it holds a food.
        db { userFoodDao().insert(food("Apple", 95, 1)) }
        val main = start()
        val foods = main.session("Breakfast").findViewById<RecyclerView>(R.id.rvFood)
        assertEquals(View.VISIBLE, foods.visibility)

        // Tapping the count row toggles the food list between gone and visible.
        click(main.session("Breakfast").findViewById(R.id.llCountFood))
        assertEquals(View.GONE, foods.visibility)
        click(main.session("Breakfast").findViewById(R.id.llCountFood))
        assertEquals(View.VISIBLE, foods.visibility)
    }

    @Test
    fun entriesAreEditedThroughTheirDialogAndDeleted() {
        // Meal 4 with the quick flag puts "Quick" under "Snack / Other", where its edit dialog has
        // name and calories fields.
        db { userFoodDao().insert(food("Apple", 95, 1), food("Quick", 300, 4, quick = true)) }
        val main = start()

        // A count of 2 doubles Apple's 95 to 190.
        click(main.session("Breakfast").findViewById<RecyclerView>(R.id.rvFood).getChildAt(0).findViewById(R.id.llEdit))
        dialog().findViewById<EditText>(R.id.edtCount).setText("2")
        click(dialog().findViewById(R.id.tvSave))
        assertEquals("190", main.session("Breakfast").text(R.id.tvSumCalo))

        click(main.session("Snack / Other").findViewById<RecyclerView>(R.id.rvFood).getChildAt(0).findViewById(R.id.llEdit))
        dialog().findViewById<EditText>(R.id.edtName).setText("Soup")
        dialog().findViewById<EditText>(R.id.edtCalories).setText("150")
        click(dialog().findViewById(R.id.tvSave))
        // 190 for Apple plus the edited 150 gives 340, and both totals are also checked in
        // storage.
        assertEquals("340", main.summary().text(R.id.tvConsumed))
        val stored = db { userFoodDao().getByDate(app.options.OptionLabels.formatDateKey(now)).associate { it.title to it.totalCalories } }
        assertEquals(mapOf("Apple" to 190, "Soup" to 150), stored)

        click(main.session("Breakfast").findViewById<RecyclerView>(R.id.rvFood).getChildAt(0).findViewById(R.id.llDelete))
        // Deleting Breakfast's only food hides its count row; consumed drops to Soup's 150.
        assertEquals(View.GONE, main.session("Breakfast").findViewById<View>(R.id.llCountFood).visibility)
        assertEquals("150", main.summary().text(R.id.tvConsumed))
        assertEquals(listOf("Soup"), db { userFoodDao().getByDate(app.options.OptionLabels.formatDateKey(now)).map { it.title } })
    }

    @Test
    fun invalidInputKeepsTheDialogsOpenAndStoresNothing() {
        db { userFoodDao().insert(food("Apple", 95, 1), food("Quick", 300, 4, quick = true)) }
        val main = start()
        click(main.session("Breakfast").findViewById<RecyclerView>(R.id.rvFood).getChildAt(0).findViewById(R.id.llEdit))
        // A count of 0 is refused: the dialog stays open with the field marked.
        dialog().findViewById<EditText>(R.id.edtCount).setText("0")
        click(dialog().findViewById(R.id.tvSave))
        assertTrue(dialog().isShowing && dialog().findViewById<View>(R.id.edtCount).isActivated)
        // "." is not a number, so the save is refused again.
        dialog().findViewById<EditText>(R.id.edtCount).setText(".")
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600))   // the summary waits for a pause
        click(dialog().findViewById(R.id.tvSave))
        assertTrue(dialog().isShowing)
        dialog().dismiss()
        settle()

        click(main.session("Snack / Other").findViewById<RecyclerView>(R.id.rvFood).getChildAt(0).findViewById(R.id.llEdit))
        // A blank name is refused just like an empty one.
        dialog().findViewById<EditText>(R.id.edtName).setText(" ")
        click(dialog().findViewById(R.id.tvSave))
        assertTrue(dialog().isShowing && dialog().findViewById<View>(R.id.edtName).isActivated)
        dialog().dismiss()
        settle()

        main.tab(0)
        click(main.findViewById(R.id.tvLastWeight))
        // On the goal tab, a weight of 0 is refused, and no weight row is written.
        dialog().findViewById<EditText>(R.id.edtWeight).setText("0")
        click(dialog().findViewById(R.id.tvSave))
        assertTrue(dialog().isShowing)
        // After all the refused saves, both entries keep their original calories.
        val stored = db { userFoodDao().getByDate(app.options.OptionLabels.formatDateKey(now)).associate { it.title to it.totalCalories } }
        assertEquals(mapOf("Apple" to 95, "Quick" to 300), stored)
        assertEquals(0, db { dailyWeightDao().getAll().size })
    }

    @Test
    fun aQuickAddEntryKeepsItsCaloriesWhenEditedInKilojoules() {
        // The kilojoule unit is set both in preferences and on the application before the screen
        // starts.
        PreferenceHelper.getInstance().put("unit", 1)
        CaloApplication.getInstance().unit = 1
        db { userFoodDao().insert(food("Quick", 300, 4, quick = true)) }
        val main = start()
        click(main.session("Snack / Other").findViewById<RecyclerView>(R.id.rvFood).getChildAt(0).findViewById(R.id.llEdit))
        // 300 cal × 4.184 = 1255.2, shown as 1255.
        assertEquals("1255", dialog().findViewById<EditText>(R.id.edtCalories).text.toString())
        click(dialog().findViewById(R.id.tvSave))
        // Converting 1255 back gives about 299.95, yet the stored calories must still be 300 after
        // saving unchanged.
        assertEquals(listOf(300), db { userFoodDao().getByDate(app.options.OptionLabels.formatDateKey(now)).map { it.calories } })
    }

    @Test
    fun anotherDayIsPickedThroughTheDatePicker() {
        val yesterday = now - day
        // Pasta is dated yesterday, so today's view starts at "0".
        db { userFoodDao().insert(food("Pasta", 400, 3, yesterday)) }
        val main = start()
        assertEquals("0", main.summary().text(R.id.tvConsumed))

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(main.findViewById(R.id.tvDate))
        @Suppress("UNCHECKED_CAST")
        val picker = main.supportFragmentManager.findFragmentByTag("datePicker") as MaterialDatePicker<Long>
        // The selection is set by reflection through the picker's private dateSelector, then
        // confirmed with the picker's own button.
        val selector = MaterialDatePicker::class.java.getDeclaredField("dateSelector").apply { isAccessible = true }.get(picker)
        selector.javaClass.getMethod("select", Long::class.java).invoke(selector, yesterday)
        click(picker.requireView().findViewById(com.google.android.material.R.id.confirm_button))

        assertEquals("1 items", main.session("Dinner").text(R.id.tvCountFood))
        assertEquals("400", main.summary().text(R.id.tvConsumed))
        // After the pick, the date label no longer reads "Today".
        assertFalse(main.text(R.id.tvDate) == "Today")
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun goalShowsTheProfileAndWeightsNewestFirst() {
        // 71 kg two days ago and 69.5 kg yesterday; the newest is yesterday's.
        db { dailyWeightDao().insert(weight(71f, now - 2 * day), weight(69.5f, now - day)) }
        val main = start()
        main.tab(0)

        assertEquals("Goal", main.text(R.id.tvTitle))
        assertEquals("70 kg", main.text(R.id.tvCurrentWeight))
        assertEquals("65 kg", main.text(R.id.tvTargetWeight))
        // The last-weight field shows the newest entry, and the list is ordered newest first.
        assertEquals("69.5 kg", main.text(R.id.tvLastWeight))
        assertEquals(listOf("69.5 kg", "71 kg"), main.rows(R.id.rvWeight).map { it.text(R.id.tvWeight) })
    }

    @Test
    fun weightsAreAddedEditedAndDeleted() {
        db { dailyWeightDao().insert(weight(71f, now - day)) }
        val main = start()
        main.tab(0)

        click(main.findViewById(R.id.tvLastWeight))
        // The add dialog opens prefilled with the latest weight.
        assertEquals("71", dialog().findViewById<EditText>(R.id.edtWeight).text.toString())
        dialog().findViewById<EditText>(R.id.edtWeight).setText("70.5")
        click(dialog().findViewById(R.id.tvSave))
        // The new 70.5 entry is newer than yesterday's 71, so it is listed first.
        assertEquals(listOf("70.5 kg", "71 kg"), main.rows(R.id.rvWeight).map { it.text(R.id.tvWeight) })
        click(main.row(R.id.rvWeight, "70.5 kg").findViewById(R.id.layoutEdit))
        click(dialog().findViewById(R.id.iv_decrement))
        // One decrement step takes 70.5 to 69.5, that is 1 kg per tap; the dialog is then
        // dismissed without saving.
        assertEquals("69.5", dialog().findViewById<EditText>(R.id.edtWeight).text.toString())
        dialog().dismiss()
        settle()

        click(main.row(R.id.rvWeight, "71 kg").findViewById(R.id.layoutEdit))
        dialog().findViewById<EditText>(R.id.edtWeight).setText("72")
        click(dialog().findViewById(R.id.tvSave))
        // Editing the 71 entry to 72 replaces it in place rather than adding a row.
        assertEquals(listOf("70.5 kg", "72 kg"), main.rows(R.id.rvWeight).map { it.text(R.id.tvWeight) })

        click(main.row(R.id.rvWeight, "70.5 kg").findViewById(R.id.layoutDelete))
        // Deleting removes the row from storage as well as from the list.
        assertEquals(listOf(72f), db { dailyWeightDao().getAll().map { it.weight } })
        assertEquals(listOf("72 kg"), main.rows(R.id.rvWeight).map { it.text(R.id.tvWeight) })
    }

    @Test
    fun myGoalRowOpensMyGoalAndAGoalEventUpdatesTheWeights() {
        val main = start()
        main.tab(0)
        click(main.findViewById(R.id.clMyGoal))
        // The goal row opens MyGoalActivity.
        assertEquals(MyGoalActivity::class.java.name, main.started().component?.className)

        // A plain, non-sticky GoalHolder post updates the goal tab's current and target weights.
        EventBus.getDefault().post(GoalHolder(UserProfile().apply { currentWeight = 72f; targetWeight = 60.5f }))
        settle()
        assertEquals("72 kg", main.text(R.id.tvCurrentWeight))
        assertEquals("60.5 kg", main.text(R.id.tvTargetWeight))
    }

    @Test
    fun reportFiltersDaysAndWeeks() {
        val cal = Calendar.getInstance()
        // A second day in the current week that is never today: the week start, or tomorrow when
        // today is Monday.
        val otherDay = if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) now + day else app.options.DateTimeUtils.getStartOfWeek()
        // The multiplier on Oats is checked later as the "x1.05" label.
        db { userFoodDao().insert(food("Apple", 100, 1), food("Rice", 400, 2), food("Toast", 300, 1, now - day), food("Oats", 150, 1, otherDay).apply { multiplier = 1.05f }) }
        val main = start()
        main.tab(2)
        val pie = main.findViewById<View>(R.id.t0)
        val week = main.findViewById<View>(R.id.b)

        assertEquals("Report", main.text(R.id.tvTitle))
        // Today holds Apple 100 and Rice 400: 500 cal, which is 25% of the 2000 goal.
        assertEquals("500 cal", main.text(R.id.k1))
        assertEquals("25% of goal", main.text(R.id.B1))
        assertEquals("Goal: 2000cal", main.text(R.id.n1))
        assertTrue(pie.visibility == View.VISIBLE && week.visibility == View.GONE)
        // Lunch's 400 cal is shown as 20%, that is, of the 2000 goal rather than of the 500 eaten.
        assertTrue(main.rows(R.id.H0).map { texts(it) }.any { "Lunch" in it && "(20%)" in it && "400 cal" in it })
        assertTrue(listOf("Apple", "Rice").all { f -> main.rows(R.id.J0).any { f in texts(it) } })

        click(main.findViewById(R.id.l2))
        // Only yesterday's Toast totals 300, so l2 is expected to select the previous day.
        assertEquals("300 cal", main.text(R.id.k1))

        // R1 switches from the pie view to the week view.
        click(main.findViewById(R.id.R1))
        assertTrue(pie.visibility == View.GONE && week.visibility == View.VISIBLE)
        // Bars are found by tags 1 to 7, matching Calendar's DAY_OF_WEEK values.
        val bars = (1..7).associateWith { d -> (week as ViewGroup).findViewWithTag<BarChart>(d) }
        click(bars.getValue(cal.get(Calendar.DAY_OF_WEEK)))
        assertTrue(main.rows(R.id.J0).any { "Rice" in texts(it) })
        click(bars.getValue(Calendar.getInstance().apply { timeInMillis = otherDay }.get(Calendar.DAY_OF_WEEK)))
        // Tapping another day's bar replaces the food list with that day's entries.
        assertTrue(main.rows(R.id.J0).any { "Oats" in texts(it) } && main.rows(R.id.J0).none { "Rice" in texts(it) })
        assertTrue(main.rows(R.id.J0).any { "x1.05" in texts(it) })
    }

    @Test
    fun aWeekWithNoFoodShowsBarsThatCanBeTapped() {
        val main = start()
        main.tab(2)
        click(main.findViewById(R.id.R1))
        // Tag 2 is Calendar.MONDAY. In a week with no food, tapping it must still work and show "0
        // cal".
        click(main.findViewById<ViewGroup>(R.id.b).findViewWithTag<BarChart>(2))
        assertEquals("0 cal", main.text(R.id.k1))
    }

    @Test
    fun pagesLeaveAloneCallsBeforeTheirViewAndAdsAfterIt() {
        // The visibility hint is set on a fragment that has no view yet.
        ReportFragment().setUserVisibleHint(true)
        val manager = start().supportFragmentManager
        // Each page is added and removed at once. The test passes if nothing throws, since it
        // makes no assertions.
        listOf(GoalFragment(), ReportFragment()).forEach { page ->
            manager.beginTransaction().add(android.R.id.content, page).commitNow()
            manager.beginTransaction().remove(page).commitNow()
        }
        settle()                                  // the ads' failures arrive after the views are gone
    }

    @Test
    fun energyUnitIsStoredAndTheDiaryReloadsInIt() {
        db { userFoodDao().insert(food("Apple", 100, 1)) }
        val main = start()
        // Choosing kilojoules stores unit 1 in both places and reloads the diary.
        click(main.row(R.id.rvMenuOption, "Energy unit"))
        click(dialog().findViewById<RecyclerView>(R.id.rvValues).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
            .first { "Kilojoules (KJ)" in texts(it) })

        assertEquals(1, PreferenceHelper.getInstance().get("unit", Int::class.java))
        assertEquals(1, CaloApplication.getInstance().unit)
        // Apple's 100 cal becomes 418 kJ (418.4 truncated or rounded).
        assertEquals("418", main.summary().text(R.id.tvConsumed))
        assertTrue(main.summary().text(R.id.tvConsumedUnit).startsWith("Kilojoules"))
    }

    @Test
    fun languageIsSavedAndTheScreenRecreated() {
        // The current locale is kept so the finally block can restore it for later tests.
        val before = LocaleHelper.getLocale(CaloApplication.getInstance())
        val main = start()
        click(main.row(R.id.rvMenuOption, "Language"))
        click(dialog().findViewById<RecyclerView>(R.id.z0).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
            .first { "Hindi" in texts(it) })
        // g1 confirms the chosen language.
        click(dialog().findViewById(R.id.g1))
        try {
            Thread.sleep(400) // the dialog confirms after 300 ms
            settle()
            assertEquals("hi", LocaleHelper.getLocale(CaloApplication.getInstance()).language)
            Thread.sleep(400) // and the activity recreates 300 ms later
            settle()
            // After the recreate, the controller is expected to hold a new activity instance.
            assertTrue(controller!!.get() !== main)
        } finally {
            LocaleHelper.setLocale(CaloApplication.getInstance(), before)
        }
    }

    @Test
    fun drawerSharesRatesMailsAndOpensPrivacy() {
        val main = start()
        // Taps a menu row and returns the intent that row started.
        fun chosen(item: String): Intent {
            click(main.row(R.id.rvMenuOption, item))
            return main.started()
        }
        val rate = chosen("Rate us")
        assertEquals(Intent.ACTION_CHOOSER, rate.action)
        // Rate opens a chooser wrapping an intent for the store app package.
        assertEquals("com.android.vending", rate.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.`package`)

        val share = chosen("Share with friends").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text carries the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.caloriescounter.tracker.healthy"))

        val mail = chosen("Feedback").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Feedback restricts the chooser to mail apps through a mailto: selector.
        assertEquals("mailto:", mail.selector!!.data.toString())
        assertEquals("Feedback for Calories Counter", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        assertEquals(PrivacyActivity::class.java.name, chosen("Privacy policy").component?.className)
        // Without the billing shadow, the menu has no "Manage subscription" row.
        assertTrue(main.rows(R.id.rvMenuOption).none { "Manage subscription" in texts(it) })
    }

    /**
     * Robolectric shadow that makes isPurchased() report true.
     */
    @Implements(BillingManager::class)
    class PaidBilling {
        @Implementation
        fun isPurchased() = true
    }

    @Test
    @Config(shadows = [PaidBilling::class], instrumentedPackages = ["billing"])
    fun subscribersCanManageTheirSubscription() {
        val main = start()
        click(main.row(R.id.rvMenuOption, "Manage subscription"))
        val store = main.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The row opens the store's subscriptions page.
        assertEquals("https://play.google.com/store/account/subscriptions", store.data.toString())
    }
}
