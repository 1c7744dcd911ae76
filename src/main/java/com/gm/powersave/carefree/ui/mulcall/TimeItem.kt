package com.gm.powersave.carefree.ui.mulcall

/**
 * One delay of the start-time picker, in seconds, and whether it is checked.
 */
data class TimeItem(val time: Int, var isCheck: Boolean)
