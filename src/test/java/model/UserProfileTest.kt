/*
 * Builds UserProfile values through profile(), which sets the fields, optionally sets all three
 * unit codes to 2, and calls normalize() before calorieGoal and the weights are read.
 */
package model

import org.junit.Assert.assertEquals
import org.junit.Test

class UserProfileTest {
    private fun profile(age: Int, gender: Int, height: Int, weight: Float, level: Int, goal: Int, imperial: Boolean = false, target: Int = 0) =
        UserProfile().apply {
            this.age = age; this.gender = gender; this.height = height; startWeight = weight
            activityLevel = level; goalType = goal; weightGoal = target
            // Code 2 on all three units makes the figures below read as inches and pounds.
            if (imperial) { heightUnit = 2; startWeightUnit = 2; weightGoalUnit = 2 }
            normalize()
        }

    @Test
    fun calorieTargetFollowsTheEnergyRequirementAndTheGoal() {
        // 662 - 9.53*30 + 1.0*(15.91*80 + 539.6*1.8), maintain
        val man = profile(30, 0, 180, 80f, 1, 3, target = 70)
        // 662 - 285.9 + (1272.8 + 971.28) = 2620.18, which rounds to 2620.
        assertEquals(2620, man.calorieGoal)
        // With the maintain goal (3), the target of 70 is set aside and the start weight of 80 is
        // used.
        assertEquals(80f, man.targetWeight, 0.01f)

        // 354 - 6.91*25 + 1.27*(9.36*60 + 726*1.65) - 500 for weight loss
        assertEquals(1916, profile(25, 1, 165, 60f, 3, 1, target = 55).calorieGoal)

        // 70 in, 176 lb, very active, +250 for slow gain; weights come out in kg
        val imperial = profile(40, 0, 70, 176f, 4, 5, imperial = true, target = 190)
        assertEquals(3964, imperial.calorieGoal)
        // 176 lb × 0.4536 ≈ 79.8 kg and 190 lb ≈ 86.2 kg.
        assertEquals(79.8f, imperial.currentWeight, 0.01f)
        assertEquals(86.2f, imperial.targetWeight, 0.01f)
    }
}
