/*
 * A settings screen with two entries, about and usage, each opened through TryAgainClickBinder;
 * back finishes the screen. initView wires the clicks, and initData then fits the top bar under
 * the status bar and sets the title, in the order the base activity calls them.
 */
package com.gm.powersave.carefree.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.TryAgainClickBinder

/**
 * Settings screen: opens the about screen and the usage guide.
 */
class CarefreeMeActivity : BaseCarefreeActivity() {
    override fun setLayoutId(): Int {
        return R.layout.sj_activity_me
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        TryAgainClickBinder.bind(findViewById(R.id.ll_about)) {
            startActivity(Intent(this, CarefreeAboutUsActivity::class.java))
        }
        TryAgainClickBinder.bind(findViewById(R.id.ll_usage)) {
            startActivity(Intent(this, CarefreeUsageDialogActivity::class.java))
        }
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_top))
        StatusBarHelper.setStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "设置"
    }

}
