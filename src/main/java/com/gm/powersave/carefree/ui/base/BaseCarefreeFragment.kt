/*
 * Base for fragments: onCreateView inflates the layout without attaching it, because the fragment
 * manager attaches it. onViewCreated then calls initView and initData, so both can look up views.
 * BaseCarefreeVMFragment sets its view model before this runs.
 */
package com.gm.powersave.carefree.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates setLayoutResId, then initView and initData run once the view exists.
 */
abstract class BaseCarefreeFragment : Fragment() {

    abstract fun setLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
