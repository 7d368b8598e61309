/*
 * Builds explicit intents for the app's screens and starts them. Screens that return a result are
 * launched through an ActivityResultHost, which supplies the context and passes the ActivityResult
 * to the caller's callback. The other screens are started from a plain Context and return nothing.
 * Extras use fixed string keys, so each target screen must read them under the same names.
 */
package app.options

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import app.ui2.ActivityResultHost
import com.velritra.calories.function.food.AddFoodActivity
import com.velritra.calories.function.food.AddNewFoodActivity
import com.velritra.calories.function.food.AddServingActivity
import com.velritra.calories.function.goal.MyGoalActivity
import com.velritra.calories.function.input.GuideInputDataActivity
import com.velritra.calories.function.input.InputDataActivity
import com.velritra.calories.function.main.MainActivity
import com.velritra.calories.function.onboarding.OnBoardingActivity
import com.velritra.calories.function.water.ReminderWaterActivity
import com.velritra.calories.function.water.WaterActivity
import com.velritra.calories.function.water.WaterGoalActivity

object Navigator {
    /**
     * Sends the session id, the timestamp and the search flag under the keys session-id, date and
     * search-food. The callback receives whatever result AddFoodActivity sets.
     */
    fun openAddFood(owner: ActivityResultHost, sessionId: Int, timestamp: Long, searchFood: Boolean, callback: (ActivityResult) -> Unit) {
        Intent(owner.provideContext(), AddFoodActivity::class.java)
            .putExtra("session-id", sessionId)
            .putExtra("date", timestamp)
            .putExtra("search-food", searchFood)
            .also { owner.launchForResult(it, callback) }
    }

    fun openAddNewFood(context: Context) {
        Intent(context, AddNewFoodActivity::class.java).also {
            context.startActivity(it)
        }
    }

    /**
     * The serving type travels as type-serving, and AddServingActivity's result comes back through
     * the callback.
     */
    fun openAddServing(owner: ActivityResultHost, type: Int, callback: (ActivityResult) -> Unit) {
        Intent(owner.provideContext(), AddServingActivity::class.java)
            .apply { putExtra("type-serving", type) }
            .also { owner.launchForResult(it, callback) }
    }

    fun openGuideInput(context: Context) {
        Intent(context, GuideInputDataActivity::class.java).also {
            context.startActivity(it)
        }
    }

    fun openInputData(context: Context) {
        Intent(context, InputDataActivity::class.java).also {
            context.startActivity(it)
        }
    }

    fun openMain(context: Context) {
        Intent(context, MainActivity::class.java).also {
            context.startActivity(it)
        }
    }

    fun openMyGoal(context: Context) {
        Intent(context, MyGoalActivity::class.java).also {
            context.startActivity(it)
        }
    }

    fun openOnBoarding(context: Context) {
        Intent(context, OnBoardingActivity::class.java).also {
            context.startActivity(it)
        }
    }

    /**
     * Sends no extras, so ReminderWaterActivity gets no input from here, and its result is routed
     * to the callback.
     */
    fun openReminderWater(owner: ActivityResultHost, callback: (ActivityResult) -> Unit) {
        Intent(owner.provideContext(), ReminderWaterActivity::class.java).also {
            owner.launchForResult(it, callback)
        }
    }

    fun openWater(context: Context) {
        Intent(context, WaterActivity::class.java).also {
            context.startActivity(it)
        }
    }

    /**
     * Copies every entry of the caller's bundle into the intent, so the caller decides all the
     * keys that WaterGoalActivity receives.
     */
    fun openWaterGoal(owner: ActivityResultHost, bundle: Bundle, callback: (ActivityResult) -> Unit) {
        Intent(owner.provideContext(), WaterGoalActivity::class.java).apply { putExtras(bundle) }.also {
            owner.launchForResult(it, callback)
        }
    }
}
