package com.gm.powersave.carefree.util

import com.gm.powersave.carefree.app.CarefreeMyApplication

object AppVersionUtils {
    /**
     * The installed versionName from the manifest, or "" when the package manager has none.
     */
    fun getVersionName(): String {
        val context = CarefreeMyApplication.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
