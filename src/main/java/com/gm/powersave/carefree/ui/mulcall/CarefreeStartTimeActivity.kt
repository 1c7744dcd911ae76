/*
 * Offers five delay choices of 5, 10, 20, 30 and 40 seconds in a non-scrolling list and returns
 * the one tapped. The caller's current value arrives as the int extra time and checks the matching
 * row; a value not in the list checks none. There is no save step: a tap checks the row, puts its
 * seconds under selectTime, sets result code 102 and closes at once.
 */
package com.gm.powersave.carefree.ui.mulcall

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.util.StatusBarHelper

class CarefreeStartTimeActivity : BaseCarefreeActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_select_time
    }
    private var timeItemAdapter: CarefreeTimeItemAdapter? = null
    private lateinit var itemList: ArrayList<TimeItem>
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopInsetDark(this, findViewById(R.id.rl_time_top))
        StatusBarHelper.setStatusBar(this, true)
        // Back finishes without a result, so the caller gets no selectTime.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val time = intent.getIntExtra("time", 0)
        itemList  = arrayListOf(
            TimeItem(5, time == 5),
            TimeItem(10, time == 10),
            TimeItem(20, time == 20),
            TimeItem(30, time == 30),
            TimeItem(40, time == 40)
        )
        val lm = object : LinearLayoutManager(this@CarefreeStartTimeActivity, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager = lm
        timeItemAdapter = CarefreeTimeItemAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_item).adapter = timeItemAdapter
        timeItemAdapter?.setNewInstance(itemList)
        timeItemAdapter?.setOnItemClickListener { _, _, position ->
            itemList.forEach {
                it.isCheck = false
            }
            // After the reset above, this toggle always leaves only the tapped row checked.
            itemList[position].isCheck = !itemList[position].isCheck
            // The new check mark shows only briefly, because the activity finishes right after.
            timeItemAdapter?.notifyDataSetChanged()
            val intent = Intent()
            // Example: tapping the third row returns 20.
            intent.putExtra("selectTime", itemList[position].time)
            setResult(102, intent)
            finish()
        }
    }

    override fun initData() {

    }


}
