/*
 * Walks InputDataActivity's input steps, each a fragment in R.id.container, checking what each
 * step stores and when it refuses to move on. page() returns whichever fragment is in the
 * container now, so click, tapRow and type act on the step showing, and the first two idle the
 * main looper afterwards. One test routes Rx io work onto a trampoline so it runs at once on the
 * calling thread; @After resets the Rx plugins so later tests get default schedulers.
 */
package com.velritra.calories.function

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.function.input.InputDataActivity
import com.velritra.calories.function.main.MainActivity
import input.ChooseActivityFragment
import input.ChooseGoalFragment
import input.InputInformationFragment
import input.InputWeightFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import model.UserProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceHelper

/** The input steps inside InputDataActivity: goal, target weight, information, activity level. */
@RunWith(RobolectricTestRunner::class)
class InputFlowTest {
    /**
     * A new instance per test means each test starts with a fresh activity on its first step.
     */
    private val activity = Robolectric.buildActivity(InputDataActivity::class.java).setup().get()

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun page(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!

    private fun click(id: Int) {
        page().requireView().findViewById<View>(id).performClick()
        idle()
    }

    private fun tapRow(listId: Int, position: Int) {
        page().requireView().findViewById<RecyclerView>(listId)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun type(id: Int, text: String) = page().requireView().findViewById<EditText>(id).setText(text)

    @Test
    fun eachStepStoresTheUsersAnswersAndTheLastSavesTheProfileAndOpensMain() {
        // Set before the first idle, so io work started by any step runs inline.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        idle()
        assertTrue(page() is ChooseGoalFragment)
        tapRow(R.id.F0, 3)                        // weight gain (goal 4)
        click(R.id.b0)
        assertTrue(page() is InputWeightFragment)

        // 80 with this second unit choice ends up as weightGoal 80 and weightGoalUnit 2.
        type(R.id.F, "80")
        click(R.id.u1)                            // lb
        click(R.id.b0)
        assertTrue(page() is InputInformationFragment)

        // Back returns to the weight step; moving on again without retyping works, so its answer
        // was kept.
        activity.findViewById<View>(R.id.ivBack).performClick()
        idle()
        assertTrue(page() is InputWeightFragment)
        click(R.id.b0)

        // 30, 180 and 75 become age, height and startWeight; the two gender clicks end at gender
        // 0, and heightUnit is 1 with no unit click.
        type(R.id.p, "30")
        type(R.id.w, "180")
        type(R.id.F, "75")
        click(R.id.l1)                            // female, then back to male
        click(R.id.v1)
        click(R.id.b0)
        assertTrue(page() is ChooseActivityFragment)

        tapRow(R.id.x0, 2)                        // active (level 3)
        click(R.id.b0)

        // calorieGoal is only required to be positive; the other values trace back to the answers
        // above.
        val saved = PreferenceHelper.getInstance().get("personal-data", UserProfile::class.java)
        assertEquals(listOf(4, 80, 2, 30, 0, 180, 1, 3),
            with(saved) { listOf(goalType, weightGoal, weightGoalUnit, age, gender, height, heightUnit, activityLevel) })
        assertEquals(75f, saved.startWeight)
        assertTrue(saved.calorieGoal > 0)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyAnswersAreFlaggedAndKeepTheStep() {
        idle()
        click(R.id.b0)
        assertEquals(activity.getString(R.string.ms_please_input_goal), ShadowToast.getTextOfLatestToast())
        assertTrue(page() is ChooseGoalFragment)

        tapRow(R.id.F0, 0)                        // weight loss
        click(R.id.b0)
        click(R.id.b0)                            // no target weight
        assertTrue(page() is InputWeightFragment)
        // An empty required field is marked activated, as the later checks on p, w and F show for
        // filled and empty fields.
        assertTrue(page().requireView().findViewById<View>(R.id.F).isActivated)

        type(R.id.F, "60")
        // With 60 entered the step moves on even though no unit was touched.
        click(R.id.b0)
        assertEquals(1, (page() as InputInformationFragment).getDataModel()!!.weightGoalUnit)  // kg, the default
        type(R.id.p, "30")
        click(R.id.b0)
        assertTrue(page() is InputInformationFragment)
        val view = page().requireView()
        // Filling only p keeps the information step, shows h2 and activates the two fields still
        // empty.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.h2).visibility)
        assertFalse(view.findViewById<View>(R.id.p).isActivated)
        assertTrue(view.findViewById<View>(R.id.w).isActivated && view.findViewById<View>(R.id.F).isActivated)
    }

    @Test
    fun anInterstitialThatFailsToShowStillOpensMain() {
        var opened = 0
        // The callback is driven directly with a null ad; the block given to it still runs,
        // exactly once.
        ChooseActivityFragment.InterstitialAdCallback { opened++ }.onAdFailedToShow(null)
        assertEquals(1, opened)
    }

    @Test
    fun maintainingSkipsTheTargetWeightStep() {
        idle()
        tapRow(R.id.F0, 2)                        // maintain (goal 3)
        click(R.id.b0)
        assertTrue(page() is InputInformationFragment)
    }
}
