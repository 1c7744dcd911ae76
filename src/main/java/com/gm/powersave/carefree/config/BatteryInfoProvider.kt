package com.gm.powersave.carefree.config

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Holds the last battery temperature the home received, and reads the system's battery state.
 */
class BatteryInfoProvider private constructor() {
    private var temperature = 0.0

    fun getTemperature(): Double = temperature

    fun setTemperature(temperature: Double) {
        this.temperature = temperature
    }

    /**
     * The system's last ACTION_BATTERY_CHANGED broadcast (it is sticky), or null before the first one.
     */
    fun batteryIntent(context: Context): Intent? =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    /**
     * The level in percent of a battery broadcast; 0 when there is none.
     */
    fun percent(intent: Intent?): Int {
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        return if (scale > 0) level * 100 / scale else 0
    }

    /**
     * The temperature in °C of a battery broadcast (the system sends tenths of a degree), or null.
     */
    fun temperature(intent: Intent?): Double? =
        if (intent?.hasExtra(BatteryManager.EXTRA_TEMPERATURE) == true)
            intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0 else null

    companion object {
        private val instance = BatteryInfoProvider()

        fun getInstance(): BatteryInfoProvider = instance
    }
}
