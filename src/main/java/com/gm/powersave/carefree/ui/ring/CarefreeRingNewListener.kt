/*
 * Handles play taps in the new-ring list of CarefreeRingFragment with the same toggle that
 * loadHotRingList uses. A tap on the row already playing pauses it. Any other tap makes this list
 * the owner (type 0), plays that row, marks only it by id and clears the other lists' flags.
 */
package com.gm.powersave.carefree.ui.ring

import android.annotation.SuppressLint
import com.gm.powersave.carefree.ui.ring.adapter.CarefreeRingListAdapter

@SuppressLint("NotifyDataSetChanged")
class CarefreeRingNewListener(private val fragment: CarefreeRingFragment) : CarefreeRingListAdapter.Linstener {

    override fun onSet(bean: ColumnListBean.Data) {
    }

    override fun onPlay(position: Int, bean: ColumnListBean.Data) {
        if (fragment.isPlaying() && fragment.type == 0 && fragment.mNewPosition == position) {
            fragment.pause()
            fragment.ringNewList.forEach { it.isPlaying = false }
            fragment.ringListAdapter?.notifyDataSetChanged()
        } else {
            fragment.type = 0
            fragment.play(fragment.ringNewList[position].audiourl)

            fragment.ringNewList.forEach { it.isPlaying = it.id == fragment.ringNewList[position].id }
            fragment.ringListAdapter?.notifyDataSetChanged()

            fragment.searchList.forEach { it.isPlaying = false }
            fragment.newSearchAdapter?.notifyDataSetChanged()

            fragment.ringHotList.forEach { it.isPlaying = false }
            fragment.hotRingAdapter?.notifyDataSetChanged()
        }
        // Kept after both branches so that onCompletion clears this row.
        fragment.mNewPosition = position
    }

}
