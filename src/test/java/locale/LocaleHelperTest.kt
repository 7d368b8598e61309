/*
 * Checks that LocaleHelper saves a chosen language and applies it to contexts it wraps and to a
 * screen opened afterwards.
 */
package locale

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import android.widget.TextView
import com.velritra.calories.R
import com.velritra.calories.function.water.WaterGoalActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreDefaultLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun contextsAreWrappedInTheSavedLanguage() {
        val base = app.createConfigurationContext(app.resources.configuration)
        // While no language is saved, wrapContext returns the very context it was given.
        assertSame(base, LocaleHelper.wrapContext(base))

        LocaleHelper.setLocale(app, Locale("vi"))

        // After "vi" is saved, wrapping the same base gives a context whose first configured
        // locale is vi.
        assertEquals("vi", LocaleHelper.wrapContext(base).resources.configuration.locales[0].language)
        assertEquals("vi", LocaleHelper.getLocale(base).language)
    }

    @Test
    fun aScreenOpenedWithASavedLanguageShowsIt() {
        // Saved earlier (as on a previous run); the running application's resources are untouched.
        LocaleHelper.setLocale(app.createConfigurationContext(app.resources.configuration), Locale("de"))

        val activity = Robolectric.buildActivity(WaterGoalActivity::class.java).setup().get()

        assertEquals("de", activity.resources.configuration.locales[0].language)
        // The save label resolves to its German text, so the screen's resources follow the saved
        // language.
        assertEquals("Speichern", activity.findViewById<TextView>(R.id.tvSave).text.toString())
    }
}
