package locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun contextsAreWrappedInTheSavedLanguage() {
        val base = app.createConfigurationContext(app.resources.configuration)
        assertSame(base, LocaleHelper.wrapContext(base))

        LocaleHelper.setLocale(app, Locale("vi"))

        assertEquals("vi", LocaleHelper.wrapContext(base).resources.configuration.locales[0].language)
        assertEquals("vi", LocaleHelper.getLocale(base).language)
    }
}
