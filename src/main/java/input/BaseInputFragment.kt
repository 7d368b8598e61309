package input

import app.ui2.BaseViewModel
import app.ui2.PageFragment
import com.velritra.calories.function.input.InputDataActivity
import model.UserProfile

abstract class BaseInputFragment<T : BaseViewModel> : PageFragment<T>() {

    private var inputActivity: InputDataActivity? = null

    /**
     * transition is passed straight to showFragment; callers here use the default 1 or pass 2.
     */
    protected fun push(fm: BaseInputFragment<*>, transition: Int = 1) {
        inputActivity?.showFragment(fm, transition)
    }

    override fun initViews() {
        // Stays null when the host is not InputDataActivity. Then push, getDataModel and every
        // setter below silently do nothing.
        inputActivity = activity as? InputDataActivity
    }

    /**
     * Returns null before initViews has run, or when the host is not InputDataActivity.
     */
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
            this.goal = goal
        }
    }

    fun setIntRange(intValueStart: Int, intValueEnd: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.intRangeStart = intValueStart
            this.intRangeEnd = intValueEnd
        }
    }

    fun setFloatAndInt(floatValue: Float, intValues: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.floatValue = floatValue
            this.intValue = intValues
        }
    }

    fun setIntPair(firstIntValue: Int, secondIntValue: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.firstIntValue = firstIntValue
            this.secondIntValue = secondIntValue
        }
    }

    /** Populate weight */
    fun setWeight(weight: Int) {
        inputActivity?.getPersonalData()?.apply {
            this.weight = weight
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
