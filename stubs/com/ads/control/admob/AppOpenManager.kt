// Stand-in for the ads library's app-open ad manager: keeps its switches, never loads or shows an ad.
package com.ads.control.admob

class AppOpenManager private constructor() {
    private var appResumeEnabled = false
    private val excludedActivities = mutableSetOf<Class<*>>()

    /** Enables the app-open ad on resume. */
    fun enableAppResume() {
        appResumeEnabled = true
    }

    /** Disables the app-open ad on resume. */
    fun disableAppResume() {
        appResumeEnabled = false
    }

    /** Excludes an activity from the app-open ad. */
    fun disableAppResumeWithActivity(activityClass: Class<*>) {
        excludedActivities.add(activityClass)
    }

    companion object {
        private val instance = AppOpenManager()

        @JvmStatic
        fun getInstance(): AppOpenManager = instance
    }
}
