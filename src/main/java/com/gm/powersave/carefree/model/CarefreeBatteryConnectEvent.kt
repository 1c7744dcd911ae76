package com.gm.powersave.carefree.model

/**
 * Whether a charger is plugged in, as the system's battery broadcasts tell it.
 */
data class CarefreeBatteryConnectEvent(val isConnected: Boolean)
