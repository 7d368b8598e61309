/*
 * Exercises the serving editor through its two launch types, chosen by the "type-serving" extra.
 * Type 2 shows the serving name row and refuses an empty save. It switches energy to kilojoules
 * through a popup and returns a named serving whose "calo" extra is converted back to calories.
 * Type 1 hides the name row and returns a plain amount and energy. Each test reads the result code
 * and intent that Robolectric's shadow keeps after save.
 */
package com.velritra.calories.function.food

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
import com.velritra.calories.function.ScreenTesting.pickFromPopup
import com.velritra.calories.function.ScreenTesting.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class)
class AddServingActivityTest {
    /**
     * Builds and fully sets up the activity with the launch type as its only extra, so each test
     * sees the layout that type selects.
     */
    private fun open(type: Int): AddServingActivity = Robolectric.buildActivity(
        AddServingActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AddServingActivity::class.java).putExtra("type-serving", type)
    ).setup().get()

    private fun AddServingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aCustomServingInKilojoulesIsReturnedAsKcal() {
        val activity = open(type = 2)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llServing).visibility)

        // An empty save flags all three required fields and keeps the screen open.
        activity.findViewById<TextView>(R.id.tvSave).performClick()
        listOf(R.id.edtServingName, R.id.edtServingAmount, R.id.edtEnergy).forEach {
            assertTrue(activity.findViewById<EditText>(it).isActivated)
        }
        assertFalse(activity.isFinishing)

        activity.findViewById<TextView>(R.id.tvEnergyUnit).performClick()
        // Picks the second popup entry. Until a number is typed, the hint shows the kj_to_cal
        // text.
        pickFromPopup(1)
        assertEquals("KJ", activity.text(R.id.tvEnergyUnit))
        assertEquals(activity.getString(R.string.kj_to_cal), activity.text(R.id.tvEnergyConversion))
        activity.findViewById<EditText>(R.id.edtEnergy).setText("418")
        // 418 kJ ÷ 4.184 ≈ 99.9, so the hint is expected to read "= 100 cal".
        waitFor("conversion hint") { activity.text(R.id.tvEnergyConversion) == "= 100 cal" }

        // The second portion choice makes the amount read in ml, as the returned text "250 ml"
        // shows.
        activity.findViewById<TextView>(R.id.tvPortionSecond).performClick()
        activity.findViewById<EditText>(R.id.edtServingName).setText("Bowl")
        activity.findViewById<EditText>(R.id.edtServingAmount).setText("250")
        activity.findViewById<TextView>(R.id.tvSave).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("Bowl (250 ml, 418 KJ)", result.getStringExtra("serving"))
        // The serving text keeps the typed 418 KJ, while "calo" carries the converted 100
        // calories.
        assertEquals(100, result.getIntExtra("calo", 0))
    }

    @Test
    fun aStandardServingNeedsNoName() {
        val activity = open(type = 1)
        // Type 1 hides the name row, and the save below succeeds with no name entered.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llServing).visibility)
        activity.findViewById<EditText>(R.id.edtEnergy).setText("52.5")   // whole calories count, as on save
        // 52 × 4.184 ≈ 217.6, which rounds to 218, while 52.5 would give about 219.7. The expected
        // hint therefore shows the fraction being dropped.
        waitFor("conversion hint") { activity.text(R.id.tvEnergyConversion) == "= 218 KJ" }
        activity.findViewById<EditText>(R.id.edtServingAmount).setText("100")
        activity.findViewById<EditText>(R.id.edtEnergy).setText("52")
        activity.findViewById<TextView>(R.id.tvSave).performClick()

        // With no name, the result is just amount and energy, with no parentheses.
        assertEquals("100 g, 52 cal", shadowOf(activity).resultIntent.getStringExtra("serving"))
        assertEquals(52, shadowOf(activity).resultIntent.getIntExtra("calo", 0))
    }
}
