package com.gm.powersave.carefree.ui.ring

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.apib.CarefreeRetrofitClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.UUID

/**
 * Loads page searchFrom of the rings matching searchContent, 10 a page like the newest list:
 * page 0 replaces searchList, later pages are appended, a short page turns load-more off. `wss`
 * shows when nothing is found. Failures go to toException, as the other loaders do.
 */
suspend fun loadSearchList(fragment: CarefreeRingFragment) = with(fragment) {
    val refreshLayout2 = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
    try {
        val map: MutableMap<String, Any> = HashMap()
        map["a"] = "YOUR_APP_KEY"
        map["w"] = searchContent ?: ""
        map["px"] = searchFrom
        map["ps"] = 10
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val bean = CarefreeRetrofitClient(3).service.getSearchList(map)
        if (searchFrom == 0) refreshLayout2.finishRefresh() else refreshLayout2.finishLoadMore()
        val dataList = bean.data ?: emptyList()
        refreshLayout2.setEnableLoadMore(dataList.size >= 10)
        if (searchFrom == 0) {
            searchList = dataList.toMutableList()
            newSearchAdapter?.setNewInstance(searchList)
        } else {
            searchList.addAll(dataList)
            newSearchAdapter?.setList(searchList)
        }
        val nothingFound = searchList.isEmpty()
        requireView().findViewById<TextView>(R.id.wss).visibility = if (nothingFound) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = if (nothingFound) View.GONE else View.VISIBLE
        newSearchAdapter?.setButtonListener(SearchListItemListener(this))
    } catch (e: Exception) {
        if (searchFrom == 0) refreshLayout2.finishRefresh() else refreshLayout2.finishLoadMore()
        toException(e)
    }
}
