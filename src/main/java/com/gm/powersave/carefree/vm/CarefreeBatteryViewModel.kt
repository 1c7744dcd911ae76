/*
 * Listens for battery broadcasts on the application context and republishes them as two LiveData
 * streams that screens observe. One receiver handles three actions. A battery-changed broadcast
 * feeds both streams: level and temperature go to the change stream, and the plugged flag goes to
 * the connection stream. Plug and unplug broadcasts feed only the connection stream. The init
 * block registers the receiver and onCleared unregisters it, so the two must stay paired.
 */
package com.gm.powersave.carefree.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.gm.powersave.carefree.config.BatteryInfoProvider
import com.gm.powersave.carefree.model.CarefreeBatteryChangeEvent
import com.gm.powersave.carefree.model.CarefreeBatteryConnectEvent

/**
 * Turns the system's battery broadcasts into battery change and charger connection events.
 * The receiver is registered while this view model lives.
 */
class CarefreeBatteryViewModel(application: Application) : AndroidViewModel(application) {
    private val connectEvent = MutableLiveData<CarefreeBatteryConnectEvent>()
    private val changeEvent = MutableLiveData<CarefreeBatteryChangeEvent>()

    /**
     * Sets values with setValue rather than postValue. This relies on the broadcast being
     * delivered on the main thread, which is what registerReceiver does when no handler is given.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> connectEvent.value = CarefreeBatteryConnectEvent(true)
                Intent.ACTION_POWER_DISCONNECTED -> connectEvent.value = CarefreeBatteryConnectEvent(false)
                Intent.ACTION_BATTERY_CHANGED -> {
                    // Temperature may be null and is then passed on as a null string rather than
                    // the text "null", because of the safe call.
                    val provider = BatteryInfoProvider.getInstance()
                    changeEvent.value = CarefreeBatteryChangeEvent(
                        provider.percent(intent), provider.temperature(intent)?.toString()
                    )
                    // The plugged extra is 0 on battery and a nonzero charger type otherwise, so a
                    // value such as 2 reads as connected. A missing extra falls back to 0 and
                    // reads as unplugged.
                    connectEvent.value = CarefreeBatteryConnectEvent(
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                    )
                }
            }
        }
    }

    init {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last battery state at
        // once. Both streams therefore get a first value without waiting for a change.
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        application.registerReceiver(receiver, filter)
    }

    fun batteryConnectEvent(): LiveData<CarefreeBatteryConnectEvent> = connectEvent

    fun batteryChangeEvent(): LiveData<CarefreeBatteryChangeEvent> = changeEvent

    override fun onCleared() {
        // Unregistering a receiver that was never registered throws, so this call depends on the
        // registration in init.
        getApplication<Application>().unregisterReceiver(receiver)
    }
}
