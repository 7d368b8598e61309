package prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.velritra.calories.CaloApplication

/**
 * The app's settings in one SharedPreferences file. Int, Long, Float, Boolean and String are stored
 * as such, any other object as JSON.
 */
class PreferenceHelper private constructor() {

    // Taken from the Application itself: its applicationContext getter goes through LocaleHelper.
    private val prefs: SharedPreferences
        get() = CaloApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val PREFS_NAME = "calories_prefs"
        private val helper by lazy { PreferenceHelper() }

        @JvmStatic
        fun getInstance(): PreferenceHelper = helper
    }

    fun init() {
        prefs
    }

    /**
     * A missing key gives the type's default: 0 for numbers, false for Boolean, null otherwise.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, clazz: Class<T>): T {
        return when (clazz) {
            Int::class.java, Int::class.javaObjectType -> prefs.getInt(key, 0)
            Long::class.java, Long::class.javaObjectType -> prefs.getLong(key, 0L)
            Float::class.java, Float::class.javaObjectType -> prefs.getFloat(key, 0f)
            Boolean::class.java, Boolean::class.javaObjectType -> prefs.getBoolean(key, false)
            String::class.java -> prefs.getString(key, null)
            else -> prefs.getString(key, null)?.let { gson.fromJson(it, clazz) }
        } as T
    }

    fun <T> get(key: String, clazz: Class<T>, defaultValue: T): T {
        return if (prefs.contains(key)) get(key, clazz) else defaultValue
    }

    /** A null value removes the key. */
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, gson.toJson(value))
        }
        editor.apply()
    }

    fun contains(key: String): Boolean = prefs.contains(key)

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
