/*
 * Shows the battery temperature and offers a cooling action. On creation it fills a text line, a
 * circular progress view and a tip from BatteryInfoProvider, then colours the screen red or green
 * depending on how long ago "start_cooling_time" was stored. Tapping the cooling button opens
 * CarefreePhoneCoolingActivity for a result, and a matching result re-runs only the colouring.
 */
package com.gm.powersave.carefree.ui.phonecool

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.config.BatteryInfoProvider
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.PreferenceStore
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.TryAgainClickBinder
import java.util.Date

class CarefreeStartCoolingActivity : BaseCarefreeActivity() {

    override fun setLayoutId(): Int {
        return R.layout.fragment_phone_cooling
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_cool_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        showData()
        TryAgainClickBinder.bind(findViewById<TextView>(R.id.tv_to_cooling),
                object : TryAgainClickBinder.OnEventClickListener {
                    override fun onEventClick() {
                        var intent = Intent(this@CarefreeStartCoolingActivity, CarefreePhoneCoolingActivity::class.java)
                        // Request code 300 is the one onActivityResult checks, together with
                        // result code 301.
                        startActivityForResult(intent, 300)
                    }
                })
        // Runs after showData, so the values are already filled and this step only sets colours,
        // icon and button background.
        refreshUi()
    }

    override fun initData() {
    }

    private fun showData() {
        // The temperature is truncated by toInt, so 36.8 shows as "36".
        findViewById<TextView>(R.id.tv_temp_one).text = BatteryInfoProvider.getInstance().getTemperature().toInt().toString()
        // The progress is twice the temperature, so 36.8 gives 73.6.
        findViewById<CarefreeCircleProgressView>(R.id.circle_progress).setProgress(BatteryInfoProvider.getInstance().getTemperature().toFloat() * 2, true)
        findViewById<TextView>(R.id.tv_tem_tip).text = "当前手机温度" + BatteryInfoProvider.getInstance().getTemperature().toInt() + "°，降温可缓解手机发热"
    }

    private fun refreshUi() {
        // The threshold is 1*60*1000*30 = 1,800,000 ms, which is 30 minutes. If that much time or
        // more has passed since the stored time, the red styling is applied. Otherwise the green
        // accent styling is applied.
        if (Date().time - PreferenceStore.getLong("start_cooling_time") >= 1 * 60 * 1000 * 30) {
            findViewById<CarefreeCircleProgressView>(R.id.circle_progress).setBackgroundCircleColor(resources.getColor(R.color.color_FFECEC))
            findViewById<CarefreeCircleProgressView>(R.id.circle_progress).setProgressColor(resources.getColor(R.color.color_FF6565))
            findViewById<ImageView>(R.id.iv_tem).setImageResource(R.mipmap.ic_tem_label)
            findViewById<TextView>(R.id.tv_temp_one).setTextColor(resources.getColor(R.color.color_FF6565))
            findViewById<TextView>(R.id.tv_temp_c).setTextColor(resources.getColor(R.color.color_FF6565))
            findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(R.drawable.shape_phone_22)
        } else {
            findViewById<CarefreeCircleProgressView>(R.id.circle_progress).setBackgroundCircleColor(resources.getColor(R.color.color_EAF7EB))
            findViewById<CarefreeCircleProgressView>(R.id.circle_progress).setProgressColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_tem).setImageResource(R.mipmap.ic_tem_label_green)
            findViewById<TextView>(R.id.tv_temp_one).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<TextView>(R.id.tv_temp_c).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(R.drawable.shape_coloraccent_25)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request and result pair triggers a refresh. showData is not called again, so
        // the temperature figures stay as first shown.
        if (requestCode == 300 && resultCode == 301) {
            refreshUi()
        }
    }
}
