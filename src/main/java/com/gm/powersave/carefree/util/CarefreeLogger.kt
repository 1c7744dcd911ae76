package com.gm.powersave.carefree.util

object CarefreeLogger {
    fun log(msg: String) = AppLog.d(msg)
}
