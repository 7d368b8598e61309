/*
 * Edits a stored profile on the goal screen. It checks that each change recalculates the shown
 * calorie target, and that save both writes and posts the result. Expected targets are never fixed
 * numbers: each comes from a UserProfile built by profile() with the same inputs, so the screen is
 * compared with the model's own calculation. The test subscribes on the default EventBus for
 * GoalHolder events before starting the activity and unregisters after each test.
 */
package com.velritra.calories.function.goal

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ChooseItemDialog
import app.model.GoalHolder
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
import com.velritra.calories.function.ScreenTesting.row
import com.velritra.calories.function.ScreenTesting.waitFor
import formatting.CalorieFormatter
import model.UserProfile
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import prefs.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class)
class MyGoalActivityTest {
    /**
     * Profiles carried by GoalHolder events while the test is registered; the save must add
     * exactly one.
     */
    private val posted = mutableListOf<UserProfile>()

    @Subscribe
    fun onGoal(event: GoalHolder) {
        posted += event.goal
    }

    @After
    fun close() = EventBus.getDefault().unregister(this)

    /**
     * Fixed age, height, start weight and activity level, with only gender, goal type and weight
     * goal varying. normalize() runs last, before calorieGoal is read.
     */
    private fun profile(gender: Int, goal: Int, weightGoal: Int) = UserProfile().apply {
        age = 30; this.gender = gender; height = 180; startWeight = 80f; this.weightGoal = weightGoal
        goalType = goal; activityLevel = 2; normalize()
    }

    @Test
    fun theProfileIsEditedRecalculatedAndSaved() {
        EventBus.getDefault().register(this)
        // The profile is stored before the activity is built, because the screen fills its fields
        // during setup.
        PreferenceHelper.getInstance().put("personal-data", profile(gender = 0, goal = 1, weightGoal = 70))
        val activity = Robolectric.buildActivity(MyGoalActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

        // The float start weight 80f is expected as "80", with no decimal part.
        assertEquals(listOf("30", "180", "80", "70"),
            listOf(text(R.id.edtAge), text(R.id.edtHeight), text(R.id.edtStartWeight), text(R.id.edtWeightGoal)))
        assertTrue(activity.findViewById<View>(R.id.tvMale).isSelected)
        // Gender 0 selects the male option, and the target equals the formatted calorieGoal of the
        // same profile.
        assertEquals(CalorieFormatter.formatCalories(profile(0, 1, 70).calorieGoal), text(R.id.tvCalories))

        activity.findViewById<View>(R.id.tvFemale).performClick()
        val female = CalorieFormatter.formatCalories(profile(1, 1, 70).calorieGoal)
        // Switching to female must change the shown target to the gender-1 calculation; the test
        // waits for the text rather than reading it at once.
        waitFor("target for a woman") { text(R.id.tvCalories) == female }

        activity.findViewById<View>(R.id.tvGoal).performClick()
        waitFor("goal dialog") { activity.supportFragmentManager.fragments.any { it is ChooseItemDialog } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ChooseItemDialog>().single()
        // Row index 2 of the goal list sets goal type 3, shown as weight_maintain, as the saved
        // values below confirm.
        dialog.requireView().findViewById<RecyclerView>(R.id.recycler_goals).row(2).performClick()
        dialog.requireView().findViewById<View>(R.id.tvSave).performClick()
        assertEquals(activity.getString(R.string.weight_maintain), text(R.id.tvGoal))
        // Choosing maintain resets the weight goal to "0" and shows overlayGoal over that field.
        assertEquals("0", text(R.id.edtWeightGoal))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.overlayGoal).visibility)
        // The expected target now uses gender 1, goal 3 and weight goal 0, so both edits are in
        // effect.
        val maintain = CalorieFormatter.formatCalories(profile(1, 3, 0).calorieGoal)
        waitFor("target to maintain") { text(R.id.tvCalories) == maintain }

        // An empty age blocks the save and marks the age field activated, so nothing is written or
        // posted yet.
        activity.findViewById<EditText>(R.id.edtAge).setText("")
        activity.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(activity.findViewById<EditText>(R.id.edtAge).isActivated)
        activity.findViewById<EditText>(R.id.edtAge).setText("30")
        activity.findViewById<View>(R.id.tvSave).performClick()

        // The saved profile is read back from the same "personal-data" key the test seeded.
        val saved = PreferenceHelper.getInstance().get("personal-data", UserProfile::class.java)
        assertEquals(listOf(1, 3, 0), listOf(saved.gender, saved.goalType, saved.weightGoal))
        assertEquals(profile(1, 3, 0).calorieGoal, saved.calorieGoal)
        // Exactly one GoalHolder was posted, even though save was tapped twice, and it carries the
        // stored target.
        assertEquals(saved.calorieGoal, posted.single().calorieGoal)
        assertTrue(activity.isFinishing)
    }
}
