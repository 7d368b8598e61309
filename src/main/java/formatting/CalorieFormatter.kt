package formatting

import android.widget.TextView
import com.velritra.calories.CaloApplication
import app.options.setVisibleOrHidden
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Calories are stored in kcal and shown in the unit the user picked (CaloApplication.unit: 1 is kJ,
 * anything else kcal), the same unit whose symbol OptionLabels shows.
 */
object CalorieFormatter {
    private const val KJ_PER_KCAL = 4.184

    private fun currentUnit(): Int = CaloApplication.getInstance().unit

    /** Stored kcal as text in the current unit. */
    fun formatCalories(calories: Int): String =
        (if (currentUnit() == 1) Math.round(calories * KJ_PER_KCAL).toInt() else calories).toString()

    /** A value typed in unit, as kcal to store. */
    fun toCalories(value: Int, unit: Int = currentUnit()): Int =
        if (unit == 1) Math.round(value / KJ_PER_KCAL).toInt() else value

    /** A value in fromUnit, in the other unit. */
    fun convertEnergy(value: Int, fromUnit: Int): Int =
        Math.round(if (fromUnit == 1) value / KJ_PER_KCAL else value * KJ_PER_KCAL).toInt()

    /**
     * A number with no decimals when whole ("48.0" gives "48"), else up to two, with a dot so the text
     * parses back. Other text comes back unchanged.
     */
    fun format(text: String): String {
        val value = text.toFloatOrNull() ?: return text
        return DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(value)
    }

    fun showNote(view: TextView, note: String?) {
        view.text = note
        view.setVisibleOrHidden(!note.isNullOrBlank())
    }
}
