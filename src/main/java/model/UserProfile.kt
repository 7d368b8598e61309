package model

import app.options.OptionLabels
import kotlin.math.roundToInt

/**
 * The user's profile as entered (input flow, My goal), stored as JSON under "personal-data".
 * Units: height 1 cm / 2 inches, weight 1 kg / 2 lb. goalType 1 loss, 2 slow loss, 3 maintain,
 * 4 gain, 5 slow gain; activityLevel 1..4; gender 0 male, 1 female.
 */
class UserProfile {
    var age: Int = 0
    var gender: Int = 0
    var height: Int = 0
    var heightUnit: Int = 1
    var startWeight: Float = 0f
    var startWeightUnit: Int = 1
    var weightGoal: Int = 0
    var weightGoalUnit: Int = 1
    var goalType: Int = 3
    var activityLevel: Int = 1
    var timestamp: Long = 0L

    // Derived by normalize()
    var currentWeight: Float = 0f
    var targetWeight: Float = 0f
    var calorieGoal: Int = 0

    /**
     * Fills the weights in kg and the daily calorie target from the entered values.
     * The target is the Estimated Energy Requirement of the Institute of Medicine's Dietary
     * Reference Intakes (2005) for adults, with the physical activity coefficient of
     * OptionLabels.getActivityMultiplier, then -500/-250/0/+500/+250 kcal for the goal type.
     */
    fun normalize() {
        val kg = toKg(startWeight, startWeightUnit)
        val meters = if (heightUnit == 2) height * 0.0254f else height / 100f
        val pa = OptionLabels.getActivityMultiplier(gender, activityLevel)
        val eer = if (gender == 1) {
            354 - 6.91f * age + pa * (9.36f * kg + 726 * meters)
        } else {
            662 - 9.53f * age + pa * (15.91f * kg + 539.6f * meters)
        }
        val adjustment = when (goalType) {
            1 -> -500
            2 -> -250
            4 -> 500
            5 -> 250
            else -> 0
        }
        calorieGoal = maxOf(0, (eer + adjustment).roundToInt())
        currentWeight = oneDecimal(kg)
        targetWeight = if (goalType == 3 || weightGoal <= 0) currentWeight
        else oneDecimal(toKg(weightGoal.toFloat(), weightGoalUnit))
    }

    private fun toKg(weight: Float, unit: Int): Float = if (unit == 2) weight * 0.45359237f else weight

    private fun oneDecimal(value: Float): Float = (value * 10).roundToInt() / 10f
}
