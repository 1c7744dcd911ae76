/*
 * Presents usage instructions as a full-width sheet pinned to the bottom of the screen, with a
 * frame animation playing. onCreate sets the content, resizes the window and starts the animation
 * kept in drawable, and onDestroy stops that animation if it is still running.
 */
package com.gm.powersave.carefree.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.gm.powersave.carefree.R

/**
 * 使用说明 Dialog（通过 Activity 模拟无边距全宽底部弹窗）
 */
class CarefreeUsageDialogActivity : AppCompatActivity() {
    /**
     * Kept as a field so onDestroy can stop the same animation that onCreate started; it is null
     * until onCreate reaches the cast.
     */
    private var drawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sj_activity_usage_dialog)

        // 设置窗口属性，贴底、无边距
        window.setGravity(Gravity.BOTTOM)
        // The attributes are edited and then assigned back to the window, which is what makes it
        // apply the full width and content height.
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams

        // 加载逐帧
        val imageView = findViewById<ImageView>(R.id.iv_usage_anim)
        // The ImageView's drawable in the layout must be an animation list; any other drawable
        // makes this cast throw.
        drawable = imageView.drawable as AnimationDrawable
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (drawable != null) {
            if (drawable!!.isRunning) {
                drawable!!.stop()
            }
        }
    }

}
