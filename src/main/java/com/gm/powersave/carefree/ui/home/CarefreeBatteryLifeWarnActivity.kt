/*
 * Reads the sticky battery broadcast once in initView and fills the health, temperature and
 * voltage lines from it, so the values do not refresh while the screen stays open. The optimize
 * button goes through TryAgainClickBinder. initData then fits the top bar under the status bar and
 * sets the title.
 */
package com.gm.powersave.carefree.ui.home

import android.content.Intent
import android.os.BatteryManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.config.BatteryInfoProvider
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.ui.phonecool.CarefreePowerOptimizationActivity
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.TryAgainClickBinder

/**
 * Battery-life warning: the battery's health, temperature and voltage, and the way to power
 * optimization.
 */
class CarefreeBatteryLifeWarnActivity : BaseCarefreeActivity() {
    override fun setLayoutId(): Int {
        return R.layout.sj_activity_battery_life_warn
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val provider = BatteryInfoProvider.getInstance()
        val battery = provider.batteryIntent(this)
        // A null broadcast gives null here, and any health value not listed, such as unspecified,
        // falls to the last, unknown label.
        findViewById<TextView>(R.id.tv_health).text = "电池健康：" +
            when (battery?.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
                BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
                BatteryManager.BATTERY_HEALTH_COLD -> "过冷"
                BatteryManager.BATTERY_HEALTH_DEAD -> "损坏"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "电压过高"
                else -> "未知"
            }
        // temperature() divides tenths by ten, so an extra of 312 shows 31.2°C; with no extra the
        // line shows 0.0°C.
        findViewById<TextView>(R.id.tv_temperature).text = "电池温度：${provider.temperature(battery) ?: 0.0}°C"
        // Voltage is the raw millivolt extra, and 0 when there is no broadcast.
        findViewById<TextView>(R.id.tv_voltage).text = "电池电压：${battery?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0}mV"
        TryAgainClickBinder.bind(findViewById(R.id.tv_optimize)) {
            startActivity(Intent(this, CarefreePowerOptimizationActivity::class.java))
        }
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_top))
        StatusBarHelper.setStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "电池寿命"
    }
}
