package com.gm.powersave.carefree.ui.phonecool

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.StatusBarHelper

/**
 * The end of power optimization: extra "type" 1 when it has just run, 0 when it ran in the last
 * 15 minutes.
 */
class CarefreePowerOptimizationFinishActivity : BaseCarefreeActivity() {
    override fun setLayoutId() = R.layout.activity_power_optimization_finish

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_result).text =
            if (intent.getIntExtra("type", 1) == 1) "优化完成" else "刚刚已优化过，无需重复优化"
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_top))
        StatusBarHelper.setStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "省电优化"
    }
}
