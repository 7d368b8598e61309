package app.options

/**
 * Ad placements; key is the remote-config key that switches each one (res/xml/remote_config_defaults.xml).
 */
enum class AdPlacement {
    APP_OPEN_RESUME,
    BANNER_HOME,
    INTER_FINISH_FILL_INFO,
    INTER_PLUS,
    INTER_SPLASH_2,
    INTER_SPLASH_3,
    NATIVE_ACTIVITY,
    NATIVE_ADD_NEW_FOOD,
    NATIVE_ENTER_NUTRI_INFO,
    NATIVE_GOAL,
    NATIVE_GOAL_HOME,
    NATIVE_GOAL_WEIGHT,
    NATIVE_INFORMATION,
    NATIVE_LANGUAGE_2,
    NATIVE_ONBOARDING,
    NATIVE_QUICK_ADD,
    NATIVE_REPORT,
    NATIVE_START;

    val key: String get() = name.lowercase()
}
