/*
 * Keeps two fixed language lists and maps between a language's code symbol and its localized
 * display name. flagLanguages carries flag drawables, while allLanguages sets flagRes to 0 so
 * LanguageAdapter hides the flag for those rows. Both lookups search only allLanguages and fall
 * back to its first entry, "en". The lookups are member extensions of Context, so callers need
 * LanguageRegistry in scope as the dispatch receiver.
 */
package app.language.picker

import android.content.Context
import com.caloriescounter.tracker.healthy.R

object LanguageRegistry {
    val flagLanguages = listOf(
        LanguageItem("en", R.string.english, R.drawable.ic_en),
        LanguageItem("hi", R.string.hindi, R.drawable.ic_hi),
        LanguageItem("de", R.string.german, R.drawable.ic_germany),
        LanguageItem("pt", R.string.portuguese, R.drawable.ic_pt),
        LanguageItem("ko", R.string.korean, R.drawable.ic_korean),
        LanguageItem("ja", R.string.japanese, R.drawable.ic_japan),
    )

    /**
     * There are 18 entries, and their order matters because the first one is the fallback for both
     * lookups below.
     */
    val allLanguages = listOf(
        LanguageItem("en", R.string.english, 0),
        LanguageItem("zh", R.string.chinese, 0),
        LanguageItem("hi", R.string.hindi, 0),
        LanguageItem("es", R.string.spanish, 0),
        LanguageItem("fr", R.string.french, 0),
        LanguageItem("ru", R.string.russian, 0),
        LanguageItem("pt", R.string.portuguese, 0),
        LanguageItem("bn", R.string.bengali, 0),
        LanguageItem("de", R.string.german, 0),
        LanguageItem("ja", R.string.japanese, 0),
        LanguageItem("mr", R.string.marathi, 0),
        LanguageItem("te", R.string.telugu, 0),
        LanguageItem("tr", R.string.turkish, 0),
        LanguageItem("ta", R.string.tamil, 0),
        LanguageItem("ko", R.string.korean, 0),
        LanguageItem("vi", R.string.vietnamese, 0),
        LanguageItem("it", R.string.italian, 0),
        LanguageItem("th", R.string.thai, 0)
    )

    // Falls back to the first language when no display name matches
    fun Context.getSymbolForName(name: String): String {
        // Each entry's name is compared with getString on this Context, so the argument must be
        // the exact text in that Context's current locale. For example, the German display name as
        // this Context renders it returns "de".
        return allLanguages.find {
            getString(it.nameRes) == name
        }.let { language ->
            (language ?: allLanguages.first()).symbol
        }
    }

    // Falls back to the first language when no symbol matches
    fun Context.getNameForSymbol(symbol: String): String {
        // Matching is exact and case sensitive, so "DE" falls back to the English name. The
        // returned name is localized by this Context.
        return allLanguages.find {
            it.symbol == symbol
        }.let { language ->
            (language ?: allLanguages.first()).nameRes.let { nameRes ->
                getString(nameRes)
            }
        }
    }
}
