package app.chart

/**
 * No check keeps min at or below max; both start at zero.
 */
class SettingsItem {
    var min: Int = 0
    var max: Int = 0
}
