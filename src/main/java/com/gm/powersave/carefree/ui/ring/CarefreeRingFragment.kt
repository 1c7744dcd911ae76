/*
 * Drives the ringtone screen, which has two panels. The home panel (yc1) holds an auto-scrolling
 * banner, a hot grid and a new list. The search panel (yc2) shows either the history block (yc3)
 * or paged results (refreshLayout2). Loading starts at initData: it checks the network and fetches
 * the column tree, which fills the banner and the sub-column ids, and only then are the hot and
 * new lists requested. All lists share one MediaPlayer; type and the three position fields record
 * which list and row own it, so onCompletion can clear the right flag, while status records what
 * the try-again button reloads.
 */
package com.gm.powersave.carefree.ui.ring

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.apib.CarefreeRetrofitClient
import com.gm.powersave.carefree.ext.once
import com.gm.powersave.carefree.ui.base.BaseCarefreeFragment
import com.gm.powersave.carefree.ui.ring.adapter.CarefreeHotRingAdapter
import com.gm.powersave.carefree.ui.ring.adapter.CarefreeNewSearchAdapter
import com.gm.powersave.carefree.ui.ring.adapter.CarefreeRingListAdapter
import com.gm.powersave.carefree.ui.ring.adapter.CarefreeSearchHistoryAdapter
import com.gm.powersave.carefree.util.AppLog
import com.gm.powersave.carefree.util.CarefreeCoroutineUtil
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.TryAgainClickBinder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.squareup.picasso.Picasso
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

// Loads the hot ring column and wires the play buttons of its list.
fun loadHotRingList(fragment: CarefreeRingFragment) = with(fragment) {
    // The request runs in the fragment's lifecycleScope, so the coroutine that called this
    // function from getDataList finishes as soon as this one is launched; hotListJob does not
    // follow the request.
    lifecycleScope.launch {
        try {
            // px is the page index taken from from, ps asks for 3 items, which fill exactly one
            // row of the three-column grid set up in initView, and tc is a fresh 32-character
            // token made from a random UUID with its four dashes removed.
            val params: MutableMap<String, Any> = HashMap()
            params["a"] = "YOUR_APP_KEY"
            // subHotId is filled by getData before it calls getDataList, and toRefreshGetData
            // calls getDataList only when subHotId is non-empty.
            params["id"] = subHotId!!
            params["px"] = from
            params["ps"] = 3
            params["tc"] = UUID.randomUUID().toString().replace("-", "")
            val apiService = CarefreeRetrofitClient(3).service
            val response = apiService.getColumnList(params)
            // A response with no data leaves the current hot list and adapter untouched.
            if (response.data == null) {
                return@launch
            }
            // The new page replaces ringHotList rather than being appended, so a load-more shows
            // the next three items in place of the previous ones.
            ringHotList = response.data as MutableList<ColumnListBean.Data>
            hotRingAdapter?.setNewInstance(ringHotList)
            // The listener is set again on every load; onSet does nothing here.
            hotRingAdapter!!.setButtonListener(object : CarefreeHotRingAdapter.Linstener {
                override fun onSet(bean: ColumnListBean.Data) {
                }

                override fun onPlay(position: Int, bean: ColumnListBean.Data) {
                    // A tap pauses only when the player is running, the hot list (type 2) owns it
                    // and the same row is tapped. While the clip is still preparing, isPlaying()
                    // is false, so a second tap on the same row plays it again instead of pausing.
                    if (isPlaying() && type == 2 && mHotPosition == position) {
                        pause()
                        ringHotList.forEach { it.isPlaying = false }
                        hotRingAdapter?.notifyDataSetChanged()
                    } else {
                        // Any other tap makes the hot list the owner, restarts the player on the
                        // tapped clip and marks only the row with its id. The flags of the search
                        // and new lists are cleared so that only one row on screen shows as
                        // playing.
                        type = 2
                        play(ringHotList[position].audiourl)
                        ringHotList.forEach { it.isPlaying = it.id == ringHotList[position].id }
                        hotRingAdapter?.notifyDataSetChanged()
                        searchList.forEach { it.isPlaying = false }
                        newSearchAdapter?.notifyDataSetChanged()
                        ringNewList.forEach { it.isPlaying = false }
                        ringListAdapter?.notifyDataSetChanged()
                    }
                    // Stored in both branches because onCompletion indexes ringHotList with it to
                    // clear the flag of the last tapped row.
                    mHotPosition = position
                }
            })
        } catch (e: Exception) {
            // Only timeout and SSL handshake failures change the screen; toException ignores any
            // other exception.
            toException(e)
        }
    }
}

