package com.gm.powersave.carefree.util

import android.app.Activity

/**
 * Another name for PermissionUtils.openAppSettings.
 */
object PermissionSettingsHelper {

    fun openAppSettings(activity: Activity) = PermissionUtils.openAppSettings(activity)
}
