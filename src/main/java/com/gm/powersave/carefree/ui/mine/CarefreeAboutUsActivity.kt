/*
 * Shows a static about screen: setLayoutId supplies the layout, initView makes the back arrow
 * close the screen, and initData pads the top bar below the status bar and fills in the title and
 * version.
 */
package com.gm.powersave.carefree.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.AppVersionUtils
import com.gm.powersave.carefree.util.StatusBarHelper

class CarefreeAboutUsActivity : BaseCarefreeActivity() {
    override fun setLayoutId(): Int {
        return R.layout.sj_activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_top))
        StatusBarHelper.setStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version name is prefixed with V, so a version name of 1.2.0 is shown as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${AppVersionUtils.getVersionName()}"
    }

}
