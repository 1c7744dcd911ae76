/*
 * Lays activity content under a transparent status bar and pads top bars by the bar's height.
 * setTranslucent sets the transparent colour and the fullscreen layout flags, and
 * setLightStatusBar toggles dark icons; applyTopInset and the two helpers combine these. Each
 * change goes through the decor view's systemUiVisibility, OR-ing bits in and masking them out so
 * other flags are kept.
 */
package com.gm.powersave.carefree.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * The screens draw under a transparent status bar; their top bars are padded by its height.
 */
object StatusBarHelper {
    private fun statusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform dimension is not found, which leaves the padding unchanged.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun applyTopInset(context: Context, view: View) {
        // Adds to the existing padding, so calling it twice on one view pads it twice.
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight(context), view.paddingRight, view.paddingBottom)
        if (context is Activity) setTranslucent(context, true)
    }

    fun applyTopInsetDark(activity: Activity, view: View) {
        applyTopInset(activity, view)
        setLightStatusBar(activity, true)
    }

    fun setStatusBar(activity: Activity, dark: Boolean = false) {
        setTranslucent(activity, true)
        setLightStatusBar(activity, dark)
    }

    /**
     * Dark icons on a light status bar when light is true.
     */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (light) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun setTranslucent(activity: Activity, translucent: Boolean) {
        val window = activity.window
        val decor = window.decorView
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            // Only the fullscreen layout flag is cleared; the transparent colour and the
            // draws-system-bar-backgrounds flag stay.
            decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv()
        }
    }
}
