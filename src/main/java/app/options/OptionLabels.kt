/*
 * Maps the integer codes kept in settings and records (unit, meal type, weight goal, activity
 * level, reminder kind, weekday) to display strings, icons, colors and picker option lists, and
 * builds fixed seed lists and seven-day bar data. Most functions are stateless lookups. A few read
 * the app-wide profile or energy unit through CaloApplication.getInstance(), so their output
 * follows the current settings. The same code must mean the same thing across functions: meal type
 * 3 is dinner in getMealName, getMealIconRes, getMealColor and getMealTypes. Unknown codes mostly
 * fall back to an empty string, 0, or a multiplier of 1f rather than throwing.
 */
package app.options

import android.content.Context
import android.text.format.DateUtils

import androidx.core.content.ContextCompat

import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication

import selection.GoalOption

import app.chart.BarData
import app.summary.MealType

import app.ui.ItemSelectPopup.Item as UnitOption

import model.ActivityLevel
import model.WeightGoalItem

import app.chart.FoodSession
import app.chart.SettingsItem

import app.water.data.ReminderOption

import formatting.CalorieFormatter


import java.util.Calendar
import java.util.HashMap
import java.util.Locale

object OptionLabels {

    fun getEnergyUnitNameFor(context: Context, unit: Int): String {
        // Unit 1 means kilojoules and every other value means calories, which matches the 0/1 ids
        // offered by getEnergyUnits.
        return if (unit == 1) context.getString(R.string.kilojoules) else context.getString(R.string.calories)
    }

    fun getHeightUnitName(unit: Int): String {
        return when (unit) {
            1 -> "cm"
            2 -> "ft/in"
            else -> ""
        }
    }

    fun getWeightUnitName(unit: Int): String {
        return when (unit) {
            1 -> "kg"
            2 -> "lb"
            else -> ""
        }
    }

    fun getVolumeUnitName(unit: Int): String {
        // Only 2 selects ounces, so 0, 1 or any unexpected code all fall back to millilitres.
        return if (unit == 2) "oz" else "ml"
    }

    /**
     * Keys are Calendar day constants (SUNDAY = 1 … SATURDAY = 7), and each key's dayOfWeek
     * repeats it. Sunday is one day before the week start, and the start itself is labelled day 2
     * by buildNextWeekEntries. So with start T, key 1 is T − 86,400,000 ms and key 2 is T − 7
     * days.
     */
    fun buildPastWeekEntries(): HashMap<Int, BarData> {
        val entries = HashMap<Int, BarData>()
        // Both week builders derive every timestamp from this one value, so the seven bars stay
        // exactly one day apart.
        val now = DateTimeUtils.getStartOfWeek()
        val oneDay = DateUtils.DAY_IN_MILLIS
        entries[1] = BarData().apply { timestamp = now - oneDay; dayOfWeek = 1 }
        entries[7] = BarData().apply { timestamp = now - 2 * oneDay; dayOfWeek = 7 }
        entries[6] = BarData().apply { timestamp = now - 3 * oneDay; dayOfWeek = 6 }
        entries[5] = BarData().apply { timestamp = now - 4 * oneDay; dayOfWeek = 5 }
        entries[4] = BarData().apply { timestamp = now - 5 * oneDay; dayOfWeek = 4 }
        entries[3] = BarData().apply { timestamp = now - 6 * oneDay; dayOfWeek = 3 }
        entries[2] = BarData().apply { timestamp = now - 7 * oneDay; dayOfWeek = 2 }
        return entries
    }

    fun buildNextWeekEntries(): HashMap<Int, BarData> {
        val entries = HashMap<Int, BarData>()
        val now = DateTimeUtils.getStartOfWeek()
        val oneDay = DateUtils.DAY_IN_MILLIS
        // Day 2 is placed at the week start and Sunday (key 1) at six days later, so the entries
        // run Monday-first in time while keeping Calendar keys.
        entries[2] = BarData().apply { timestamp = now; dayOfWeek = 2 }
        entries[3] = BarData().apply { timestamp = now + oneDay; dayOfWeek = 3 }
        entries[4] = BarData().apply { timestamp = now + 2 * oneDay; dayOfWeek = 4 }
        entries[5] = BarData().apply { timestamp = now + 3 * oneDay; dayOfWeek = 5 }
        entries[6] = BarData().apply { timestamp = now + 4 * oneDay; dayOfWeek = 6 }
        entries[7] = BarData().apply { timestamp = now + 5 * oneDay; dayOfWeek = 7 }
        entries[1] = BarData().apply { timestamp = now + 6 * oneDay; dayOfWeek = 1 }
        return entries
    }

