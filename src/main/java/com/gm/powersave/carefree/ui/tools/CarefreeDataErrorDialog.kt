/*
 * Error notice dialog: it gives the base dialog the dialog_data_error layout and a width scale of
 * 0.8, returns null for both the enter and exit animators, and dismisses itself when bt_sure is
 * tapped through the once extension.
 */
package com.gm.powersave.carefree.ui.tools

import android.animation.AnimatorSet
import android.content.Context
import android.widget.Button
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.dialog.CarefreeBaseDialog
import com.gm.powersave.carefree.ext.once

class CarefreeDataErrorDialog(context: Context) : CarefreeBaseDialog(context) {


    override fun getContentViewId(): Int {
        return R.layout.dialog_data_error
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun init() {
        findViewById<Button>(R.id.bt_sure).once {
            dismiss()
        }
    }
}
