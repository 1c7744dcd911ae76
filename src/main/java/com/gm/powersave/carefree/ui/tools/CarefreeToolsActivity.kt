/*
 * Screen that offers three tools and opens one calculator activity for each tapped image. initView
 * applies the status bar top inset to the header layout and makes the back image finish the
 * screen. It then hands each tool image to TryAgainClickBinder with a listener that starts its
 * activity through Anko's startActivity.
 */
package com.gm.powersave.carefree.ui.tools

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.TryAgainClickBinder
import org.jetbrains.anko.startActivity

class CarefreeToolsActivity : BaseCarefreeActivity() {



    override fun setLayoutId(): Int {
        return R.layout.fragment_tools
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_tools_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Each listener is an anonymous object, so this@CarefreeToolsActivity is needed to reach
        // the activity as the Context that startActivity launches from.
        TryAgainClickBinder.bind(findViewById<ImageView>(R.id.iv_one), object : TryAgainClickBinder.OnEventClickListener{
            override fun onEventClick() {
                this@CarefreeToolsActivity.startActivity<CarefreeCalSCActivity>()
            }
        })
        TryAgainClickBinder.bind(findViewById<ImageView>(R.id.iv_two), object : TryAgainClickBinder.OnEventClickListener{
            override fun onEventClick() {
                this@CarefreeToolsActivity.startActivity<CarefreeBMICalculatorActivity>()
            }
        })
        TryAgainClickBinder.bind(findViewById<ImageView>(R.id.iv_three), object : TryAgainClickBinder.OnEventClickListener{
            override fun onEventClick() {
                this@CarefreeToolsActivity.startActivity<CarefreeCalHealthActivity>()
            }
        })
    }

    /**
     * Nothing is loaded here, since all setup happens in initView.
     */
    override fun initData() {
    }
}
