package com.gm.powersave.carefree

import android.app.Activity
import android.view.View
import com.gm.powersave.carefree.ext.ActivityActionHelper.runActivityAction
import com.gm.powersave.carefree.util.TryAgainClickBinder

/**
 * Other names for the click helpers of ext and TryAgainClickBinder.
 */
object ActivityActionHelper {
    object ButtonClickBinder {
        fun bind(activity: Activity, action: () -> Unit) = runActivityAction(activity, action)

        fun <T : View> bindClick(view: T, action: (T) -> Unit) = view.bind(action)
    }

    fun <T : View> T.bind(listener: (T) -> Unit) = TryAgainClickBinder.bind(this) { listener(this) }

    fun <T : View> T.bindClick(action: (T) -> Unit) = bind(action)
}
