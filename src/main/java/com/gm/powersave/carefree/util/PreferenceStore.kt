/*
 * Wraps one private SharedPreferences file named carefree, fetched from the application context on
 * each access. put picks the typed setter from the value's runtime type and stores anything else
 * as its toString text. Writes use apply, so they are not written to disk synchronously.
 */
package com.gm.powersave.carefree.util

import android.content.Context
import android.content.SharedPreferences
import com.gm.powersave.carefree.app.CarefreeMyApplication

/**
 * The app's key-value settings. A missing key reads as 0, false or null.
 */
object PreferenceStore {
    private const val NAME = "carefree"

    private val prefs: SharedPreferences
        get() = CarefreeMyApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)
}
