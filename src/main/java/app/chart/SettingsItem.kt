package app.chart

/**
 * A drawer menu row: its title string resource and its icon drawable, both 0 until set.
 */
class SettingsItem {
    var titleRes: Int = 0
    var iconRes: Int = 0
}
