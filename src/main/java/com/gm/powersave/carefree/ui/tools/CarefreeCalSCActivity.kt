/*
 * Runs a one-screen calculator that turns a single height entry into six target figures: a weight
 * in kg and five lengths in cm. initView wires every listener. The unit picked in a dialog is kept
 * only as the text of tv_height_unit, and toShowData later reads that text to choose its formula
 * branch. The calculate button validates the input in a fixed order, hides the keyboard, then
 * fills and reveals the result panel; reset hides the panel and returns the unit to cm.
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

class CarefreeCalSCActivity : BaseCarefreeActivity() {

    override fun setLayoutId(): Int {
        return R.layout.ac_cal_sc
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this, true)
        findViewById<TextView>(R.id.tv_title).text = "最佳身材计算器"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // A new dialog and option list are built on every click, so the dialog keeps no state
        // between openings; the chosen index is written straight into both unit labels.
        TryAgainClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_select_unit), object: TryAgainClickBinder.OnEventClickListener{
            override fun onEventClick() {
                var cList = ArrayList<String>()
                cList.add("厘米")
                cList.add("英寸")
                var dialog = CarefreeUnitDialog(this@CarefreeCalSCActivity, cList, "选择单位")
                dialog.setOnSelectClickListener(object : CarefreeUnitDialog.OnSelectClickListener {
                    override fun onSelect(which: Int) {
                        // Indices follow the order of cList, with 0 for the first entry and 1 for
                        // the second; any other index leaves both labels unchanged.
                        when (which) {
                            0 -> {
                               findViewById<TextView>(R.id.tv_height_unit).text = "cm"
                                findViewById<TextView>(R.id.tv_select_unit).text = "厘米"

                            }
                            1 -> {
                                findViewById<TextView>(R.id.tv_height_unit).text = "in"
                                findViewById<TextView>(R.id.tv_select_unit).text = "英寸"
                            }
                        }
                    }
                })
                dialog.show()
            }
        })
        findViewById<Button>(R.id.bt_js).setOnClickListener {
            if(findViewById<EditText>(R.id.et_height).text.toString().isEmpty()) {
                Toast.makeText(this@CarefreeCalSCActivity, "条件不足！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if(!NumberValidator.isValid(findViewById<EditText>(R.id.et_height).text.toString())) {
                Toast.makeText(this@CarefreeCalSCActivity, "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The 50 to 250 bounds are compared against the raw number whatever unit is selected.
            if(findViewById<EditText>(R.id.et_height).text.toString().toDouble() < 50|| findViewById<EditText>(R.id.et_height).text.toString().toDouble() > 250) {
                Toast.makeText(this@CarefreeCalSCActivity, "请输入正常的身高！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            toHideSoft()
            toShowData()
        }

        // Resetting the label to cm matters because toShowData picks its formulas from that label
        // text.
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.ll_result).visibility = View.GONE
            findViewById<EditText>(R.id.et_height).setText("")
            findViewById<TextView>(R.id.tv_height_unit).text = "cm"
            findViewById<TextView>(R.id.tv_select_unit).text = "厘米"
        }
    }

    /**
     * Re-reads the height text and unit label on every call rather than keeping them in fields; if
     * the label is neither cm nor in, all six strings stay empty and the views show only their
     * suffixes.
     */
    private fun toShowData() {
        findViewById<ConstraintLayout>(R.id.ll_result).visibility = View.VISIBLE
        var bzWeight: String = ""
        var bzYw: String = ""
        var bzXw: String = ""
        var bzTw: String = ""
        var bzDt: String = ""
        var bzXt: String = ""

        if(findViewById<TextView>(R.id.tv_height_unit).text == "cm"){
            // Example for 170 cm: weight (170 - 100) * 0.9 = 63.00, this waist line gives 62.90,
            // and the next lines give 90.10, 91.80, 52.00 (170 * 0.26 + 7.8) and 30.60.
            bzWeight = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble() - 100)*0.9)
            bzYw = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*0.37))
            bzXw = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*0.53))
            bzTw = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*0.54))
            bzDt = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*0.26+7.8))
            bzXt = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*0.18))
        }else if(findViewById<TextView>(R.id.tv_height_unit).text == "in"){
            // 1in = 2.54cm
            bzWeight = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*2.54 - 100)*0.9)
            // Inches are turned into centimetres before the same multipliers apply, so results
            // stay in cm; 70 in becomes 177.8 cm, giving weight 70.02 and this value 65.79.
            bzYw = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*2.54*0.37))
            bzXw = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*2.54*0.53))
            bzTw = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*2.54*0.54))
            bzDt = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*2.54*0.26+7.8))
            bzXt = String.format("%.2f", (findViewById<EditText>(R.id.et_height).text.toString().toDouble()*2.54*0.18))
        }


        // Weight gets a kg suffix and the five lengths a cm suffix, whatever unit was selected.
        findViewById<TextView>(R.id.tv_bz_weight).text = "${bzWeight}kg"
        findViewById<TextView>(R.id.tv_bz_yw).text = "${bzYw}cm"
        findViewById<TextView>(R.id.tv_bz_xw).text = "${bzXw}cm"
        findViewById<TextView>(R.id.tv_bz_tw).text = "${bzTw}cm"
        findViewById<TextView>(R.id.tv_bz_dt).text = "${bzDt}cm"
        findViewById<TextView>(R.id.tv_bz_xt).text = "${bzXt}cm"
    }
    private fun toHideSoft() {
        // The decor view's window token tells the input method manager which window's keyboard to
        // hide.
        val v = window.peekDecorView()
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }
    override fun initData() {
    }

}
