package com.gm.powersave.carefree.ui.mulcall

/**
 * As an object, it has exactly one instance, created on first access.
 */
object TimerStopService {
}
