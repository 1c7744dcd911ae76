package com.gm.powersave.carefree.ui.huoshan.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.dialog.CarefreeBaseDialog

/**
 * Tells the user that storage access is needed; confirming calls the listener's sure() (ask again
 * or open the app settings, as the caller decides) and closes the tip, cancel only closes it.
 */
class CarefreePermissionsTipDialog(context: Context) : CarefreeBaseDialog(context) {
    var listener: OnSelectQuitListener? = null

    interface OnSelectQuitListener {
        fun sure()
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_permissions_tip_sure).setOnClickListener {
            listener?.sure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_permissions_tip_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_permissions_tip
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.80f
    }
}
