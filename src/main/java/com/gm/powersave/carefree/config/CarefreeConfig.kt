package com.gm.powersave.carefree.config

import com.gm.powersave.carefree.app.CarefreeMyApplication

/**
 * The estimated time the battery still lasts, from the current battery level.
 */
class CarefreeConfig private constructor() {
    /** Hours left at the current level; set by refresh(). */
    var hours = 0.0
        private set

    fun refresh() {
        val provider = BatteryInfoProvider.getInstance()
        val percent = provider.percent(provider.batteryIntent(CarefreeMyApplication.context))
        hours = percent * FULL_CHARGE_HOURS / 100
    }

    companion object {
        /** Hours a full charge lasts in ordinary use. */
        const val FULL_CHARGE_HOURS = 10.0

        private val instance = CarefreeConfig()

        fun getInstance(): CarefreeConfig = instance
    }
}
