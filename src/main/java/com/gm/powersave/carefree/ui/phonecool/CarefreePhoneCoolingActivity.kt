/*
 * Shows a three-second countdown, then records when it finished and closes with result 301. The
 * timer starts in initView and is cancelled in onDestroy, so leaving early through the back button
 * neither stores the time nor sets the result.
 */
package com.gm.powersave.carefree.ui.phonecool

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.PreferenceStore
import com.gm.powersave.carefree.util.StatusBarHelper
import java.util.Date

/**
 * Cools for 3 s, then stores the cooling time and returns result 301 to the start screen.
 */
class CarefreePhoneCoolingActivity : BaseCarefreeActivity() {
    private val cdTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Rounds the remaining time up to whole seconds, so 2999 ms shows 3s and 1000 ms shows
            // 1s.
            findViewById<TextView>(R.id.tv_count).text = "${(millisUntilFinished + 999) / 1000}s"
        }

        override fun onFinish() {
            if (isFinishing) return
            // Stored as epoch milliseconds under start_cooling_time.
            PreferenceStore.put("start_cooling_time", Date().time)
            setResult(301)
            finish()
        }
    }

    override fun setLayoutId() = R.layout.activity_phone_cooling

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        cdTimer.start()
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_top))
        StatusBarHelper.setStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "手机降温"
    }

    override fun onDestroy() {
        cdTimer.cancel()
        super.onDestroy()
    }
}
