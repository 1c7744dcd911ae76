package com.gm.powersave.carefree.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/**
 * The view model is made and observed before initView and initData run.
 */
abstract class BaseCarefreeVMFragment<VM : ViewModel> : BaseCarefreeFragment() {

    protected lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.onViewCreated(view, savedInstanceState)
    }
}
