/*
 * Exposes the countdown timer's persisted values as properties backed by PreferenceStore, so every
 * read and write goes straight to storage and nothing is cached here. timerState is stored as JSON
 * inside a StateWrapper, and the seconds and end flag are stored as plain values. hideNotification
 * cancels a posted notification by id through the system NotificationManager.
 */
package com.gm.powersave.carefree.ui.mulcall

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils

import com.gm.powersave.carefree.app.CarefreeMyApplication
import com.gm.powersave.carefree.ui.mulcall.gson.StateWrapper
import com.gm.powersave.carefree.ui.mulcall.gson.gson
import com.gm.powersave.carefree.util.PreferenceStore

object Config {
    var timerState: TimerState
    set(state) {
        PreferenceStore.put(TIMER_STATE_KEY, gson.toJson(StateWrapper(state)))
    }

    get() {
        val json = PreferenceStore.getString(TIMER_STATE_KEY)
        // A missing or empty stored string reads as TimerState.Idle, so the state is Idle before
        // the first write.
        return if (TextUtils.isEmpty(json)) {
            TimerState.Idle
        } else {
            // The JSON is read back through StateWrapper, the same shape the setter writes.
            gson.fromJson(json, StateWrapper::class.java).state
        }
    }

    var timerSeconds: Int
    set(value) {
        PreferenceStore.put(TIMER_SECONDS_KEY, value)
    }

    get() {
        return PreferenceStore.getInt(TIMER_SECONDS_KEY)
    }

    var timerEnd: Boolean
    get() {
        return PreferenceStore.getBoolean(TIMER_END)
    }

    set(bool) {
        return PreferenceStore.put(TIMER_END, bool)
    }

    fun hideNotification(id: Int) {
        val notificationManager = CarefreeMyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(id)
    }

    /**
     * Shared id for the timer notification, which can be passed to hideNotification to remove it.
     */
    const val TIMER_NOTIF_ID = 9999

    private const val TIMER_STATE_KEY = "timer_state"
    private const val TIMER_SECONDS_KEY = "timer_seconds"
    private const val TIMER_END = "timer_end"
}
