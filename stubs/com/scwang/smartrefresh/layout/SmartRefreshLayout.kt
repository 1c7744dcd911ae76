// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.x
// (com.scwang.smartrefresh:SmartRefreshLayout), which is not served here. Pull-to-refresh is
// androidx SwipeRefreshLayout's; load-more is raised when the list inside (the first RecyclerView
// or NestedScrollView) is scrolled down to its end. Only the members the app calls.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {

    private var listener: OnRefreshLoadMoreListener? = null
    private var enableLoadMore = true
    private var loadingMore = false
    private var list: View? = null

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener): RefreshLayout {
        this.listener = listener
        return this
    }

    // SwipeRefreshLayout tells its own listener only when the spinner's view animation ends (which
    // needs drawn frames); the pull is reported as soon as the gesture turns refreshing on.
    private inline fun <T> reportPull(gesture: () -> T): T {
        val wasRefreshing = isRefreshing
        return gesture().also { if (!wasRefreshing && isRefreshing) listener?.onRefresh(this) }
    }

    override fun onTouchEvent(ev: MotionEvent) = reportPull { super.onTouchEvent(ev) }

    override fun onStopNestedScroll(target: View) = reportPull { super.onStopNestedScroll(target) }

    override fun finishRefresh(): RefreshLayout {
        isRefreshing = false
        return this
    }

    override fun finishLoadMore(): RefreshLayout {
        loadingMore = false
        return this
    }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        enableLoadMore = enabled
        return this
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        when (val found = findList(this)) {
            is RecyclerView -> found.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) onScrolledDown()
                }
            })
            is NestedScrollView -> found.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                    if (scrollY > oldScrollY) onScrolledDown()
                })
        }
    }

    // Raised once at the end of the list, again only after finishLoadMore.
    private fun onScrolledDown() {
        if (enableLoadMore && !loadingMore && !isRefreshing && list?.canScrollVertically(1) == false) {
            loadingMore = true
            listener?.onLoadMore(this)
        }
    }

    // The list may sit inside another view: pull only when the list itself is at its top.
    override fun canChildScrollUp(): Boolean {
        return list?.canScrollVertically(-1) ?: super.canChildScrollUp()
    }

    private fun findList(view: View): View? {
        if (view is RecyclerView || view is NestedScrollView) {
            list = view
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
