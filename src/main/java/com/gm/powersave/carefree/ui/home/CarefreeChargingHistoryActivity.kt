/*
 * Shows the plug-in records that CarefreeChargingPowerActivity adds through record(), all kept in
 * one preference string. The list is built once in initView, so a record added while this screen
 * is open only appears on the next visit.
 */
package com.gm.powersave.carefree.ui.home

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.PreferenceStore
import com.gm.powersave.carefree.util.StatusBarHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lists the recorded plug-ins, newest first.
 */
class CarefreeChargingHistoryActivity : BaseCarefreeActivity() {
    override fun setLayoutId(): Int {
        return R.layout.sj_activity_charging_history
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // Splitting on ';' leaves an empty last piece, which the filter drops. An unset key gives
        // no rows, so the empty view shows. For example, "t,80;" gives one row with t formatted
        // and level 80%.
        val rows = (PreferenceStore.getString(KEY_HISTORY) ?: "").split(";").filter { it.isNotEmpty() }.map {
            // Each record needs exactly two comma-separated parts and a numeric time, otherwise
            // this line throws.
            val (time, level) = it.split(",")
            "${format.format(Date(time.toLong()))}    电量 $level%"
        }
        val list = findViewById<ListView>(R.id.lv_history)
        list.emptyView = findViewById(R.id.tv_empty)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }

    override fun initData() {
        StatusBarHelper.applyTopInset(this, findViewById(R.id.rl_top))
        StatusBarHelper.setStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "充电记录"
    }

    companion object {
        /** Records as "time,level;" with the newest first. */
        private const val KEY_HISTORY = "charging_history"

        fun record(time: Long, percent: Int) {
            // Prepending keeps the newest record first without sorting, and the stored string
            // grows with every call.
            PreferenceStore.put(KEY_HISTORY, "$time,$percent;" + (PreferenceStore.getString(KEY_HISTORY) ?: ""))
        }
    }
}
