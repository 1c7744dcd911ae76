package com.gm.powersave.carefree.ui.ring

import androidx.lifecycle.lifecycleScope
import com.gm.powersave.carefree.apib.CarefreeRetrofitClient
import com.gm.powersave.carefree.ui.ring.adapter.CarefreeHotRingAdapter
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.UUID

// Loads the hot ring column and wires the play buttons of its list.
fun CarefreeRingFragment.getDataList() {
    // Any failure below, including a null subHotId, goes to toException instead of escaping the
    // coroutine.
    lifecycleScope.launch {
        try {
            val params: MutableMap<String, Any> = HashMap()
            params["a"] = "YOUR_APP_KEY"
            params["id"] = subHotId!!
            params["px"] = from
            params["ps"] = 3
            // A fresh random token per request: 32 hex characters once the dashes are removed.
            params["tc"] = UUID.randomUUID().toString().replace("-", "")
            val apiService = CarefreeRetrofitClient(3).service
            val suspendResCodeList = apiService.getColumnList(params)
            // With no data, the previous list, adapter contents and listener stay as they were.
            if (suspendResCodeList.data == null) {
                return@launch
            }
            ringHotList = suspendResCodeList.data as MutableList<ColumnListBean.Data>
            hotRingAdapter?.setNewInstance(ringHotList)
            hotRingAdapter!!.setButtonListener(object : CarefreeHotRingAdapter.Linstener {
                override fun onSet(bean: ColumnListBean.Data) {
                }

                override fun onPlay(position: Int, bean: ColumnListBean.Data) {
                    // A second tap on the row already playing pauses it and clears every flag.
                    if (isPlaying && mHotPosition == position) {
                        pause()
                        ringHotList.forEach { it.playing = false }
                        hotRingAdapter?.notifyDataSetChanged()
                    } else {
                        type = 2
                        play(ringHotList[position].audiourl)
                        ringHotList.forEach { it.playing = it.id == ringHotList[position].id }
                        hotRingAdapter?.notifyDataSetChanged()
                        searchList.forEach { it.playing = false }
                        newSearchAdapter?.notifyDataSetChanged()
                        ringNewList.forEach { it.playing = false }
                        ringListAdapter?.notifyDataSetChanged()
                    }
                    // Recorded in both branches, so the next tap on this row toggles playback.
                    mHotPosition = position
                }
            })
        } catch (e: Exception) {
            toException(e)
        }
    }
}
