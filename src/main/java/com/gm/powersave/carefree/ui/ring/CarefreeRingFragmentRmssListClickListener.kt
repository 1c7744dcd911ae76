/*
 * Handles a tap on one suggested search term: index picks the term from rmSearchBean.data, which
 * becomes the fragment's searchContent, fills the search box and is stored in search history. The
 * history is then shown, or its layout is hidden when empty. Playback is paused, status is set to
 * "flow" and the search results are refreshed.
 */
package com.gm.powersave.carefree.ui.ring

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.powersave.carefree.R

class CarefreeRingFragmentRmssListClickListener(
    private val fragment: CarefreeRingFragment,
    private val rmSearchBean: RmSearchBean,
    private val index: Int
) :
    (TextView) -> Unit {

    override fun invoke(view: TextView) {
        fragment.toHideSoft()
        fragment.searchContent = rmSearchBean.data!![index]
        fragment.view!!.findViewById<EditText>(R.id.ring_r).setText(Editable.Factory.getInstance().newEditable((rmSearchBean.data!![index])))
        fragment.searchHiUtils!!.insertHistory(rmSearchBean.data!![index])
        val historyList = fragment.searchHiUtils!!.historyList
        if (historyList.size <= 0) {
            fragment.view!!.findViewById<LinearLayout>(R.id.ll_no_search_history).setVisibility(View.GONE)
        } else {
            fragment.view!!.findViewById<LinearLayout>(R.id.ll_no_search_history).setVisibility(View.VISIBLE)
            // The list is reversed before display, so the adapter shows it in the opposite order
            // from historyList.
            historyList.reverse()
            fragment.searchMPHistoryAdapter?.setNewInstance(historyList)
            fragment.searchMPHistoryAdapter?.notifyDataSetChanged();
            fragment.view!!.findViewById<RecyclerView>(R.id.re_ring_ssls).setAdapter(fragment.searchMPHistoryAdapter)
        }
        fragment.status = "flow"
        if (fragment.isPlaying()) {
            fragment.pause()
        }
        fragment.toRefreshSearchData()
    }
}
