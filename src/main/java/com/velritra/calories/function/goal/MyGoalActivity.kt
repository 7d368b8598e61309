/*
 * Edits the user's goal profile (age, gender, height, start and goal weight with their units, goal
 * type and activity level) and shows a live calorie estimate. init creates the unit popups, wires
 * every listener, then fills the form from the saved profile. Most edits call calculateCalories,
 * which runs buildProfile on the IO scheduler and shows the result on the main thread. The unit,
 * gender, goal and activity fields hold the current selections, and both buildProfile and
 * saveProfile copy them into a new UserProfile. Saving checks the inputs, normalizes and stores
 * the profile, posts a GoalHolder event and closes the screen.
 */
package com.velritra.calories.function.goal

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.velritra.calories.CaloApplication
import com.velritra.calories.R
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView
import app.dialogs.ChooseItemDialog
import formatting.CalorieFormatter
import app.model.GoalHolder
import app.options.OptionLabels
import app.options.activateForDelay
import app.options.onTextDelayed
import app.options.setGone
import app.options.setOnClickListeners
import app.options.setTouchFeedback
import app.options.setVisible
import app.options.parseIntOrDefault
import app.options.parseFloatOrDefault
import app.options.setTextValue
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import prefs.PreferenceHelper
import model.UserProfile
import app.ui.ItemSelectPopup
import app.ui2.BaseViewModel
import app.ui2.BaseViewModelActivity
import java.util.Date

class MyGoalActivity : BaseViewModelActivity<BaseViewModel>() {

    // region Variables
    private lateinit var popupUnitHeight: ItemSelectPopup
    /**
     * Start weight and goal weight use the same unit list, but each has its own popup so the two
     * selections stay independent.
     */
    private lateinit var popupUnitStartWeight: ItemSelectPopup
    private lateinit var popupUnitWeightGoal: ItemSelectPopup

    /**
     * These defaults stay in effect when no saved profile exists. gender follows the view tags set
     * in loadProfile: 0 is male and 1 is female.
     */
    private var gender = 0
    private var heightUnit = 1
    private var startWeightUnit = 1
    private var weightGoalUnit = 1
    /**
     * The value 3 is a special case: it zeroes and covers the goal-weight field, and saveProfile
     * then stops requiring a goal weight.
     */
    private var goalType = 2
    private var activityLevel = 3
    //endregion


    override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.activity_my_goal

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java


    /**
     * createPopups must run first because setupListeners calls setOnItemSelected on the lateinit
     * popups, and reading them earlier would throw. loadProfile runs after the listeners are
     * attached.
     */
    override fun init() {
        createPopups()
        setupListeners()
        loadProfile()
    }

