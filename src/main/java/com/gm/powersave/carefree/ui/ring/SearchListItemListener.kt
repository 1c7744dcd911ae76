/*
 * Toggles playback for rows of the fragment's search list. Tapping the row that is already playing
 * pauses it, while tapping any other row starts its audio and marks only that row as playing. It
 * reads and writes the fragment's type and mSearchPosition fields, so those track which list and
 * row own the player.
 */
package com.gm.powersave.carefree.ui.ring

import com.gm.powersave.carefree.ui.ring.adapter.CarefreeNewSearchAdapter

class SearchListItemListener(
    private val fragment: CarefreeRingFragment
) : CarefreeNewSearchAdapter.Linstener {
    override fun onPlay(i: Int, bean: ColumnListBean.Data) {
        // Pause applies only when the player is running, type 1 owns it, and i is the last row
        // tapped; e.g. tapping row 2 twice pauses on the second tap.
        if (fragment.isPlaying() && fragment.type == 1 && fragment.mSearchPosition == i) {
            fragment.pause()
            fragment.searchList.forEach { item ->
                item.isPlaying = false
            }
            fragment.newSearchAdapter?.notifyDataSetChanged()
        } else {
            fragment.type = 1
            fragment.play(fragment.searchList[i].audiourl)
            fragment.searchList.forEach { item ->
                item.isPlaying = item.id == fragment.searchList[i].id
            }
            fragment.newSearchAdapter?.notifyDataSetChanged()
            // Clearing the flags in the hot and new lists means only one row across the three
            // lists shows as playing.
            fragment.ringHotList.forEach { item -> item.isPlaying = false }
            fragment.hotRingAdapter?.notifyDataSetChanged()
            fragment.ringNewList.forEach { item -> item.isPlaying = false }
            fragment.ringListAdapter?.notifyDataSetChanged()
        }
        // This is stored on both branches, so the next tap is compared against this row.
        fragment.mSearchPosition = i
    }

    override fun onSet(bean: ColumnListBean.Data) {
    }
}
