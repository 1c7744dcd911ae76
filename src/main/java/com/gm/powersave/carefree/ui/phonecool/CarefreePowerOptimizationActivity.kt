package com.gm.powersave.carefree.ui.phonecool

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.config.CarefreeConfig
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.PreferenceStore
import com.gm.powersave.carefree.util.StatusBarHelper
import android.widget.TextView
import java.util.Date

class CarefreePowerOptimizationActivity : BaseCarefreeActivity() {
    /**
     * Fires once after three seconds; the one-second ticks do nothing, so only onFinish acts.
     */
    private val cdTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // If the activity is already closing, nothing is launched and the countdown ends
            // silently.
            if (isFinishing) return
            startActivity(
                Intent(
                    this@CarefreePowerOptimizationActivity,
                    CarefreePowerOptimizationFinishActivity::class.java
                ).putExtra("type", 1)
            )
            finish()
        }
    }

    override fun setLayoutId() = R.layout.activity_power_optimization

    override fun initView(savedInstanceState: Bundle?) {
        PreferenceStore.put("isFirst1", true)
        // A detection within the last 15 minutes goes straight to the result screen
        if (Date().time - PreferenceStore.getLong("start_detection_time") < 15 * 60 * 1000) {
            startActivity(
                Intent(
                    this@CarefreePowerOptimizationActivity,
                    CarefreePowerOptimizationFinishActivity::class.java
                ).putExtra("type", 0)
            )
            // Returning here skips saving a new timestamp and starting the timer, so the 15-minute
            // window still counts from the last full run.
            finish()
            return
        }
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_battery))
        // The config is refreshed before hours is read, so the figures below use its latest
        // values.
        CarefreeConfig.getInstance().refresh()
        if (CarefreeConfig.getInstance().hours > 0) {
            // For example, 2.75 hours gives hour 2 and minute (0.75 × 60) = 45, shown as "2h45m".
            val hour = CarefreeConfig.getInstance().hours.toInt()
            val minute = ((CarefreeConfig.getInstance().hours - hour) * 60).toInt()
            val spanText = SpannableString(Math.abs(hour).toString() + "h" + Math.abs(minute) + "m")
            // Only the single "h" and "m" letters are set to 16dp. The digits contain no letters,
            // so indexOf finds the unit characters.
            spanText.setSpan(
                AbsoluteSizeSpan(16, true),
                spanText.indexOf("h"),
                spanText.indexOf("h") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanText.setSpan(
                AbsoluteSizeSpan(16, true),
                spanText.indexOf("m"),
                spanText.indexOf("m") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_available_time).text = spanText
        }
        // This timestamp makes a reopen within 15 minutes take the early branch above.
        PreferenceStore.put("start_detection_time", Date().time)
        cdTimer.start()
    }

    override fun initData() {

    }

    override fun onDestroy() {
        // The timer is cancelled so onFinish cannot start the result screen after the activity is
        // destroyed.
        cdTimer.cancel()
        super.onDestroy()
    }

    /**
     * Without a call to super, the back button does nothing while the countdown runs.
     */
    override fun onBackPressed() {

    }
}