    @SuppressLint("CheckResult")
    private fun calculateCalories() {
        // Any error is swallowed by the empty error handler, so a failed calculation leaves the
        // label unchanged.
        Single.fromCallable { buildProfile() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ calories ->
                if (calories > 0) {
                    // A result of 0 means the inputs are incomplete, so the previous figure stays
                    // on screen.
                    findViewById<FontTextView>(R.id.tvCalories)?.setText("${CalorieFormatter.formatCalories(calories)}")
                }
            }, {})
    }

    /**
     * Returns 0 when age, height or start weight is not positive after parsing. The goal weight is
     * not checked, so the preview still works while it is 0. For example, age 30 with height 0
     * returns 0 before any profile is built.
     */
    private fun buildProfile(): Int {
        val age = parseIntOrDefault(findViewById<FontEditText>(R.id.edtAge)?.text.toString())
        val height = parseIntOrDefault(findViewById<FontEditText>(R.id.edtHeight)?.text.toString())
        val startWeight = parseFloatOrDefault(findViewById<FontEditText>(R.id.edtStartWeight)?.text.toString())
        val weightGoal = parseIntOrDefault(findViewById<FontEditText>(R.id.edtWeightGoal)?.text.toString())

        if (age <= 0 || height <= 0 || startWeight <= 0f) {
            return 0
        }

        val profile = UserProfile()
        profile.age = age
        profile.gender = gender
        profile.height = height
        profile.heightUnit = heightUnit
        profile.startWeight = startWeight
        profile.startWeightUnit = startWeightUnit
        profile.weightGoal = weightGoal
        profile.weightGoalUnit = weightGoalUnit
        profile.goalType = goalType
        profile.activityLevel = activityLevel
        profile.timestamp = Date().time
        // calorieGoal is read only after normalize(), the same order saveProfile uses, so the
        // preview and the saved value come from the same steps.
        profile.normalize()

        return profile.calorieGoal
    }

    private fun setupListeners() {
        setTouchFeedback(findViewById<FontTextView>(R.id.tvSave))

        // Back button
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { finish() }

        // Save button
        findViewById<FontTextView>(R.id.tvSave).setOnClickListener { saveProfile() }

        // Height unit popup
        findViewById<FontTextView>(R.id.tvHeightUnit).setOnClickListener { v -> popupUnitHeight.showAsDropDown(v) }

        // Start weight unit popup
        findViewById<FontTextView>(R.id.tvStartWeightUnit).setOnClickListener { v -> popupUnitStartWeight.showAsDropDown(v) }

        // Weight goal unit popup
        findViewById<FontTextView>(R.id.tvWeightGoalUnit).setOnClickListener { v -> popupUnitWeightGoal.showAsDropDown(v) }

        // Popup selection callbacks
        popupUnitHeight.setOnItemSelected { item ->
            heightUnit = item.id
            findViewById<FontTextView>(R.id.tvHeightUnit).setText(item.text)
            calculateCalories()
        }

        // Like the height unit, a new start-weight unit changes the estimate, so it recalculates
        // at once.
        popupUnitStartWeight.setOnItemSelected { item ->
            startWeightUnit = item.id
            findViewById<FontTextView>(R.id.tvStartWeightUnit).setText(item.text)
            calculateCalories()
        }

        // Unlike the other two popups, this one does not recalculate, and edtWeightGoal has no
        // text listener either. The goal weight never feeds the live preview.
        popupUnitWeightGoal.setOnItemSelected { item ->
            weightGoalUnit = item.id
            findViewById<FontTextView>(R.id.tvWeightGoalUnit).setText(item.text)
        }

        // Goal type row
        findViewById<FontTextView>(R.id.tvGoal).setOnClickListener { onGoalTypeClick() }

        // Activity level row
        findViewById<FontTextView>(R.id.tvActivityLevel).setOnClickListener { onActivityLevelClick() }

        // Gender buttons
        val genderViews = listOf<FontTextView>(findViewById(R.id.tvMale), findViewById(R.id.tvFemale))
        // The tag is compared to the Int field by equality and then cast to Int, which depends on
        // the 0 and 1 tags set in loadProfile. Tapping the gender that is already selected does
        // nothing.
        setOnClickListeners(genderViews){ view ->
            val tappedGender = view.tag
            if (gender != tappedGender) {
                findViewById<FontTextView>(R.id.tvMale).isSelected = view.tag == 0
                findViewById<FontTextView>(R.id.tvFemale).isSelected = view.tag == 1
                gender = view.tag as Int
                calculateCalories()
            }
        }

        // Text field listeners with delayed calculation
        onTextDelayed(findViewById<FontEditText>(R.id.edtAge), 500) {
            calculateCalories()
        }

        onTextDelayed(findViewById<FontEditText>(R.id.edtHeight), 500) {
            calculateCalories()
        }

        onTextDelayed(findViewById<FontEditText>(R.id.edtStartWeight), 500) {
            calculateCalories()
        }
    }

    private fun onGoalTypeClick() {
        val items = OptionLabels.getWeightGoals(this)
        ChooseItemDialog.newInstance(items, goalType) { selected ->
            goalType = selected.value
            findViewById<FontTextView>(R.id.tvGoal).setText(selected.label)

            // For goal type 3 the goal weight is forced to "0" and covered by the overlay.
            // saveProfile accepts that 0 only for this goal type.
            if (selected.value == 3) {
                findViewById<FontEditText>(R.id.edtWeightGoal).setTextValue("0")
                findViewById<View>(R.id.overlayGoal).setVisible()
            } else {
                setGone(findViewById<View>(R.id.overlayGoal))
            }
            calculateCalories()
        }.show(supportFragmentManager)
    }

    private fun onActivityLevelClick() {
        val items = OptionLabels.getActivityLevels(this)
        ChooseItemDialog.newInstance(items, activityLevel) { selected ->
            activityLevel = selected.value
            findViewById<FontTextView>(R.id.tvActivityLevel).setText(selected.label)
            calculateCalories()
        }.show(supportFragmentManager)
    }

    /**
     * If no profile is saved, the form keeps its layout defaults and the field defaults declared
     * above, and no calorie figure is filled in.
     */
    private fun loadProfile() {
        val labels = OptionLabels

        // Energy unit and gender tags
        findViewById<FontTextView>(R.id.tvEnergyUnit).setText(labels.getCurrentEnergyUnitName(this))
        // These tags must exist before any gender tap, because the click handler casts them to
        // Int.
        findViewById<FontTextView>(R.id.tvMale).setTag(0)
        findViewById<FontTextView>(R.id.tvFemale).setTag(1)

        // Load saved data
        val app = CaloApplication.getInstance()
        val saved = app.getPersonalData()
        if (saved != null) {
            // The stored calorieGoal is shown as saved and is not recalculated on open.
            findViewById<FontTextView>(R.id.tvCalories).apply { setText("${CalorieFormatter.formatCalories(saved.calorieGoal)}") }
            findViewById<FontTextView>(R.id.tvEnergyUnitSymbol).apply { setText(labels.getCurrentEnergyUnitSymbol()) }

            findViewById<FontEditText>(R.id.edtAge).apply { setTextValue("${saved.age}") }
            gender = saved.gender
            // Any saved gender other than 1 selects the male button.
            if (saved.gender == 1) {
                findViewById<FontTextView>(R.id.tvFemale).isSelected = true
            } else {
                findViewById<FontTextView>(R.id.tvMale).isSelected = true
            }

            heightUnit = saved.heightUnit
            startWeightUnit = saved.startWeightUnit
            weightGoalUnit = saved.weightGoalUnit

            findViewById<FontTextView>(R.id.tvHeightUnit).apply { setText(labels.getHeightUnitName(heightUnit)) }
            findViewById<FontTextView>(R.id.tvStartWeightUnit).apply { setText(labels.getWeightUnitName(startWeightUnit)) }
            findViewById<FontTextView>(R.id.tvWeightGoalUnit).apply { setText(labels.getWeightUnitName(weightGoalUnit)) }

            findViewById<FontEditText>(R.id.edtHeight).apply { setTextValue("${saved.height}") }
            // Start weight is a Float, so it goes through format, unlike the Int fields.
            findViewById<FontEditText>(R.id.edtStartWeight).apply { setTextValue(CalorieFormatter.format("${saved.startWeight}")) }
            findViewById<FontEditText>(R.id.edtWeightGoal).apply { setTextValue("${saved.weightGoal}") }

            goalType = saved.goalType
            // For other goal types the overlay keeps its layout default, since nothing hides it
            // here.
            if (goalType == 3) findViewById<View>(R.id.overlayGoal).setVisible()
            activityLevel = saved.activityLevel

            findViewById<FontTextView>(R.id.tvGoal).apply { setText(labels.getWeightGoalLabel(this@MyGoalActivity, goalType)) }
            findViewById<FontTextView>(R.id.tvActivityLevel).apply { setText(labels.getActivityLevelLabel(this@MyGoalActivity, activityLevel)) }
        }
    }

    private fun createPopups() {
        val labels = OptionLabels
        popupUnitHeight = ItemSelectPopup(this, labels.getHeightUnits())
        popupUnitStartWeight = ItemSelectPopup(this, labels.getWeightUnits())
        popupUnitWeightGoal = ItemSelectPopup(this, labels.getWeightUnits())
    }

    /**
     * Validation flags every invalid field at once, not just the first. For example, age 0 and
     * weight goal 0 with goal type 2 activates both edtAge and edtWeightGoal for 2000 and returns
     * without saving. With goal type 3, a weight goal of 0 passes.
     */
    private fun saveProfile() {
        val age = parseIntOrDefault(findViewById<FontEditText>(R.id.edtAge).text.toString())
        val height = parseIntOrDefault(findViewById<FontEditText>(R.id.edtHeight).text.toString())
        val startWeight = parseFloatOrDefault(findViewById<FontEditText>(R.id.edtStartWeight).text.toString())
        val weightGoal = parseIntOrDefault(findViewById<FontEditText>(R.id.edtWeightGoal).text.toString())

        if (age <= 0 || height <= 0 || startWeight <= 0 || (weightGoal <= 0 && goalType != 3)) {
            if (age <= 0) activateForDelay(findViewById<FontEditText>(R.id.edtAge), 2000)
            if (height <= 0) activateForDelay(findViewById<FontEditText>(R.id.edtHeight), 2000)
            if (startWeight <= 0) activateForDelay(findViewById<FontEditText>(R.id.edtStartWeight), 2000)
            if (weightGoal <= 0 && goalType != 3) activateForDelay(findViewById<FontEditText>(R.id.edtWeightGoal), 2000)
            return
        }

        val profile = UserProfile()
        profile.age = age
        profile.gender = gender
        profile.height = height
        profile.heightUnit = heightUnit
        profile.startWeight = startWeight
        profile.startWeightUnit = startWeightUnit
        profile.weightGoal = weightGoal
        profile.weightGoalUnit = weightGoalUnit
        profile.goalType = goalType
        profile.activityLevel = activityLevel
        profile.timestamp = Date().time
        // Normalizing before storing makes the saved calorieGoal match what buildProfile
        // previewed.
        profile.normalize()

        // Save
        PreferenceHelper.getInstance().put("personal-data", profile)
        // The preference store, under "personal-data", and the application object both receive the
        // same profile instance.
        CaloApplication.getInstance().setPersonalData(profile)

        // Notify
        EventBus.getDefault().post(GoalHolder(profile))

        // The screen closes only after the profile is stored and the GoalHolder event is posted.
        finish()
    }
}
