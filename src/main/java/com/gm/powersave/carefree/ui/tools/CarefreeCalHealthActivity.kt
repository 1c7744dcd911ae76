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
import java.math.RoundingMode

/**
 * Function: 健康体重计算
 *
 * The healthy weight for a height is the one whose BMI lies in the normal band of the BMI screen,
 * 18.5 to under 23.
 */
class CarefreeCalHealthActivity : BaseCarefreeActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_cal_health
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        TryAgainClickBinder.bind(findViewById<TextView>(R.id.tv_reset), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                findViewById<ConstraintLayout>(R.id.con_result).visibility = View.GONE
                findViewById<EditText>(R.id.et_height).setText("")
                findViewById<EditText>(R.id.et_weight).setText("")
            }
        })

        // The same checks, in the same order and with the same bounds, as the BMI screen.
        TryAgainClickBinder.bind(findViewById<Button>(R.id.bt_js), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                val height = findViewById<EditText>(R.id.et_height).text.toString()
                val weight = findViewById<EditText>(R.id.et_weight).text.toString()
                if (height.isEmpty() || weight.isEmpty()) {
                    Toast.makeText(this@CarefreeCalHealthActivity, "条件不足！", Toast.LENGTH_SHORT).show()
                } else if (!NumberValidator.isValid(height) || !NumberValidator.isValid(weight)) {
                    Toast.makeText(this@CarefreeCalHealthActivity, "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                } else if (height.toDouble() < 50 || height.toDouble() > 300) {
                    Toast.makeText(this@CarefreeCalHealthActivity, "请输入正常的身高！", Toast.LENGTH_SHORT).show()
                } else if (weight.toDouble() < 0 || weight.toDouble() > 300) {
                    Toast.makeText(this@CarefreeCalHealthActivity, "请输入正常的体重！", Toast.LENGTH_SHORT).show()
                } else {
                    toHideSoft()
                    toShowData(BigDecimal(height), BigDecimal(weight))
                }
            }
        })
    }

    /**
     * function 显示数据
     * The height in cm is turned into metres and squared exactly, so 170 cm gives 2.89 and a
     * range of 53.47 to 66.47 kg (18.5 × 2.89 and 23 × 2.89, rounded half up).
     */
    private fun toShowData(height: BigDecimal, weight: BigDecimal) {
        findViewById<ConstraintLayout>(R.id.con_result).visibility = View.VISIBLE
        val square = height.movePointLeft(2).pow(2)
        val min = square.multiply(BigDecimal("18.5"))
        val max = square.multiply(BigDecimal("23"))
        findViewById<TextView>(R.id.tv_health_range).text =
            "${min.setScale(2, RoundingMode.HALF_UP)}kg ~ ${max.setScale(2, RoundingMode.HALF_UP)}kg"
        // The upper bound belongs to the band above, as a BMI of 23 is no longer normal.
        findViewById<TextView>(R.id.tv_health_state).text = if (weight < min) {
            "低于健康体重"
        } else if (weight < max) {
            "健康体重"
        } else {
            "高于健康体重"
        }
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setTranslucent(this, true)
        findViewById<TextView>(R.id.tv_title).text = "健康体重计算"
    }

    /**
     * function 隐藏键盘
     */
    private fun toHideSoft() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.peekDecorView().windowToken, 0)
    }
}
