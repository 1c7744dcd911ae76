package com.gm.powersave.carefree.model

/**
 * The battery level in percent and the temperature in °C as text (null when the system gives none).
 */
data class CarefreeBatteryChangeEvent(val percent: Int, val batteryTem: String?)
