/*
 * Checks CalorieFormatter's energy conversion, which follows the application-wide unit, and its
 * number formatting, which ignores the default locale.
 */
package formatting

import com.velritra.calories.CaloApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalorieFormatterTest {

    @Test
    fun kilojoulesAreShownAndStoredAsKcal() {
        // With unit 1, 100 kcal is shown as 418 and 418 entered converts back to 100.
        // convertEnergy's second argument names the input's unit: 1 turns kJ into kcal and 0 turns
        // kcal into kJ.
        CaloApplication.getInstance().unit = 1
        assertEquals("418", CalorieFormatter.formatCalories(100))
        assertEquals(100, CalorieFormatter.toCalories(418))
        assertEquals(100, CalorieFormatter.convertEnergy(418, 1))
        assertEquals(418, CalorieFormatter.convertEnergy(100, 0))

        // With unit 0, display and input pass through unchanged.
        CaloApplication.getInstance().unit = 0
        assertEquals("100", CalorieFormatter.formatCalories(100))
        assertEquals(418, CalorieFormatter.toCalories(418))
    }

    @Test
    fun decimalsDropTrailingZerosAndKeepADot() {
        val saved = Locale.getDefault()
        // Germany's decimal separator is a comma, yet the output keeps a dot. Trailing zeros are
        // dropped, at most two decimals remain, and text that is not a number comes back as it is.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("48", CalorieFormatter.format("48.0"))
            assertEquals("48.5", CalorieFormatter.format("48.50"))
            assertEquals("1.23", CalorieFormatter.format("1.234"))
            assertEquals("1 cup", CalorieFormatter.format("1 cup"))
        } finally {
            Locale.setDefault(saved)
        }
    }
}
