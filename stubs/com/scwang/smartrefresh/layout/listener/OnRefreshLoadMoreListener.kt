// Stand-in for com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener of
// SmartRefreshLayout 1.x, which is not served here. Only what the app calls.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnRefreshLoadMoreListener {
    fun onRefresh(refreshLayout: RefreshLayout)

    fun onLoadMore(refreshLayout: RefreshLayout)
}
