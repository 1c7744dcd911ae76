// Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.x
// (com.scwang.smartrefresh:SmartRefreshLayout), which is not served here. Only what the app calls.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun finishRefresh(): RefreshLayout

    fun finishLoadMore(): RefreshLayout

    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
}
