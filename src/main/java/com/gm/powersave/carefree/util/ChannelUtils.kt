/*
 * Reads the distribution channel from the application's CHANNEL meta-data, falling back to
 * official when there is no meta-data bundle or no such string.
 */
package com.gm.powersave.carefree.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {
    private const val CHANNEL_KEY = "CHANNEL"
    private const val DEFAULT_CHANNEL = "official"

    /**
     * The distribution channel named by the manifest's CHANNEL meta-data.
     */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString(CHANNEL_KEY) ?: DEFAULT_CHANNEL
    }
}
