package locale

import android.content.Context
import android.content.res.Configuration
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/**
 * Keeps the language the user chose and applies it to the contexts that show text. It has its own
 * preferences file, because it already runs in attachBaseContext, before the Application exists.
 */
object LocaleHelper {
    private const val PREFS_NAME = "locale_prefs"
    private const val KEY_LANGUAGE = "language"

    private fun savedLanguage(context: Context): String? =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)

    /** A context whose resources use the saved language; the same context while none is saved. */
    fun wrapContext(context: Context): Context {
        val language = savedLanguage(context) ?: return context
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /** Updates the context's own resources in place and returns the same context. */
    fun applyLocale(context: Context): Context {
        savedLanguage(context)?.let { updateResources(context, Locale(it)) }
        return context
    }

    fun updateConfiguration(context: Context) {
        applyLocale(context)
    }

    fun getLocale(context: Context): Locale =
        savedLanguage(context)?.let { Locale(it) } ?: ConfigurationCompat.getLocales(context.resources.configuration)[0]

    fun setLocale(context: Context, locale: Locale) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_LANGUAGE, locale.language).apply()
        Locale.setDefault(locale)
        updateResources(context, locale)
    }

    @Suppress("DEPRECATION")
    private fun updateResources(context: Context, locale: Locale) {
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }
}
