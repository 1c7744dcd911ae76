package com.gm.powersave.carefree.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.config.BatteryInfoProvider
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.StatusBarHelper
import java.util.Date

/**
 * Opened by the home when a charger is plugged in: shows the level and that the phone is charging,
 * and records the plug-in for the charging history.
 */
class CarefreeChargingPowerActivity : BaseCarefreeActivity() {
    override fun setLayoutId(): Int {
        return R.layout.sj_activity_charging_power
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val provider = BatteryInfoProvider.getInstance()
        val percent = provider.percent(provider.batteryIntent(this))
        findViewById<TextView>(R.id.tv_level).text = "$percent%"
        findViewById<TextView>(R.id.tv_state).text = "充电中"
        // A screen rebuilt after a configuration change is the same plug-in.
        if (savedInstanceState == null) {
            CarefreeChargingHistoryActivity.record(Date().time, percent)
        }
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_top))
        StatusBarHelper.setStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "充电"
    }
}
