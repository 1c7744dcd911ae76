package com.gm.powersave.carefree.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.gm.powersave.carefree.R

/**
 * A dialog of the UpdateDialog style whose width is setWidthScale of the screen width. The enter
 * and exit animations may be null for none.
 */
abstract class CarefreeBaseDialog(context: Context) : Dialog(context, R.style.UpdateDialog) {

    abstract fun getContentViewId(): Int

    abstract fun init()

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    abstract fun setWidthScale(): Float

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        window?.let {
            val params = it.attributes
            params.width = (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt()
            it.attributes = params
        }
        init()
    }
}
