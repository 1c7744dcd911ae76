package com.gm.powersave.carefree.util

object UpdateChecker {
    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9"; a missing
     * or non-numeric part counts as 0.
     */
    fun isNewer(installed: String, remote: String): Boolean {
        val a = installed.split(".")
        val b = remote.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) return y > x
        }
        return false
    }
}
