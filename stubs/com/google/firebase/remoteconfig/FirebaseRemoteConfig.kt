// Stand-in for Firebase Remote Config: no server, so the values are the in-app XML defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import startup.ContextInit

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, String>()
    private var settings: FirebaseRemoteConfigSettings? = null

    /** Reads `<defaultsMap><entry><key/><value/></entry></defaultsMap>` with the context ContextInit kept. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        // Without a context kept by ContextInit the task fails in this stub, unlike Firebase,
        // which reads the defaults with the app's own context.
        val context = ContextInit.context
            ?: return Tasks.forException(IllegalStateException("ContextInit.init was not called"))
        defaults.clear()
        context.resources.getXml(resourceId).use { parser ->
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                val start = parser.eventType == XmlPullParser.START_TAG
                when {
                    start && parser.name == "key" -> key = parser.nextText()
                    start && parser.name == "value" -> value = parser.nextText()
                    parser.eventType == XmlPullParser.END_TAG && parser.name == "entry" -> {
                        if (key != null && value != null) defaults[key] = value
                        key = null
                        value = null
                    }
                }
            }
        }
        return Tasks.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        // The settings are stored but never read in this stub, unlike Firebase, which applies them
        // to later fetches.
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** No server to fetch from: nothing new is activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = defaults[key] ?: ""

    fun getBoolean(key: String): Boolean = defaults[key]?.let { TRUE_VALUE.matches(it) } ?: false

    companion object {
        private val TRUE_VALUE = Regex("^(1|true|t|yes|y|on)$", RegexOption.IGNORE_CASE)
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
