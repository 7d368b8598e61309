/*
 * Base class for the input-flow screens, which share one UserProfile owned by the hosting
 * InputDataActivity. initViews finds that activity, and every setter then writes the user's
 * answers straight into the profile it returns. push asks the same activity to show the next
 * screen. If the host is not an InputDataActivity, or a subclass skips super.initViews, the
 * setters and push do nothing and getDataModel returns null.
 */
package input

import app.ui2.BaseViewModel
import app.ui2.PageFragment
import com.velritra.calories.function.input.InputDataActivity
import model.UserProfile

abstract class BaseInputFragment<T : BaseViewModel> : PageFragment<T>() {

    private var inputActivity: InputDataActivity? = null

    /**
     * The transition code goes unchanged to showFragment. ChooseGoalFragment passes 2 for one
     * branch and relies on the default 1 for the other.
     */
    protected fun push(fragment: BaseInputFragment<*>, transition: Int = 1) {
        inputActivity?.showFragment(fragment, transition)
    }

    override fun initViews() {
        inputActivity = activity as? InputDataActivity
    }

    fun getDataModel(): UserProfile? = inputActivity?.getPersonalData()

    /** Populate activity level */
    fun setLevel(level: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.activityLevel = level
        }
    }

    /** Populate goal */
    fun setGoal(goal: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.goalType = goal
        }
    }

    fun setTargetWeight(weight: Int, unit: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.weightGoal = weight
            this.weightGoalUnit = unit
        }
    }

    fun setWeight(weight: Float, unit: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.startWeight = weight
            this.startWeightUnit = unit
        }
    }

    fun setHeight(height: Int, unit: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.height = height
            this.heightUnit = unit
        }
    }

    /** Populate weight */
    fun setWeight(weight: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.startWeight = weight.toFloat()
        }
    }

    /** Populate gender: 0 male, 1 female */
    fun setGender(isFemale: Boolean) {
        inputActivity?.getPersonalData()?.apply {
            this.gender = if (isFemale) 1 else 0
        }
    }

    /** Populate age */
    fun setAge(age: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.age = age
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
