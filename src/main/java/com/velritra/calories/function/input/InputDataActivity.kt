/*
 * Hosts a multi-step data-entry flow as a stack of input pages managed by FragmentNavigator. init
 * creates the shared UserProfile and the navigator. The navigator asks this activity for
 * rootPages, starting with ChooseGoalFragment, and for the fragment manager and the container id.
 * Pages move forward through showFragment and all share the profile returned by getPersonalData.
 * Back, from the toolbar icon or the system button, pops one page and closes the activity when
 * popping gives no true result.
 */
package com.velritra.calories.function.input

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import com.caloriescounter.tracker.healthy.R
import input.BaseInputFragment
import input.ChooseGoalFragment
import app.options.FragmentNavigator
import app.options.booleanOrDefault
import model.UserProfile
import app.ui2.BaseViewModel
import app.ui2.BaseViewModelActivity
import app.ui2.PageFragment
import com.velritra.calories.R as CaloR

class InputDataActivity : BaseViewModelActivity<BaseViewModel>(), FragmentNavigator.PageHost {

    private var layoutRes: Int = R.layout.activity_input_data
    private var containerViewId: Int = R.id.container
    /**
     * Holds the last step number passed to showFragment and starts at 1.
     */
    private var stepIndex: Int = 1
    private lateinit var fragmentHelper: FragmentNavigator
    private var currentFragment: BaseInputFragment<*>? = null
    /**
     * It is assigned in init, so calling getPersonalData before init throws because of lateinit.
     */
    private lateinit var personalData: UserProfile

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun init() {
        personalData = UserProfile()
        fragmentHelper = FragmentNavigator(this, true, 0)
        setupBackClick()
    }

    override val rootPages: ArrayList<PageFragment<*>>
        get() {
            // Each read builds a new ChooseGoalFragment and resets currentFragment to it.
            currentFragment = ChooseGoalFragment()
            return arrayListOf(currentFragment!!)
        }

    override fun getNavigatorFragmentManager(): FragmentManager = supportFragmentManager

    override fun getContainerId(): Int {
        return containerViewId
    }

    private fun setupBackClick() {
        findViewById<AppCompatImageView>(CaloR.id.ivBack).setOnClickListener {
            refreshCurrentFragment()
        }
    }

    override fun onBackPressed() {
        refreshCurrentFragment()
    }

    // Pops the current page, or closes the screen when no page is left
    fun refreshCurrentFragment() {
        // popPage's result goes through booleanOrDefault, and anything other than true ends the
        // activity instead of showing an earlier page.
        if (!fragmentHelper.popPage().booleanOrDefault()) {
            this.finish()
        } else {
            // The as? cast leaves currentFragment null if the new top page is not a
            // BaseInputFragment.
            currentFragment = fragmentHelper.currentPage as? BaseInputFragment<*>
        }
        // The keyboard is hidden on every page change in either direction.
        hideKeyboard()
    }

    /**
     * Pushes fragment on top, marks it as current, and stores step in stepIndex.
     */
    fun showFragment(fragment: BaseInputFragment<*>, step: Int) {
        // The step is stored before the push, so it is already set when the new page appears.
        stepIndex = step
        fragmentHelper.pushPage(fragment)
        currentFragment = fragment
        hideKeyboard()
    }

    fun getPersonalData(): UserProfile = personalData

}
