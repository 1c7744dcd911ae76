/*
 * Shows a popup for one special-effect feature in one of two modes and passes the user's button
 * choice to a listener. When isRecommend is true, init shows a hint line picked by ttype, a random
 * usage percentage and an animated GIF. Otherwise it shows an unlock prompt, and isShowTry decides
 * whether the try text is visible. In both modes init then sets the background image and wires
 * three buttons: the unlock row calls sure, the try text calls tryIt, and close only dismisses.
 */
package com.gm.powersave.carefree.ui.huoshan.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.dialog.CarefreeBaseDialog

import java.util.Random

class CarefreeUseSpecialEffectDialog(
    context: Context,
    var ttype: Int,
    var isRecommend: Boolean,
    var isShowTry: Boolean
) : CarefreeBaseDialog(context) {
    /**
     * Null until setOnSelectButtonListener runs; every click handler calls it with ?., so with no
     * listener set the buttons only dismiss the dialog.
     */
    var listener: OnSelectQuitListener? = null
    var tcontext: Context = context

    /**
     * Whatever type is passed, this loads mnl_big into iv_bg_home_popup; the lookup is nullable,
     * so nothing happens when the layout has no such view.
     */
    fun setImagebg(type: Int) {
   if (type ==1) {
       val iv_bg_pop = findViewById<ImageView?>(R.id.iv_bg_home_popup)

       iv_bg_pop?.let {
           iv_bg_pop.setImageResource(R.mipmap.mnl_big)
       }
   }else {
       val iv_bg_pop = findViewById<ImageView?>(R.id.iv_bg_home_popup)

       iv_bg_pop?.let {
           iv_bg_pop.setImageResource(R.mipmap.mnl_big)
       }
   }
    }

    interface OnSelectQuitListener {
        fun sure()
        fun tryIt()
    }

    override fun init() {
            /*推荐弹窗*/
            if (isRecommend) {
                // Types 1 to 5 each pick their own hint line; any other value, including 0 or a
                // negative number, falls back to the same line as type 2.
                val st = when (ttype) {
                    1 -> {
                        "风格转换 任你挑选"
                    }
                    2 -> {
                        "网红打卡 爆款漫画"
                    }
                    3 -> {
                        "黑白上色 轻松一键"
                    }
                    4 -> {
                        "任意照片 大片处理"
                    }
                    5 -> {
                        "想要变美 一键搞定"
                    }
                    else -> {
                        "网红打卡 爆款漫画"
                    }
                }
                findViewById<TextView>(R.id.tv_hint).setText(st)
                findViewById<TextView>(R.id.tv_unlock_home_pop).setText("试试看")
                // nextInt(21) yields 0..20, so num is always between 80 and 100 inclusive; for
                // example 7 gives 87. A new number is drawn each time init runs.
                val num = Random().nextInt((100 - 80) + 1) + 80
                findViewById<TextView>(R.id.tv_try_home_popup).setText("$num%的用户都在玩")
                // The lock icon is hidden and the GIF view is shown, and the unlock branch below
                // reverses both, so the two never appear together.
                findViewById<ImageView>(R.id.iv_unlock_home_popup).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_gif_recommend).visibility = View.VISIBLE
                Glide.with(context).asGif().load(R.mipmap.home_recommend).into(findViewById<ImageView>(R.id.iv_gif_recommend))
            }else
                /*未解锁弹窗*/{
                  findViewById<TextView>(R.id.tv_hint).setText("观看激励视频后解锁")
                  findViewById<TextView>(R.id.tv_unlock_home_pop).setText("立即解锁")
                  findViewById<TextView>(R.id.tv_try_home_popup).setText("先试试")
                  findViewById<ImageView>(R.id.iv_unlock_home_popup).visibility = View.VISIBLE
                  findViewById<ImageView>(R.id.iv_gif_recommend).visibility = View.GONE
                // Only the unlock mode changes the try text's visibility; the recommend mode
                // leaves it as the layout sets it.
                if (isShowTry) {
                    findViewById<TextView>(R.id.tv_try_home_popup).visibility = View.VISIBLE
                }else
                    findViewById<TextView>(R.id.tv_try_home_popup).visibility = View.GONE
            }
               setImagebg(ttype)

        // The listener is told first and the dialog is dismissed after, so the callbacks run while
        // the dialog is still showing.
        findViewById<LinearLayout>(R.id.ll_unlock_home_popup).setOnClickListener {
            listener?.sure()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_try_home_popup).setOnClickListener {
            listener?.tryIt()
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_close_home_popup).setOnClickListener {
            dismiss()
        }
    }

    /**
     * init looks up views in this layout with non-null lookups, so every id it uses must exist
     * here.
     */
    override fun getContentViewId(): Int {
        return R.layout.home_popup_wn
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
