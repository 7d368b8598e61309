/*
 * Describes one selectable language, where a nameRes or flagRes of 0 means no resource.
 */
package app.language.picker

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class LanguageItem(
    val symbol: String,
    @param:StringRes val nameRes: Int,
    @param:DrawableRes val flagRes: Int,
    val name: String? = null
)
