/*
 * Fills its lines once in initView from Build and from a single read of the sticky battery
 * broadcast, so the figures are the ones taken when the screen opened. With no broadcast, the
 * lines show 0%, 0.0°C and 0mV. initData fits the top bar under the status bar and sets the title.
 */
package com.gm.powersave.carefree.ui.home

import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.config.BatteryInfoProvider
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.StatusBarHelper

/**
 * Shows the device model, Android version and the battery's level, temperature and voltage.
 */
class CarefreePhoneDetailActivity : BaseCarefreeActivity() {
    override fun setLayoutId(): Int {
        return R.layout.sj_activity_phone_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val provider = BatteryInfoProvider.getInstance()
        val battery = provider.batteryIntent(this)
        findViewById<TextView>(R.id.tv_model).text = "型号：${Build.MODEL}"
        findViewById<TextView>(R.id.tv_android).text = "系统版本：Android ${Build.VERSION.RELEASE}"
        // percent() scales level by scale, so level 45 with scale 50 shows 90%.
        findViewById<TextView>(R.id.tv_level).text = "电量：${provider.percent(battery)}%"
        // The extra is in tenths of a degree, so 285 shows 28.5°C.
        findViewById<TextView>(R.id.tv_temperature).text = "温度：${provider.temperature(battery) ?: 0.0}°C"
        findViewById<TextView>(R.id.tv_voltage).text = "电压：${battery?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0}mV"
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_top))
        StatusBarHelper.setStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "手机详情"
    }
}
