/*
 * Fetches one page of ring list entries for CarefreeRingFragment and applies it to the fragment's
 * list and refresh layout. loadNewRingList builds the request from the fragment's subNewId and
 * from offset, calls the column-list service and passes the result to processDataList.
 * processDataList stops the refresh or load-more indicator, enables load-more by page size, then
 * replaces or appends to the list. Caught exceptions go through finishRefreshOrLoadMore and
 * toException, so the indicator stops on failure too.
 */
package com.gm.powersave.carefree.ui.ring

import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.apib.CarefreeRetrofitClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.UUID

suspend fun loadNewRingList(fragment: CarefreeRingFragment) = with(fragment) {
    try {
        val map: MutableMap<String, Any> = HashMap()
        map["a"] = "YOUR_APP_ID"
        // subNewId must be set before this call; if it is null, the !! throws and the catch below
        // handles it.
        map["id"] = subNewId!!
        map["px"] = from
        // The page size of 10 must match the 10 that processDataList checks to decide whether more
        // pages exist.
        map["ps"] = 10
        // random request token without dashes
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val bean: ColumnListBean =
            CarefreeRetrofitClient(3).service
                .getColumnList(map)
        processDataList(bean)
    } catch (e: Exception) {
        finishRefreshOrLoadMore()
        toException(e)
    }
}

private fun CarefreeRingFragment.processDataList(bean: ColumnListBean) {
    try {
        // A from of 0 marks a first page (refresh); any other value marks a load-more.
        if (from == 0) {
            view!!.findViewById<SmartRefreshLayout>(R.id.yc1)
                ?.finishRefresh()
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.yc1)
                ?.finishLoadMore()
        }
        val dataList = bean.data
        if (null == dataList) {
            // Null data leaves the list and the load-more state unchanged.
            return
        }
        // fewer than a full page means there is nothing more to load
        if (dataList.size < 10) {
            view!!.findViewById<SmartRefreshLayout>(R.id.yc1)
                ?.setEnableLoadMore(false)
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.yc1)
                ?.setEnableLoadMore(true)
        }
        // A first page replaces ringNewList; later pages append to it, so the adapter shows every
        // page loaded so far.
        if (from == 0) {
            ringNewList = dataList as MutableList<ColumnListBean.Data>
            ringListAdapter?.setNewInstance(ringNewList)
        } else {
            ringNewList.addAll(dataList as MutableList<ColumnListBean.Data>)
            ringListAdapter?.setList(ringNewList)
        }
        ringListAdapter?.setButtonListener(CarefreeRingNewListener(this))
    } catch (e: Exception) {
        finishRefreshOrLoadMore()
        toException(e)
    }
}

private fun CarefreeRingFragment.finishRefreshOrLoadMore() {
    if (from == 0) {
        view!!.findViewById<SmartRefreshLayout>(R.id.yc1)
            ?.finishRefresh()
    } else {
        view!!.findViewById<SmartRefreshLayout>(R.id.yc1)
            ?.finishLoadMore()
    }
}
