/*
 * Drives the new-food screen end to end under Robolectric and checks what it posts and what it
 * stores. The test registers itself on the default EventBus to collect NamedItem names and clears
 * the database. It then saves once with no name, to see the save refused. Next it fills the
 * fields, picks the second option in AddServingDialog, checks the launch of AddServingActivity and
 * hands back a serving result itself. A final save must finish the screen, post exactly one
 * composed name and leave one matching food row.
 */
package com.velritra.calories.function.food

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import app.model.NamedItem
import app.ui.AddServingDialog
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
import com.velritra.calories.function.ScreenTesting.db
import com.velritra.calories.function.ScreenTesting.waitFor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class)
class AddNewFoodActivityTest {
    /**
     * Names from NamedItem events. It only fills while the test is registered, which happens at
     * the start of the test and is undone in close().
     */
    private val added = mutableListOf<String>()

    @Subscribe
    fun onFoodAdded(event: NamedItem) {
        added += event.name
    }

    @After
    fun close() = EventBus.getDefault().unregister(this)

    @Test
    fun theFoodIsStoredWithTheServingFromAddServing() {
        EventBus.getDefault().register(this)
        // Starts from empty tables, so searchByName("Pho") can only find the row this test saves.
        db { clearAllTables() }
        val controller = Robolectric.buildActivity(AddNewFoodActivity::class.java).setup()
        val activity = controller.get()

        // Saving with an empty name is refused: the name field is marked activated and the screen
        // stays open.
        activity.findViewById<TextView>(R.id.tvSave).performClick()
        assertTrue(activity.findViewById<EditText>(R.id.edtFoodName).isActivated)
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.edtFoodName).setText("Pho")
        activity.findViewById<EditText>(R.id.edtDescription).setText("beef")
        activity.findViewById<EditText>(R.id.edtServingSize).setText("large")
        activity.findViewById<TextView>(R.id.tvServing).performClick()
        // The dialog fragment is waited for rather than read at once after the click.
        waitFor("serving type dialog") { activity.supportFragmentManager.fragments.any { it is AddServingDialog } }
        activity.supportFragmentManager.fragments.filterIsInstance<AddServingDialog>().single()
            .requireView().findViewById<android.view.View>(R.id.llSecondOption).performClick()

        // The second dialog option asks AddServingActivity for type 2. Its reply is then injected
        // through receiveResult instead of running that screen.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AddServingActivity::class.java.name, started.component?.className)
        assertEquals(2, started.getIntExtra("type-serving", 0))
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
            Intent().putExtra("serving", "Bowl (500 ml, 420 cal)").putExtra("calo", 420))
        assertEquals("Bowl (500 ml, 420 cal)", activity.findViewById<TextView>(R.id.tvServing).text.toString())

        activity.findViewById<TextView>(R.id.tvSave).performClick()
        assertTrue(activity.isFinishing)
        // The posted name is built as name, description in parentheses, then size: "Pho", "beef"
        // and "large" give "Pho (beef) large".
        assertEquals(listOf("Pho (beef) large"), added)
        waitFor("stored food") { db { foodDao().searchByName("Pho") }.isNotEmpty() }
        val food = db { foodDao().searchByName("Pho") }.single()
        // The stored row keeps the serving text as quantity and the "calo" extra as calories.
        assertEquals(listOf("Pho (beef) large", "Bowl (500 ml, 420 cal)", 420), listOf(food.name, food.quantity, food.calories))
    }
}
