package com.gm.powersave.carefree.ext

import android.app.Activity

object ActivityActionHelper {
    /**
     * Runs the action unless the activity is already finishing or destroyed.
     */
    fun runActivityAction(activity: Activity, action: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) action()
    }
}