    // Share of the profile's calorie goal, in percent
    fun getPercentOfGoal(calories: Int): Int {
        val profile = CaloApplication.getInstance().getPersonalData()
        // Calories is an Int and goal is a Float, so this is float division. For example, 1500 /
        // 2000f × 100 gives 75. With a zero goal, a positive value becomes Infinity and toInt()
        // yields Int.MAX_VALUE, while 0 / 0 is NaN and yields 0.
        val goal = intOrDefault(profile?.calorieGoal).toFloat()
        return ((calories / goal) * 100).toInt()
    }

    // Day, month and year zero-padded without separators (ddMMyyyy), so no two days share a key
    fun formatDateKey(timestamp: Long): String {
        // Calendar.getInstance() uses the device's default time zone, so the same instant can
        // produce a different key on a device set to another zone.
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        // MONTH is zero-based, hence the +1. Locale.US keeps the digits ASCII whatever the device
        // language. Example: 5 March 2024 gives "05032024".
        return String.format(Locale.US, "%02d%02d%04d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR))
    }

    fun getActivityMultiplier(gender: Int, activityLevel: Int): Float {
        // Gender 0 uses one table and every other gender value uses the second. The two tables
        // differ only at levels 2 and 4.
        if (gender == 0) {
            return when (activityLevel) {
                1 -> 1f
                2 -> 1.2f
                3 -> 1.27f
                // Example: gender 0 at level 4 returns 1.54f. A level outside 1–4 returns 1f, the
                // same as level 1.
                4 -> 1.54f
                else -> 1f
            }
        } else {
            return when (activityLevel) {
                1 -> 1f
                2 -> 1.14f
                3 -> 1.27f
                4 -> 1.45f
                else -> 1f
            }
        }
    }

    fun getCurrentEnergyUnitName(context: Context): String {
        // This uses the same 1 = kilojoules rule as getEnergyUnitNameFor, but reads the unit saved
        // on the application instead of taking it as a parameter.
        val unit = CaloApplication.getInstance().unit
        return if (unit == 1) context.getString(R.string.kilojoules) else context.getString(R.string.calories)
    }

    fun getCurrentEnergyUnitSymbol(): String {
        // This maps unit 1 to "KJ". getEnergyUnitShort below maps 1 to "cal", and
        // getAlternateEnergyUnitShort gives this same mapping.
        return if (CaloApplication.getInstance().unit == 1) "KJ" else "cal"
    }

    /**
     * The two short-name functions always return opposite strings for the same unit code.
     */
    fun getEnergyUnitShort(unit: Int): String = if (unit == 1) "cal" else "KJ"

    fun getAlternateEnergyUnitShort(unit: Int): String = if (unit == 1) "KJ" else "cal"

    fun getPortionUnit(context: Context, unit: Int): String {
        return when (unit) {
            1 -> "g"
            2 -> "ml"
            else -> ""
        }
    }

    fun getWeekdayName(context: Context, dayOfWeek: Int): String {
        return when (dayOfWeek) {
            // Keys are Calendar.SUNDAY…SATURDAY (1–7), the same ids that getWeekdayOptions and
            // formatReminderText type 4 use. Any other value gives "".
            Calendar.SUNDAY -> context.getString(R.string.sunday)
            Calendar.MONDAY -> context.getString(R.string.monday)
            Calendar.TUESDAY -> context.getString(R.string.tuesday)
            Calendar.WEDNESDAY -> context.getString(R.string.wednesday)
            Calendar.THURSDAY -> context.getString(R.string.thursday)
            Calendar.FRIDAY -> context.getString(R.string.friday)
            Calendar.SATURDAY -> context.getString(R.string.saturday)
            else -> ""
        }
    }

    fun formatEdiLabel(edi: Int): String {
        // The percent and the unit symbol both read application state at call time. For example,
        // edi 1500 with a 2000 goal and unit 0 gives "EDI 75% - " + formatCalories(1500) + " cal".
        return "EDI ${getPercentOfGoal(edi)}% - ${CalorieFormatter.formatCalories(edi)} ${getCurrentEnergyUnitSymbol()}"
    }

    fun getMealName(context: Context, type: Int): String {
        return when (type) {
            1 -> context.getString(R.string.breakfast)
            2 -> context.getString(R.string.lunch)
            3 -> context.getString(R.string.dinner)
            4 -> context.getString(R.string.snack_other)
            // Type 5 (water) has a name and an icon here, but it is absent from getMealTypes and
            // getMealColor.
            5 -> context.getString(R.string.water)
            else -> ""
        }
    }

    fun getTimeUnitLabel(context: Context, unit: Int): String {
        return when (unit) {
            // Calendar.HOUR and Calendar.MINUTE are Calendar field constants, used here only as
            // tags for a time unit. They match getTimeUnitOptions and the minute field of interval
            // reminders.
            Calendar.HOUR -> context.getString(R.string.hours)
            Calendar.MINUTE -> context.getString(R.string.minutes)
            else -> ""
        }
    }

    fun getMealIconRes(type: Int): Int {
        return when (type) {
            1 -> R.drawable.ic_breakfast
            2 -> R.drawable.ic_lunch
            3 -> R.drawable.ic_dinner
            4 -> R.drawable.ic_snack_other
            5 -> R.drawable.ic_water
            else -> 0
        }
    }

    fun getWeightGoalLabel(context: Context, goal: Int): String {
        return when (goal) {
            1 -> context.getString(R.string.weight_loss)
            2 -> context.getString(R.string.slow_weight_loss)
            3 -> context.getString(R.string.weight_maintain)
            4 -> context.getString(R.string.weight_gain)
            5 -> context.getString(R.string.slow_weight_gain)
            else -> ""
        }
    }

    fun getActivityLevelLabel(context: Context, level: Int): String {
        return when (level) {
            1 -> context.getString(R.string.sedentary)
            2 -> context.getString(R.string.low_active)
            3 -> context.getString(R.string.active)
            4 -> context.getString(R.string.very_active)
            else -> ""
        }
    }

    fun getWeightUnits(): List<UnitOption> {
        return listOf(
            UnitOption(1, "kg"),
            UnitOption(2, "lb")
        )
    }

    fun getVolumeUnits(): List<UnitOption> {
        return listOf(
            UnitOption(1, "ml"),
            UnitOption(2, "oz")
        )
    }

    fun getHeightUnits(): List<UnitOption> {
        return listOf(
            UnitOption(1, "cm"),
            UnitOption(2, "ft/in")
        )
    }

    fun getEnergyUnits(context: Context): List<UnitOption> {
        // Energy ids start at 0, unlike the weight, volume and height lists that start at 1,
        // because the energy functions treat only 1 as kilojoules.
        return listOf(
            UnitOption(0, context.getString(R.string.calories_unit)),
            UnitOption(1, context.getString(R.string.kilojoules_unit))
        )
    }

    fun getEnergyConversionLabel(context: Context, unit: Int): String {
        return if (unit == 1) context.getString(R.string.kj_to_cal) else context.getString(R.string.cal_to_kj)
    }

    fun getTimeUnitOptions(context: Context): List<UnitOption> {
        // The ids are the Calendar field tags that getTimeUnitLabel and formatReminderText compare
        // against.
        return listOf(
            UnitOption(Calendar.HOUR, context.getString(R.string.hours)),
            UnitOption(Calendar.MINUTE, context.getString(R.string.minutes))
        )
    }

    fun getWeekdayOptions(context: Context): List<UnitOption> {
        // The list is shown Monday-first, but each id stays a Calendar constant, so Sunday is last
        // with id 1.
        return listOf(
            UnitOption(Calendar.MONDAY, context.getString(R.string.monday)),
            UnitOption(Calendar.TUESDAY, context.getString(R.string.tuesday)),
            UnitOption(Calendar.WEDNESDAY, context.getString(R.string.wednesday)),
            UnitOption(Calendar.THURSDAY, context.getString(R.string.thursday)),
            UnitOption(Calendar.FRIDAY, context.getString(R.string.friday)),
            UnitOption(Calendar.SATURDAY, context.getString(R.string.saturday)),
            UnitOption(Calendar.SUNDAY, context.getString(R.string.sunday))
        )
    }

    fun getActivityLevels(context: Context): List<GoalOption> {
        // Ids 1–4 are the same levels that getActivityMultiplier and getActivityLevelLabel accept.
        return listOf(
            GoalOption(1, context.getString(R.string.sedentary)),
            GoalOption(2, context.getString(R.string.low_active)),
            GoalOption(3, context.getString(R.string.active)),
            GoalOption(4, context.getString(R.string.very_active))
        )
    }

    fun getActivityLevelDetails(context: Context): List<ActivityLevel> {
        return listOf(
            ActivityLevel().apply {
                id = 1
                title = context.getString(R.string.sedentary)
                description = context.getString(R.string.sedentary_content)
            },
            ActivityLevel().apply {
                id = 2
                title = context.getString(R.string.low_active)
                description = context.getString(R.string.low_active_content)
            },
            ActivityLevel().apply {
                id = 3
                title = context.getString(R.string.active)
                description = context.getString(R.string.active_content)
            },
            ActivityLevel().apply {
                id = 4
                title = context.getString(R.string.very_active)
                description = context.getString(R.string.very_active_content)
            }
        )
    }

    fun getWeightGoals(context: Context): List<GoalOption> {
        // The list is ordered from gain to loss, so a position in it does not equal the goal id.
        // Selection must go by the id.
        return listOf(
            GoalOption(4, context.getString(R.string.weight_gain)),
            GoalOption(5, context.getString(R.string.slow_weight_gain)),
            GoalOption(3, context.getString(R.string.weight_maintain)),
            GoalOption(2, context.getString(R.string.slow_weight_loss)),
            GoalOption(1, context.getString(R.string.weight_loss))
        )
    }

    fun getMealTypes(context: Context): List<MealType> {
        // There are only four meal types here, with no water entry. Colors are resolved through
        // ContextCompat on each call.
        return listOf(
            MealType().apply {
                id = 1
                name = context.getString(R.string.breakfast)
                color = ContextCompat.getColor(context, R.color.color_breakfast)
            },
            MealType().apply {
                id = 2
                name = context.getString(R.string.lunch)
                color = ContextCompat.getColor(context, R.color.color_lunch)
            },
            MealType().apply {
                id = 3
                name = context.getString(R.string.dinner)
                color = ContextCompat.getColor(context, R.color.color_dinner)
            },
            MealType().apply {
                id = 4
                name = context.getString(R.string.snack_other)
                color = ContextCompat.getColor(context, R.color.color_snack)
            }
        )
    }

    fun getReminderOptions(context: Context): List<ReminderOption> {
        // Interval reminders store the count in hour and the unit tag in minute. Option 1
        // therefore formats to "1" plus the hour string.
        return listOf(
            ReminderOption().apply {
                reminderId = 1
                label = context.getString(R.string.remind_me_every)
                hour = 1
                minute = Calendar.HOUR
            },
            ReminderOption().apply {
                reminderId = 2
                label = context.getString(R.string.remind_me)
                // A repetition reminder uses only hour, so this reads as three times. minute keeps
                // whatever ReminderOption defaults it to.
                hour = 3
            }
        )
    }

    // Type 1: interval, 2: repetitions, 3: time of day, 4: weekday
    fun formatReminderText(context: Context, item: ReminderOption): String {
        var text = ""
        when (item.reminderId) {
            1 -> {
                // A minute value other than HOUR or MINUTE matches no branch and leaves the text
                // empty.
                when (item.minute) {
                    Calendar.HOUR -> text = if (item.hour == 1)
                        // The value 1 picks the singular resource and any other count the plural
                        // one. For example, hour 2 with Calendar.HOUR gives "2 " plus the hours
                        // string.
                        item.hour.toString() + " " + context.getString(R.string.hour)
                    else
                        item.hour.toString() + " " + context.getString(R.string.hours)
                    Calendar.MINUTE -> text = if (item.hour == 1)
                        item.hour.toString() + " " + context.getString(R.string.minute)
                    else
                        item.hour.toString() + " " + context.getString(R.string.minutes)
                }
            }
            2 -> text = if (item.hour == 1)
                item.hour.toString() + " " + context.getString(R.string.time)
            else
                item.hour.toString() + " " + context.getString(R.string.times)
            // For a time-of-day reminder, hour and minute hold the clock time.
            3 -> text = "${item.hour.toInt().toTwoDigits()}:${item.minute.toInt().toTwoDigits()}"
            // For a weekday reminder, hour holds a Calendar weekday constant, so a value outside
            // 1–7 gives "". A reminderId outside 1–4 also returns "".
            4 -> text = getWeekdayName(context, item.hour.toInt())
        }
        return text
    }

    fun getSettingsItems(): MutableList<SettingsItem> {
        // A new mutable list of six items is built on each call. It holds resource ids only, so no
        // Context is needed until the items are shown.
        return mutableListOf(
            SettingsItem().apply {
                titleRes = R.string.energy_unite
                iconRes = R.drawable.ic_unit
            },
            SettingsItem().apply {
                titleRes = R.string.language
                iconRes = R.drawable.ic_language
            },
            SettingsItem().apply {
                titleRes = R.string.rate_us
                iconRes = R.drawable.ic_rate_us
            },
            SettingsItem().apply {
                titleRes = R.string.share_with_friends
                iconRes = R.drawable.ic_share
            },
            SettingsItem().apply {
                titleRes = R.string.privacy
                iconRes = R.drawable.ic_privacy
            },
            SettingsItem().apply {
                titleRes = R.string.feedback
                iconRes = R.drawable.ic_feedback
            }
        )
    }

    fun getOnboardingPages(context: Context): List<Pair<String, Int>> {
        // Each pair couples a resolved text with its drawable id. The list order is the page
        // order.
        return listOf(
            Pair(context.getString(R.string.on_boarding_1), R.drawable.onboarding_1),
            Pair(context.getString(R.string.on_boarding_2), R.drawable.onboarding_2),
            Pair(context.getString(R.string.on_boarding_3), R.drawable.onboarding_3)
        )
    }

    fun buildNumberedItems(): List<FoodSession> {
        // mealId 1–5 are the meal codes of getMealName, including 5 for water.
        return listOf(
            FoodSession().apply { mealId = 1 },
            FoodSession().apply { mealId = 2 },
            FoodSession().apply { mealId = 3 },
            FoodSession().apply { mealId = 4 },
            FoodSession().apply { mealId = 5 }
        )
    }

    fun getWeightGoalItems(): List<WeightGoalItem> {
        // Ids 1–5 run in ascending order and match getWeightGoalLabel. Titles stay as resource ids
        // to be resolved later.
        return listOf(
            WeightGoalItem().apply {
                id = 1
                titleRes = R.string.weight_loss
                iconRes = R.drawable.ic_weight_loss
            },
            WeightGoalItem().apply {
                id = 2
                titleRes = R.string.slow_weight_loss
                iconRes = R.drawable.ic_slow_weight_loss
            },
            WeightGoalItem().apply {
                id = 3
                titleRes = R.string.weight_maintain
                iconRes = R.drawable.ic_maintain_weight
            },
            WeightGoalItem().apply {
                id = 4
                titleRes = R.string.weight_gain
                iconRes = R.drawable.ic_weight_gain
            },
            WeightGoalItem().apply {
                id = 5
                titleRes = R.string.slow_weight_gain
                iconRes = R.drawable.ic_slow_weight_gain
            }
        )
    }

    fun getMealColor(context: Context, mealType: Int): Int {
        return when (mealType) {
            1 -> ContextCompat.getColor(context, R.color.color_breakfast)
            2 -> ContextCompat.getColor(context, R.color.color_lunch)
            3 -> ContextCompat.getColor(context, R.color.color_dinner)
            4 -> ContextCompat.getColor(context, R.color.color_snack)
            else -> 0
        }
    }
}
