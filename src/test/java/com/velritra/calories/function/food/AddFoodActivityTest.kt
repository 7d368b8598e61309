/*
 * Opens AddFoodActivity on a fixed day and meal through intent extras and checks both ways of
 * adding food: the quick-add form and checking stored foods in a searchable list. Results leave as
 * a sticky EventBus FoodEntry or FoodList plus RESULT_OK, so tests read them with getStickyEvent.
 * Database work runs on ScreenTesting's own thread, and waitFor pumps the main looper until pages
 * and lists have loaded.
 */
package com.velritra.calories.function.food

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.data.Food
import app.data.FoodEntry
import app.dialog.ChooseValueDialog
import app.model.FoodList
import app.model.NamedItem
import app.quickadd.QuickAddFragment
import app.options.OptionLabels
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
import com.velritra.calories.function.ScreenTesting.db
import com.velritra.calories.function.ScreenTesting.row
import com.velritra.calories.function.ScreenTesting.tap
import com.velritra.calories.function.ScreenTesting.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class)
class AddFoodActivityTest {
    /**
     * Noon on a fixed day; set keeps the current seconds and milliseconds, which the date key
     * ignores.
     */
    private val day = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 12, 0) }.timeInMillis
    private lateinit var controller: ActivityController<AddFoodActivity>

    /**
     * session-id sets the starting meal: 2 shows as Lunch and 1 is later saved as mealId 1;
     * search-food true opens the pager on its food list.
     */
    private fun open(session: Int, searchFood: Boolean): AddFoodActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddFoodActivity::class.java)
            .putExtra("date", day).putExtra("session-id", session).putExtra("search-food", searchFood)
        controller = Robolectric.buildActivity(AddFoodActivity::class.java, intent).setup()
        // The first page fragment can arrive after setup returns, so the looper is pumped until
        // one exists.
        waitFor("first page") { controller.get().supportFragmentManager.fragments.isNotEmpty() }
        return controller.get()
    }

    @After
    fun close() {
        // Sticky events survive on the shared default EventBus, so they are cleared here or the
        // next test would read this one's result.
        controller.pause().stop().destroy()
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun quickAddSavesOneEntryForTheChosenMealAndDate() {
        val activity = open(session = 2, searchFood = false)
        // The header shows the intent's day as month abbreviation, day and year, and session 2 as
        // Lunch.
        assertEquals("Mar 05, 2024", activity.findViewById<TextView>(R.id.c1).text.toString())
        assertEquals("Lunch", activity.findViewById<TextView>(R.id.J1).text.toString())

        activity.findViewById<TextView>(R.id.J1).performClick()
        waitFor("meal dialog") { activity.supportFragmentManager.fragments.any { it is ChooseValueDialog } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ChooseValueDialog>().single()
        // Row 2 of the meal dialog is Dinner, saved below as mealId 3, one more than the row
        // index.
        dialog.requireView().findViewById<RecyclerView>(R.id.rvValues).row(2).performClick()
        assertEquals("Dinner", activity.findViewById<TextView>(R.id.J1).text.toString())

        activity.findViewById<EditText>(R.id.edtFoodName).setText("Soup")
        activity.findViewById<EditText>(R.id.edtCalories).setText("150")
        tap(activity.findViewById(R.id.e0))

        val saved = EventBus.getDefault().getStickyEvent(FoodEntry::class.java)
        // Quick add stores one FoodEntry marked synced, under the same date key formatDateKey
        // gives for the intent's day.
        assertEquals(listOf("Soup", 150, 3, true, OptionLabels.formatDateKey(day)),
            listOf(saved.title, saved.calories, saved.mealId, saved.synced, saved.dateText))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aMealDialogOpenWhileTheScreenIsRecreatedCloses() {
        val activity = open(session = 2, searchFood = false)
        activity.findViewById<TextView>(R.id.J1).performClick()
        waitFor("meal dialog") { activity.supportFragmentManager.fragments.any { it is ChooseValueDialog } }
        // Recreating with the dialog open must leave no ChooseValueDialog in the new activity.
        controller.recreate()
        waitFor("no meal dialog") { controller.get().supportFragmentManager.fragments.none { it is ChooseValueDialog } }
    }

    @Test
    fun anAdThatFailsAfterTheQuickAddPageIsGoneChangesNothing() {
        val manager = open(session = 2, searchFood = false).supportFragmentManager
        // Adding and removing the page at once leaves any work it started to reach it after it is
        // detached.
        val page = QuickAddFragment()
        manager.beginTransaction().add(android.R.id.content, page).commitNow()
        manager.beginTransaction().remove(page).commitNow()
        shadowOf(getMainLooper()).idle()      // the ad's failure arrives now, and must not throw
    }

    @Test
    fun checkedFoodsAreSavedForTheMeal() {
        // Empty tables first, so the list holds just the two foods inserted here.
        db {
            clearAllTables()
            foodDao().insert(Food().apply { name = "Apple"; quantity = "1 medium"; calories = 95 },
                Food().apply { name = "Banana"; quantity = "1 large"; calories = 120 })
        }
        val activity = open(session = 1, searchFood = true)
        waitFor("food page with both foods") {
            // With search-food true the pager settles on page 1 once both foods are listed.
            activity.findViewById<ViewPager2>(R.id.r2).currentItem == 1 &&
                activity.findViewById<RecyclerView>(R.id.rvFood)?.adapter?.itemCount == 2
        }
        val list = activity.findViewById<RecyclerView>(R.id.rvFood)

        // The lowercase query app still matches Apple, leaving one row.
        activity.findViewById<EditText>(R.id.edtSearchFood).setText("app")
        waitFor("search result") { list.adapter?.itemCount == 1 }
        // The info text is the quantity, a middle dot, then the calories and cal.
        assertEquals("1 medium · 95 cal", list.row(0).findViewById<TextView>(R.id.tvFoodInfo).text.toString())
        list.row(0).findViewById<CheckBox>(R.id.cbFood).performClick()

        // Clearing the query keeps Apple checked across filtering; Banana is checked and unchecked
        // again, so only Apple stays chosen.
        activity.findViewById<EditText>(R.id.edtSearchFood).setText("")
        waitFor("all foods") { list.adapter?.itemCount == 2 }
        assertTrue(list.row(0).findViewById<CheckBox>(R.id.cbFood).isChecked)
        list.row(1).findViewById<CheckBox>(R.id.cbFood).performClick()
        list.row(1).findViewById<CheckBox>(R.id.cbFood).performClick()

        // A food stored by AddNewFoodActivity shows up at once.
        db { foodDao().insert(Food().apply { name = "Avocado"; quantity = "1 fruit"; calories = 240 }) }
        EventBus.getDefault().post(NamedItem("Avocado"))
        waitFor("the added food") { list.adapter?.itemCount == 3 }
        activity.findViewById<TextView>(R.id.tvAddNewFood).performClick()
        assertEquals(AddNewFoodActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        tap(activity.findViewById(R.id.e0))
        // Only Apple is saved: its label is the quantity, multiplier 1, mealId 1 from session 1,
        // and synced false, unlike quick add.
        val entry = EventBus.getDefault().getStickyEvent(FoodList::class.java).foods.single()
        assertEquals(listOf("Apple", 95, "1 medium", 1f, 1, false, OptionLabels.formatDateKey(day)),
            listOf(entry.title, entry.calories, entry.label, entry.multiplier, entry.mealId, entry.synced, entry.dateText))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
