package com.gm.powersave.carefree.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Every screen sets its layout, then initView and initData run in that order.
 */
abstract class BaseCarefreeActivity : AppCompatActivity() {

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }
}
