/*
 * Reports whether the active network is connected, using the application context; it returns false
 * when there is no active network.
 */
package com.gm.powersave.carefree.util

import android.content.Context
import android.net.ConnectivityManager
import com.gm.powersave.carefree.app.CarefreeMyApplication

object CarefreeCoroutineUtil {
    fun isNetworkConnected(): Boolean {
        val manager = CarefreeMyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
