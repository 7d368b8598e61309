package app.chart

/**
 * A drawer menu row: min holds its title string resource and max its icon drawable, both 0 until set.
 */
class SettingsItem {
    var min: Int = 0
    var max: Int = 0
}
