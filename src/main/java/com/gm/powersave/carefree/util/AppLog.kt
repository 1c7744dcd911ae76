package com.gm.powersave.carefree.util

import android.util.Log

/**
 * Writes debug messages to Logcat under the single tag Carefree.
 */
object AppLog {
    private const val TAG = "Carefree"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
