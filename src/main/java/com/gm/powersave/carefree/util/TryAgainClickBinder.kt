package com.gm.powersave.carefree.util

import android.os.SystemClock
import android.view.View

/**
 * Click listeners that ignore a second tap on the same view within INTERVAL ms, so a quick double
 * tap runs the action once.
 */
object TryAgainClickBinder {
    private const val INTERVAL = 500L

    fun interface OnEventClickListener {
        fun onEventClick()
    }

    fun bind(view: View, listener: OnEventClickListener) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= INTERVAL) {
                last = now
                listener.onEventClick()
            }
        }
    }
}
