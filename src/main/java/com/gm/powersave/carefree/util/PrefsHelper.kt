package com.gm.powersave.carefree.util

/**
 * Reads flags with a caller's default from the same settings as PreferenceStore.
 */
class PrefsHelper private constructor() {

    fun getBoolean(key: String, default: Boolean): Boolean = PreferenceStore.prefs.getBoolean(key, default)

    companion object {
        private val instance = PrefsHelper()

        fun getInstance(): PrefsHelper = instance
    }
}
