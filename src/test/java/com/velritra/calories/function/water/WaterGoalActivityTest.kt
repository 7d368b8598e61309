/*
 * Opens the goal editor with a goal passed in its extras. The test then checks that the screen
 * shows that goal and that the plus and minus views step the glass count by one. It also checks
 * that a zero volume blocks saving and that a valid save returns the edited goal as an OK result.
 */
package com.velritra.calories.function.water

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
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
class WaterGoalActivityTest {
    @Test
    fun theGoalIsEditedAndReturned() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WaterGoalActivity::class.java)
            .putExtra("max-glass", 8).putExtra("volume", 300).putExtra("unit", 2)
        val activity = Robolectric.buildActivity(WaterGoalActivity::class.java, intent).setup().get()
        val glasses = activity.findViewById<EditText>(R.id.edtCountGlass)
        val volume = activity.findViewById<EditText>(R.id.edtVolume)
        assertEquals(listOf("8", "300", "oz"),
            listOf(glasses.text.toString(), volume.text.toString(), activity.findViewById<TextView>(R.id.tvUnit).text.toString()))

        // Starting from 8, one plus gives 9 and two minuses give 7.
        activity.findViewById<View>(R.id.ivPlus).performClick()
        assertEquals("9", glasses.text.toString())
        repeat(2) { activity.findViewById<View>(R.id.ivMinus).performClick() }
        assertEquals("7", glasses.text.toString())

        // A zero volume makes save mark the field as activated and leaves the activity open.
        volume.setText("0")
        activity.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(volume.isActivated)
        assertFalse(activity.isFinishing)

        // With 250 the save goes through and returns 7 glasses and 250 in the result extras.
        volume.setText("250")
        activity.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(listOf(7, 250), listOf(result.getIntExtra("max-glass", 0), result.getIntExtra("volume", 0)))
    }
}
