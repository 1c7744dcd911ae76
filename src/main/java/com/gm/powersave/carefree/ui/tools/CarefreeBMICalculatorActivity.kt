/*
 * Validates a height in centimetres and a weight typed by the user, then computes and shows the
 * BMI, a standard weight and a three-part rating. initView binds three actions: back, reset and
 * calculate. Calculate runs a chain of checks, and only when all of them pass does it hide the
 * keyboard and call toShowData. toShowData reads both EditTexts again rather than receiving
 * values, so the fields must still hold the validated text when it runs. Reset hides the result
 * panel and empties both fields.
 */
package com.gm.powersave.carefree.ui.tools

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.NumberValidator
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.TryAgainClickBinder

import java.math.BigDecimal

/**
 * Function: BMI指数计算
 *
 */
class CarefreeBMICalculatorActivity : BaseCarefreeActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_bmi
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { finish() }
        // Reset clears only the inputs and hides the panel; the result TextViews keep their old
        // text until the next calculation overwrites them.
        TryAgainClickBinder.bind(findViewById<TextView>(R.id.tv_reset), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                val layout_result = findViewById<ConstraintLayout>(R.id.con_result)
                layout_result.visibility = View.GONE
                findViewById<EditText>(R.id.et_height).setText("")
                findViewById<EditText>(R.id.et_weight).setText("")
            }
        })

        TryAgainClickBinder.bind(findViewById<Button>(R.id.bt_js), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                // The checks run in order and only the first one that fails shows its toast, so an
                // empty field is reported before an invalid number.
                if (findViewById<EditText>(R.id.et_height).text.toString().length == 0 ||
                    findViewById<EditText>(R.id.et_weight).text.toString().length == 0
                ) {
                    Toast.makeText(this@CarefreeBMICalculatorActivity, "条件不足！", Toast.LENGTH_SHORT).show()
                } else if (!NumberValidator.isValid(findViewById<EditText>(R.id.et_height).text.toString())
                    || !NumberValidator.isValid(findViewById<EditText>(R.id.et_weight).text.toString())
                ) {
                    Toast.makeText(this@CarefreeBMICalculatorActivity, "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                } else if (findViewById<EditText>(R.id.et_height).text.toString().toDouble() < 50 || findViewById<EditText>(R.id.et_height).text.toString().toDouble() > 300) {
                    Toast.makeText(this@CarefreeBMICalculatorActivity, "请输入正常的身高！", Toast.LENGTH_SHORT).show()

                } else if (
                    findViewById<EditText>(R.id.et_weight).text.toString().toDouble() < 0 ||
                    findViewById<EditText>(R.id.et_weight).text.toString().toDouble() > 300
                ) {
                    Toast.makeText(this@CarefreeBMICalculatorActivity, "请输入正常的体重！", Toast.LENGTH_SHORT).show()
                } else {
                    toHideSoft()
                    toShowData()
                }
            }
        })
    }

    /**
     * function 显示数据
     */
    private fun toShowData() {
        val layout_result = findViewById<ConstraintLayout>(R.id.con_result)
        layout_result.setVisibility(View.VISIBLE)
        // The value is height in metres squared, built from doubles; for example, 170 gives 1.7 ×
        // 1.7 ≈ 2.89.
        val heightSquared = findViewById<EditText>(R.id.et_height).text.toString().toDouble().let {
            BigDecimal(it / 100).multiply(
                findViewById<EditText>(R.id.et_height).text.toString().toDouble()
                    .let { BigDecimal(it / 100) })
        }

        val weight = findViewById<EditText>(R.id.et_weight).text.toString()
        // The division rounds to two decimals, half up; for example, 65 / 2.89 gives 22.49.
        val bmi = BigDecimal(weight).divide(heightSquared, 2, BigDecimal.ROUND_HALF_UP)
        findViewById<TextView>(R.id.tv_bmi_value).text = "${bmi}"
        // The standard weight is (height − 100) × 0.9, so 170 gives 63.00.
        findViewById<TextView>(R.id.tv_bz_weight).text = String
            .format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble() - 100) * 0.9)

        // Categories use the rounded BMI on half-open ranges: below 18.5, 18.5 to below 23, 23 to
        // below 30, and 30 or more. So 22.49 is 正常 and exactly 23.00 is 过重.
        if (bmi.toDouble() < 18.5) {
            findViewById<TextView>(R.id.tv_zk).text = "偏瘦"
            findViewById<TextView>(R.id.tv_jb).text = "低"
            findViewById<TextView>(R.id.tv_hs).text = "你的体型适合当模特"
        } else if (bmi.toDouble() >= 18.5 && bmi.toDouble() < 23) {
            findViewById<TextView>(R.id.tv_zk).text = "正常"
            findViewById<TextView>(R.id.tv_jb).text = "低"
            findViewById<TextView>(R.id.tv_hs).text = "哇，你的体型好标准"
        } else if (bmi.toDouble() >= 23 && bmi.toDouble() < 30) {
            findViewById<TextView>(R.id.tv_zk).text = "过重"
            findViewById<TextView>(R.id.tv_jb).text = "略高"
            findViewById<TextView>(R.id.tv_hs).text = "您的体型在大唐是标准身材哦"
        } else {
            findViewById<TextView>(R.id.tv_zk).text = "肥胖"
            findViewById<TextView>(R.id.tv_jb).text = "高"
            findViewById<TextView>(R.id.tv_hs).text = "额～自己开心就好！o(π--π)o"
        }
    }

    override fun initData() {
        // The top bar is padded below the status bar before translucency is turned on.
        StatusBarHelper.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setTranslucent(this, true)
        findViewById<TextView>(R.id.tv_title).text = "BMI指数计算"
    }


    /**
     * function 隐藏键盘
     */
    private fun toHideSoft() {
        // The keyboard is hidden using the window token of the decor view, whichever field has
        // focus.
        val v = window.peekDecorView()//获取当前窗体界面中的view对象
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0) //获取编辑框输入法对象，隐藏输入法
    }
}
