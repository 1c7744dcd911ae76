/*
 * Lets the user pick one of four display styles and return it to the caller. The caller's current
 * choice arrives as the int extra style and preselects that tile, while itemList holds the four
 * StyleItem entries that CarefreeStyleItemAdapter shows in a fixed two-column grid. A tap moves
 * the single check mark and records its index in mPosition, and Save returns the chosen style
 * number under selectStyle with result code 103.
 */
package com.gm.powersave.carefree.ui.mulcall

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.StatusBarHelper

class CarefreeSelectStyleActivity : BaseCarefreeActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_select_style
    }

    /**
     * Index into itemList that Save reports; it stays 0, meaning style 1, when the incoming style
     * is outside 1..4 and nothing is tapped.
     */
    private var mPosition = 0;
    private var styleItemAdapter: CarefreeStyleItemAdapter? = null
    private lateinit var itemList: ArrayList<StyleItem>
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopInsetDark(this, findViewById(R.id.rl_style_top))
        StatusBarHelper.setStatusBar(this, true)
        // Reads 0 when the extra is missing, which leaves every tile unchecked.
        val style = intent.getIntExtra("style", 0)
        // Save without a tap keeps the preselected style.
        if (style in 1..4) mPosition = style - 1
        itemList  = arrayListOf(
            StyleItem(1, R.mipmap.icon_style_1, style == 1),
            StyleItem(2, R.mipmap.icon_style_2,  style == 2),
            StyleItem(3, R.mipmap.icon_style_3, style == 3),
            StyleItem(4, R.mipmap.icon_style_4, style == 4))
        // Scrolling is turned off so the four tiles stay a fixed 2x2 grid.
        val lm = object : GridLayoutManager(this@CarefreeSelectStyleActivity, 2, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_style).layoutManager = lm
        styleItemAdapter = CarefreeStyleItemAdapter()
        findViewById<RecyclerView>(R.id.rcv_style).adapter = styleItemAdapter
        styleItemAdapter?.setNewInstance(itemList)
        styleItemAdapter?.setOnItemClickListener { _, _, position ->
            mPosition = position
            itemList.forEach {
                it.isCheck = false
            }
            // The reset above has already cleared every item, so this toggle always ends with the
            // tapped item checked and exactly one item checked in all.
            itemList[position].isCheck = !itemList[position].isCheck
            // The whole list is redrawn because both the old tile and the new tile change.
            styleItemAdapter?.notifyDataSetChanged()
        }
        // Back finishes without calling setResult, so only Save delivers result code 103.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val intent = Intent()
            // Example: style 3 is passed in and nothing is tapped, so mPosition is 2 and
            // itemList[2].style, which is 3, is returned.
            intent.putExtra("selectStyle", itemList[mPosition].style)
            setResult(103, intent)
            finish()
        }
    }

    override fun initData() {

    }
}