/**
 * The fragment is also the completion listener of its own MediaPlayer: play registers it, and
 * onPause and onHiddenChanged call onCompletion directly to clear a row's playing flag.
 */
class CarefreeRingFragment : BaseCarefreeFragment(),
    MediaPlayer.OnCompletionListener {
    /**
     * Main-thread handler that runs the banner auto-advance; run keeps the posted Runnable so
     * onDestroyView can remove it.
     */
    private var handler: Handler = Handler()
    private var run: Runnable? = null
    /**
     * Rows of the new list; each row's isPlaying flag drives its play state in ringListAdapter.
     */
    var ringNewList: MutableList<ColumnListBean.Data> = ArrayList()
    /**
     * Page index for the home lists: onRefresh sets it to 0 and each onLoadMore adds one before
     * the reload.
     */
    var from = 0
    var ringListAdapter: CarefreeRingListAdapter? = null
    var hotRingAdapter: CarefreeHotRingAdapter? = null
    /**
     * Sub-column ids that getData picks out of the column tree; the more buttons pass them on as
     * "subid".
     */
    var subNewId: String? = null//最新
    var subHotId: String? = null
    /**
     * Mode the try-again button reloads: "ring" reloads the home panel, while "search", "flow",
     * "history" and "editText" rerun the current search.
     */
    var status = "ring"
    var searchList: MutableList<ColumnListBean.Data> = ArrayList()
    var newSearchAdapter: CarefreeNewSearchAdapter? = null
    /**
     * Trimmed query for the current search; set to an empty string when the field is cleared.
     */
    var searchContent: String? = null
    /**
     * Page index of the search results, reset to 0 on pull-down or when the query field becomes
     * empty.
     */
    var searchFrom = 0
    var searchMPHistoryAdapter: CarefreeSearchHistoryAdapter? = null
    var searchHiUtils: SearchHiUtils? = null
    /**
     * Single player shared by all lists; it is created in initView, then released and set to null
     * in onDestroyView.
     */
    private var mMideaPlayer: MediaPlayer? = null
    /**
     * Row last tapped in the search list, -1 until the first tap; onCompletion reads it when type
     * is 1, as it reads mHotPosition for 2 and mNewPosition for 0.
     */
    var mSearchPosition = -1
    var ringHotList: MutableList<ColumnListBean.Data> = ArrayList()
    var mHotPosition = -1
    private var mAudioBean: ColumnListBean.Data?=null
    var mNewPosition = -1
    /**
     * True from prepareAsync until the prepared callback fires; pause() does nothing during this
     * window.
     */
    private var isPreparing = false
    /**
     * Image entries of the banner column, filled by getData just before initBanner runs.
     */
    private var bannerlist: List<ColumnSutBean.Data.Col>?=null
    /**
     * Also 2 for the hot list, as set by loadHotRingList; onCompletion branches on this value.
     */
    var type=0//0表示铃声列表新铃声 1表示搜索列表铃声
    private val REQUEST_CODE_GENERAL_SET_RING = 10000
    private var subLXId:String?=null
    private var subDYId:String?=null

    /**
     * Binds every view listener. The MediaPlayer is created here, so play() does nothing and
     * isPlaying() returns false until this has run.
     */
    override fun initView() {
        val newRingTopLayout = requireView().findViewById<RelativeLayout>(R.id.rl_new_ring_top)
        // Each panel's top bar gets the status bar inset.
        StatusBarHelper.applyTopInset(requireActivity(), newRingTopLayout)
        val ringTopLayout = requireView().findViewById<RelativeLayout>(R.id.rl_ring)
        StatusBarHelper.applyTopInset(requireActivity(), ringTopLayout)
        mMideaPlayer=MediaPlayer()
        val rcv_hot_ring = requireView().findViewById<RecyclerView>(R.id.rcv_hot_ring)
        // Hot rings use a three-column grid; new rings and search results use vertical lists.
        rcv_hot_ring.layoutManager = GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
        hotRingAdapter = CarefreeHotRingAdapter()
        rcv_hot_ring.setAdapter(hotRingAdapter)
        val rcv_new_ring = requireView().findViewById<RecyclerView>(R.id.rcv_new_ring)
        rcv_new_ring.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        ringListAdapter = CarefreeRingListAdapter()
        rcv_new_ring.setAdapter(ringListAdapter)
        val re_ring_sslb = requireView().findViewById<RecyclerView>(R.id.re_ring_sslb)
        re_ring_sslb.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        newSearchAdapter = CarefreeNewSearchAdapter()
        re_ring_sslb.setAdapter(newSearchAdapter)
        val ll_ring_new = requireView().findViewById<ImageView>(R.id.ll_ring_new)
        // Each more button opens CarefreeClassifyRingActivity with a title in "name" and a
        // sub-column id in "subid"; that id is still null if getData has not yet found it.
        TryAgainClickBinder.bind(ll_ring_new, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(requireContext(), CarefreeClassifyRingActivity::class.java)
                intent.putExtra("subid", subNewId)
                intent.putExtra("name", "最新")
                startActivity(intent)
            }
        })
        val tv_new_song = requireView().findViewById<TextView>(R.id.tv_new_song)
        TryAgainClickBinder.bind(tv_new_song, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //更多
                val intent = Intent(requireContext(), CarefreeClassifyRingActivity::class.java)
                intent.putExtra("subid", subNewId)
                intent.putExtra("name", "最新铃声")
                startActivity(intent)
            }
        })
        val ll_ring_hot = requireView().findViewById<ImageView>(R.id.ll_ring_hot)
        TryAgainClickBinder.bind(ll_ring_hot, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //更多最热
                val intent = Intent(requireContext(), CarefreeClassifyRingActivity::class.java)
                intent.putExtra("subid", subHotId)
                intent.putExtra("name", "最热")
                startActivity(intent)
            }
        })
        val tv_recommend_song = requireView().findViewById<TextView>(R.id.tv_recommend_song)
        TryAgainClickBinder.bind(tv_recommend_song, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //更多
                val intent = Intent(requireContext(), CarefreeClassifyRingActivity::class.java)
                intent.putExtra("subid", subHotId)
                intent.putExtra("name", "推荐歌曲")
                startActivity(intent)
            }
        })
        val ll_ring_dy = requireView().findViewById<ImageView>(R.id.ll_ring_dy)
        TryAgainClickBinder.bind(ll_ring_dy, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //更多抖音热歌
                val intent = Intent(requireContext(), CarefreeClassifyRingActivity::class.java)
                intent.putExtra("subid", subDYId)
                intent.putExtra("name", "抖音热歌")
                startActivity(intent)
            }
        })

        val ll_ring_lx = requireView().findViewById<ImageView>(R.id.ll_ring_lx)
        TryAgainClickBinder.bind(ll_ring_lx, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //更多
                val intent = Intent(requireContext(), CarefreeClassifyRingActivity::class.java)
                intent.putExtra("subid", subLXId)
                intent.putExtra("name", "网络流行")
                startActivity(intent)
            }
        })
        val ll_ring_more = requireView().findViewById<ImageView>(R.id.ll_ring_more)
        // ll_ring_more sends only a name and no "subid".
        TryAgainClickBinder.bind(ll_ring_more, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //更多
                val intent = Intent(requireContext(), CarefreeClassifyRingActivity::class.java)
                intent.putExtra("name", "分类")
                startActivity(intent)
            }
        })
        val tv_try_again = requireView().findViewById<TextView>(R.id.tv_try_again)
        // Try again reruns whatever status says was last shown; passing true makes the offline
        // path show a toast as well.
        TryAgainClickBinder.bind(tv_try_again, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                when(status){
                    "ring"->{
                        toGetData(true)
                    }
                    "search","flow","history"/*搜索历史*/,"editText"/*输入*/->{
                        toRefreshSearchData(true)
                    }
                }
            }
        })
        // 下拉刷新，加载监听
        val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
        // Home paging: a pull-up asks for the next page, and a pull-down restarts at page 0 after
        // pausing playback. Both go through toRefreshGetData, which checks the network first.
        yc1?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // 加载更多
                from++
                status="ring"
                toRefreshGetData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                //  刷新
                from = 0
                status="ring"
                if(isPlaying()){
                    pause()
                }
                toRefreshGetData()
            }
        })

        //搜索时监听
        val refreshLayout2 = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
        // Search paging follows the same pattern with searchFrom, through toRefreshSearchData.
        refreshLayout2?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //  加载更多
                searchFrom++
                status="search"
                toRefreshSearchData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                //  刷新
                searchFrom = 0
                status="search"
                if(isPlaying()){
                    pause()
                }
                toRefreshSearchData()
            }
        })


        //切换到搜索布局
        val rr_ring = requireView().findViewById<TextView>(R.id.rr_ring)
        // Entering search hides the home panel and shows the search panel with its history block;
        // the results list stays hidden until a query runs.
        TryAgainClickBinder.bind(rr_ring, object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
                refreshLayout.visibility = View.GONE
                val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
                yc2.visibility = View.VISIBLE
                val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
                yc3.visibility = View.VISIBLE
                val refreshLayout2 = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
                refreshLayout2?.visibility = View.GONE
            }
        })
        val tv_cancel = requireView().findViewById<TextView>(R.id.tv_cancel)
        TryAgainClickBinder.bind(tv_cancel, object : TryAgainClickBinder.OnEventClickListener {
            // Cancel records the "qx" analytics event, sets the mode back to home and leaves
            // search through toCancelSearch.
            override fun onEventClick() {
                //取消点击事件
                MobclickAgent.onEvent(requireActivity(), "qx")
                status="ring"
                toCancelSearch()
            }
        })

        searchHiUtils = SearchHiUtils()
        searchMPHistoryAdapter = CarefreeSearchHistoryAdapter()
        // Deleting a history entry uses the list that deleteHistoryList returns. When that list is
        // empty, the ll_no_search_history block is hidden; otherwise the block is shown and the
        // adapter is rebound to the remaining entries.
        searchMPHistoryAdapter?.setDeleteListener(object : CarefreeSearchHistoryAdapter.Linstener {
            override fun onClick(name: String) {
                AppLog.d("delete name $name")
                val deleteHistoryList = searchHiUtils!!.deleteHistoryList(name)
                if (deleteHistoryList.size <= 0) {
                    //没有搜索记录
                    val llNoSearchHistory =
                        requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                    llNoSearchHistory.visibility = View.GONE
                } else {
                    val llNoSearchHistory =
                        requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                    llNoSearchHistory.visibility = View.VISIBLE
                    searchMPHistoryAdapter?.setNewInstance(deleteHistoryList)
                    searchMPHistoryAdapter?.notifyDataSetChanged()
                }
            }
        })
        // Any exception while setting up the history list is swallowed, so the rest of initView
        // still runs.
        try {
            val re_ring_ssls = requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
            re_ring_ssls.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            val listutils = searchHiUtils!!.historyList
            if (listutils.size <= 0) {
                //没有搜索记录
                val llNoSearchHistory =
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                llNoSearchHistory.visibility = View.GONE
            } else {
                val llNoSearchHistory =
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                llNoSearchHistory.visibility = View.VISIBLE
            }
            re_ring_ssls.setAdapter(searchMPHistoryAdapter)
            // The stored history is reversed before display.
            listutils.reverse()
            searchMPHistoryAdapter?.setNewInstance(listutils)
            // The click handler reads the history again and reverses it the same way, so position
            // points at the entry shown on screen, then searches that entry through ssls.
            searchMPHistoryAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                val list = searchHiUtils!!.historyList
                Collections.reverse(list)
                ssls(list[position].toString())
            }
        } catch (ignored: Exception) {
        }
        val ll_ring_qkls = requireView().findViewById<LinearLayout>(R.id.ll_ring_qkls)
        // Clearing history re-reads the list and shows or hides the history block by its size, as
        // the other history paths do.
        ll_ring_qkls.once {

            searchHiUtils!!.clearHistory()
            val listutils = searchHiUtils!!.historyList
            if (listutils.size <= 0) {
                //没有搜索记录
                val llNoSearchHistory =
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                llNoSearchHistory.visibility = View.GONE

            } else {
                val llNoSearchHistory =
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                llNoSearchHistory.visibility = View.VISIBLE
                searchMPHistoryAdapter?.setNewInstance(listutils)
                searchMPHistoryAdapter?.notifyDataSetChanged()
            }
        }

        val ring_r: EditText = requireView().findViewById<EditText>(R.id.ring_r)
        // Emptying the field resets the search page to 0 and clears the query, so the next search
        // starts from the first page.
        ring_r.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val ring_r: EditText = requireView().findViewById<EditText>(R.id.ring_r)
                // Checks the field's current text rather than the charSequence argument.
                if (ring_r.text.length == 0) {
                    searchFrom = 0
                    searchContent = ""
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Only the keyboard's search action is handled. Non-empty raw text consumes the action
        // even when trimming leaves nothing: two spaces have length 2 and pass the check, but the
        // trimmed query is empty, so no search runs and true is still returned. Empty text shows a
        // toast and falls through to false.
        requireView().findViewById<EditText>(R.id.ring_r)
            .setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (requireView().findViewById<EditText>(R.id.ring_r).getText().length > 0) {
                        //搜索
                        //隐藏键盘
                        toHideSoft()
                        searchContent = ring_r.getText().toString().trim()
                        ring_r.setSelection(ring_r.getText().length)
                        if (!TextUtils.isEmpty(searchContent)) {
                            // The query is saved to history before the search runs; the refreshed
                            // list is reversed for display and the adapter is attached again.
                            searchHiUtils!!.insertHistory(searchContent!!)
                            val listutils = searchHiUtils!!.historyList
                            if (listutils.size <= 0) {
                                //没有搜索记录
                                val llNoSearchHistory =
                                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                                llNoSearchHistory.visibility = View.GONE
                            } else {
                                val llNoSearchHistory =
                                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                                llNoSearchHistory.visibility = View.VISIBLE
                                listutils.reverse()
                                searchMPHistoryAdapter?.setNewInstance(listutils)
                                searchMPHistoryAdapter?.notifyDataSetChanged()
                                val re_ring_ssls = requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                                re_ring_ssls.setAdapter(searchMPHistoryAdapter)
                            }
                            // Marks the mode as a typed search so try-again reruns it, and pauses
                            // any clip before the results reload.
                            status="editText"
                            if(isPlaying()){
                                pause()
                            }
                            toRefreshSearchData()
                        }
                        return@OnEditorActionListener true
                    } else {
                        Toast.makeText(requireContext(), "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
                    }
                }
                false
            })




    }

    /**
     * Leaves search mode. Online, it shows the home panel and hides both search views; offline, it
     * shows only the no-network block. Either way the query text is cleared and the keyboard
     * hidden.
     */
    private fun toCancelSearch() {

        if (CarefreeCoroutineUtil.isNetworkConnected()) {
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.VISIBLE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.GONE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.GONE
        } else {
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.GONE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.GONE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.VISIBLE
        }
        requireView().findViewById<EditText>(R.id.ring_r).setText("")
        toHideSoft()
        // Only a clip started from the search results is stopped; a home clip keeps playing. The
        // flags in searchList are cleared so that no result row stays marked.
        if(type==1){
            //搜索停止播放
            if(isPlaying()){
                pause()
                for(data in searchList){
                    data.isPlaying = false
                }
                newSearchAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The first load runs without a toast, since clickLoading defaults to false.
     */
    override fun initData() {
        toGetData()
    }
/**
 * Each job field holds a coroutine launched in a new Main-dispatcher scope, separate from the
 * fragment's lifecycleScope.
 */
private var columnJob: Job?=null
    /**
     * Fetches the column tree (page 0, up to 20 entries), then fills the banner and the sub-column
     * ids and only then starts the list loads, because the hot list needs subHotId.
     */
    private fun getData() {
        columnJob=CoroutineScope(Dispatchers.Main).launch {
            try {
                val hashMap = HashMap<String, Any?>()
                hashMap["a"] = "YOUR_APP_KEY"
                hashMap["id"] = "324821"
                hashMap["px"] = 0
                hashMap["ps"] = 20
                hashMap["tc"] = UUID.randomUUID().toString().replace("-", "")
                val service = CarefreeRetrofitClient(3)
                    .service
                val columnSutBean = service.getColumnSub(hashMap)
                // When the tree has no cols, nothing further happens and the lists are not loaded.
                if (columnSutBean.data?.cols != null) {
                    // The banner comes from the first column named "轮播图"; if no column matches,
                    // indexing [0] throws and the catch below receives it.
                    bannerlist = columnSutBean.data?.cols!!.filter {
                        (it.name == "轮播图")
                    }[0].cols as List<ColumnSutBean.Data.Col>
                    initBanner()
                    val columnSutBeans = columnSutBean.data?.cols!!.filter {
                        (it.name != "轮播图")
                    }
                    // Each remaining column is matched by id: the four known ids fill subNewId,
                    // subHotId, subDYId and subLXId, and any other id is ignored.
                    for (col in columnSutBeans) {
                        when (col.id) {
                            "310301" -> {
                                subNewId = col.id
                            }
                            "315497" -> {
                                subHotId = col.id
                            }
                            "317133"->{
                                subDYId=col.id
                            }
                            "317137"->{
                                subLXId=col.id
                            }
                        }
                    }
                    getDataList()
                }
            } catch (e: Exception) {
                toException(e)
            }
        }
    }
    /**
     * Sets the pager adapter at item 0 and starts the auto-advance. The Runnable moves one page
     * forward and reposts itself every 3000 ms, so it runs until onDestroyView removes it. The
     * adapter count is Int.MAX_VALUE, so the index can keep growing, and Myadapter wraps it with
     * modulo.
     */
    private fun initBanner() {
        val vpager = requireView().findViewById<ViewPager>(R.id.vpager)
        vpager.adapter = Myadapter()
        requireView().findViewById<ViewPager>(R.id.vpager).currentItem = 0
        // 每3秒自动切换到下一张轮播图
        run = Runnable {
            requireView().findViewById<ViewPager>(R.id.vpager).currentItem = requireView().findViewById<ViewPager>(R.id.vpager).currentItem + 1
            handler.postDelayed(run!!, 3000)
        }
        handler.postDelayed(run!!, 3000)
    }

private var hotListJob:Job?=null
    private var searchJob:Job?=null
    private var newListJob: Job?=null

    /**
     * Starts the hot and new list loads side by side; their results arrive independently, so
     * either list may update first.
     */
    private fun getDataList() {
        hotListJob=CoroutineScope(Dispatchers.Main).launch {
           loadHotRingList(this@CarefreeRingFragment)
        }
        newListJob = CoroutineScope(Dispatchers.Main).launch {
            loadNewRingList(this@CarefreeRingFragment)
        }
    }

    /**
     * Only timeouts and SSL handshake failures switch the screen to the no-network block with both
     * panels hidden; any other exception leaves the screen as it is.
     */
    fun toException(e: Exception) {
        if (e is TimeoutException || e is SocketTimeoutException || e is SSLHandshakeException) {
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.GONE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.GONE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.VISIBLE
        }
    }

    /**
     * Launched next to getData by toGetData. The refresh paths reach it only through toGetData,
     * that is while subHotId is still empty.
     */
    private fun getRmssList() {
        rmssJob=CoroutineScope(Dispatchers.Main).launch {
           loadRmssList(this@CarefreeRingFragment)
        }


    }
private var rmssJob:Job?=null


    /**
     * Full home load. Online, it shows the home panel and starts both the column-tree fetch and
     * loadRmssList. Offline, it shows the no-network block, with a toast only when clickLoading is
     * true, as from the try-again button.
     */
    private fun toGetData(clickLoading: Boolean? = false) {
        val connected = CarefreeCoroutineUtil.isNetworkConnected()
        if (connected) {
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.VISIBLE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.GONE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.GONE
            getData()
            getRmssList()
        } else {
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.GONE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.GONE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.VISIBLE
            if (clickLoading!!) Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs the current search. Online, it shows the search panel with the results list, hides the
     * history block and the wss view, then starts getSearchList. Offline, it shows the no-network
     * block and toasts only when clickLoading is true.
     */
    fun toRefreshSearchData(clickLoading: Boolean? = false) {
        val connected = CarefreeCoroutineUtil.isNetworkConnected()
        if (connected) {
            //有网络
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.GONE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.VISIBLE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.VISIBLE
            val re_ring_sslb = requireView().findViewById<RecyclerView>(R.id.re_ring_sslb)
            re_ring_sslb.visibility = View.VISIBLE
            val wss = requireView().findViewById<TextView>(R.id.wss)
            wss.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.GONE
            getSearchList()
        } else {
            //无网络
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.GONE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.GONE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.VISIBLE
            if (clickLoading!!) Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's decor view rather than that
     * of the EditText.
     */
    fun toHideSoft() {
        val view = requireActivity().window.peekDecorView()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Home refresh and load-more. If subHotId is still empty, the earlier column fetch did not
     * fill it, so the whole tree is fetched again. Otherwise only the hot and new lists are
     * reloaded with the current from.
     */
    private fun toRefreshGetData(clickLoading: Boolean? = false) {
        val connected = CarefreeCoroutineUtil.isNetworkConnected()
        if (connected) {
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.VISIBLE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.GONE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.GONE
            if (subHotId.isNullOrEmpty()) {
                toGetData()
            } else {
                getDataList()
            }
        } else {
            //无网络
            val yc1 = requireView().findViewById<SmartRefreshLayout>(R.id.yc1)
            yc1.visibility = View.GONE
            val yc2 = requireView().findViewById<RelativeLayout>(R.id.yc2)
            yc2.visibility = View.GONE
            val yc3 = requireView().findViewById<NestedScrollView>(R.id.yc3)
            yc3.visibility = View.GONE
            val refreshLayout2 =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
            refreshLayout2?.visibility = View.GONE
            val llNoNetwork = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
            llNoNetwork.visibility = View.VISIBLE
            // Offline, the spinner that started the call is stopped: page 0 means a pull-down, so
            // finishRefresh runs. For example, a load-more from page 0 has already set from to 1,
            // so finishLoadMore runs instead.
            if (from == 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.finishLoadMore()
            }
            if (clickLoading!!) Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }
    private fun getSearchList() {
        searchJob=CoroutineScope(Dispatchers.Main).launch {
          loadSearchList(this@CarefreeRingFragment)
        }
    }
    /**
     * Runs a search from a tapped history entry. It fills the field, stores the query, records it
     * in history again and shows the reversed history. It then sets the mode to "history" and
     * pauses playback before searching.
     */
    private fun ssls(searchContent:String) {
        requireView().findViewById<EditText>(R.id.ring_r).text = Editable.Factory.getInstance().newEditable(searchContent)
        this.searchContent = searchContent
        searchHiUtils!!.insertHistory(searchContent)
        val listutils = searchHiUtils!!.historyList
        Collections.reverse(listutils)
        searchMPHistoryAdapter?.setNewInstance(listutils)
        searchMPHistoryAdapter?.notifyDataSetChanged()
        status="history"
        if(isPlaying()){
            pause()
        }
        toRefreshSearchData()
    }
    /**
     * When the fragment is hidden, a playing clip is paused and onCompletion is called by hand so
     * the playing row loses its mark; the screen then leaves search for home.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLog.d("ringFragment onHiddenChanged $hidden")
        if(hidden){
            //不可见或者滑动不可见
            if(isPlaying()){
                pause()
                this.onCompletion(mMideaPlayer)
            }
            toCancelSearch()
        }
    }

    /**
     * Pausing the fragment stops playback the same way but keeps the current panel.
     */
    override fun onPause() {
        super.onPause()
        AppLog.d("ringFragment onPause")
        if(isPlaying()){
            pause()
            this.onCompletion(mMideaPlayer)
        }
    }

    /**
     * The player is released and set to null, so afterwards isPlaying() returns false and play()
     * does nothing. Removing the handler callbacks stops the banner Runnable from reaching into
     * the destroyed view.
     */
    override fun onDestroyView() {
        if(isPlaying()){
            pause()
        }
        mMideaPlayer?.release()
        mMideaPlayer=null
        run?.let { handler.removeCallbacks(it) }
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()

    }

    /**
     * Sends pause only to a player that has finished preparing and reports it is playing; in any
     * other state it returns without effect.
     */
    fun pause(){
        if (isPreparing()) {
            return
        }
        if (!isPlaying()) {
            return
        }
        mMideaPlayer?.pause()
    }
    /**
     * When preparation finishes, the flag is cleared and playback starts; play registers this
     * listener.
     */
    private val mPreparedListener: MediaPlayer.OnPreparedListener = MediaPlayer.OnPreparedListener {
        isPreparing=false
        mMideaPlayer?.start()
    }
    /**
     * Resets the shared player, which stops any clip already playing, then loads the address and
     * prepares it asynchronously; playback starts in mPreparedListener. Only IOException is
     * caught. If setDataSource throws, isPreparing is left as it was, because it is set after
     * prepareAsync.
     */
    fun play(address: String?) {
        try {
            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(address)
            mMideaPlayer?.prepareAsync()
            isPreparing=true
            mMideaPlayer?.setOnPreparedListener(
               mPreparedListener
            )
           // Registers the fragment so that onCompletion clears the row flag when the clip ends.
           mMideaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    /**
     * Returns false once onDestroyView has released the player.
     */
    fun isPlaying():Boolean{
        return if(mMideaPlayer != null){
            mMideaPlayer!!.isPlaying
        }else{
            false
        }
    }
    private fun isPreparing():Boolean{
        return mMideaPlayer != null && isPreparing
    }
    /**
     * Clears the playing flag of the row recorded for the current type and refreshes that list.
     * For example, with type 0 and mNewPosition 4, ringNewList[4] is unmarked and ringListAdapter
     * redraws.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        AppLog.d("MediaPlayer onCompletion")
        when(type){
            0->{
                ringNewList[mNewPosition].isPlaying =false
                ringListAdapter?.notifyDataSetChanged()
            }
            1->{
                searchList[mSearchPosition].isPlaying =false
                newSearchAdapter?.notifyDataSetChanged()
            }
            2->{
                ringHotList[mHotPosition].isPlaying =false
                hotRingAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.zx_fragment_new_ring;
    }
    /**
     * Banner pages for a pager with a nearly endless count; each position maps onto bannerlist by
     * modulo.
     */
    inner class Myadapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(requireActivity())
            if (bannerlist != null) {
                // With five banners, position 7 shows entry 7 % 5 = 2.
                val position1 = position % bannerlist!!.size
                val cimg = bannerlist!![position1].simg
                // A page with no image url is not added to the container, but its ImageView is
                // still returned as the page key.
                if (!TextUtils.isEmpty(cimg)) {
                    Picasso.get().load(cimg)
                        .transform(CarefreeCircleCornerForm(12)).into(imageView)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    container.addView(imageView)
                }
            }
            return imageView //框架就要求我们，把imageView返回
        }

        /**
         * Removes the page's view so pages that scroll away are dropped from the container.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }


        /**
         * Int.MAX_VALUE lets the auto-advance keep adding one to currentItem without reaching an
         * end.
         */
        override fun getCount(): Int {
            return Int.MAX_VALUE
        }
    }

}
