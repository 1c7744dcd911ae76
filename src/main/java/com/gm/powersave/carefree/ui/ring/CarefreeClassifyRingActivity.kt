/*
 * Shows a paged list of ring audio clips loaded from a remote column, and previews them with one
 * shared MediaPlayer. initView wires the optional tab strip, the clip list and the refresh layout.
 * initData goes through toGetData, which loads the sub-column tabs first (getData) when the title
 * matches the checked string, or else goes straight to the paged list (toRefreshGetData then
 * getDataList). The mutable fields subId, from, columnList and mPosition are shared by the
 * loaders, the row listener and the player callbacks. Playback runs from play to prepareAsync to
 * mPreparedListener, which starts the clip, and onCompletion clears the row's playing flag.
 */
package com.gm.powersave.carefree.ui.ring

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.apib.CarefreeRetrofitClient
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.ui.ring.adapter.CarefreeColumnSubAdapter
import com.gm.powersave.carefree.ui.ring.adapter.CarefreeRingListAdapter
import com.gm.powersave.carefree.util.CarefreeCoroutineUtil
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.AppLog
import com.gm.powersave.carefree.util.TryAgainClickBinder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * The activity is its own completion listener, and play registers it on the player before each
 * clip.
 */
class CarefreeClassifyRingActivity : BaseCarefreeActivity(), MediaPlayer.OnCompletionListener {

    override fun setLayoutId(): Int {
        return R.layout.zx_activity_classify_video
    }

    /**
     * The title from the intent also picks the mode: it is compared with one literal string to
     * decide between the tabbed layout and loading a single column.
     */
    private var name:String? = ""
    var subId: String? = null
    /**
     * Page index sent as px. A value of 0 means the first page, which replaces the list, and
     * load-more raises it by one per page of 20 rows.
     */
    var from: Int = 0
    var ringListAdapter: CarefreeRingListAdapter? = null
    private var mAudioBean: ColumnListBean.Data? = null
    private var mMideaPlayer: MediaPlayer? = null
    var cloumnSub: List<ColumnSutBean.Data.Col>? = null
    var columnMPSubAdapter: CarefreeColumnSubAdapter? = null
    var columnList: MutableList<ColumnListBean.Data> = ArrayList()
    /**
     * -1 means no row has been tapped yet. onCompletion reads it with getOrNull, so an index
     * outside the list is ignored.
     */
    var mPosition = -1
    private val REQUEST_CODE_GENERAL_SET_RING = 10001

    override fun initView(bundle: Bundle?) {
        StatusBarHelper.applyTopInset(this, findViewById<RelativeLayout>(R.id.rl_classify_top))
        StatusBarHelper.setTranslucent(this, true)

        // This can be null. In tabbed mode getData replaces it with the first tab's id before any
        // list request.
        subId = intent.getStringExtra("subid")
        name = intent.getStringExtra("name")

        findViewById<TextView>(R.id.tv_title).text = name

        // The horizontal tab strip exists only in this mode. In the other mode the list is loaded
        // from the intent's subId directly.
        if(name == "分类"){
            findViewById<RecyclerView>(R.id.rcv_sub).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcv_sub).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            columnMPSubAdapter = CarefreeColumnSubAdapter()
            findViewById<RecyclerView>(R.id.rcv_sub).adapter =  columnMPSubAdapter
        } else{
            findViewById<RecyclerView>(R.id.rcv_sub).visibility = View.GONE
        }

        // A single player is reused for every clip, and play resets it before each new source.
        mMideaPlayer = MediaPlayer()

        findViewById<RecyclerView>(R.id.rcv_video).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        ringListAdapter = CarefreeRingListAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter =  ringListAdapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        TryAgainClickBinder.bind(findViewById<TextView>(R.id.tv_try_again), object :
            TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                toGetData(true)
            }
        })

        // Refresh sets from back to 0 so getDataList replaces the rows. Load-more increments it so
        // the next page is appended.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                from+=1
                toRefreshGetData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                from = 0
                toRefreshGetData()
            }
        })

    }

    /**
     * Runs the same connectivity check as toGetData, but it shows no toast and always loads the
     * clip list, never the tabs.
     */
    fun toRefreshGetData(){
        if(CarefreeCoroutineUtil.isNetworkConnected()){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE

            getDataList()
        } else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    override fun initData() {
        toGetData()
    }

    private var columnJob: Job? = null;
    private var listJob: Job? = null;
    /**
     * Only the try-again button passes true, so an offline first load shows the no-network view
     * without a toast.
     */
    private fun toGetData(notNetWorkToast: Boolean = false) {
        if(CarefreeCoroutineUtil.isNetworkConnected()){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE

                if(name == "分类"){
                    getData()
                }else{
                    toRefreshGetData()
                }

        } else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE

            if(notNetWorkToast){
                Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }

    }

    private fun getData() {

            // The job is kept in columnJob so that onDestroy can cancel the request if the screen
            // closes first.
            columnJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params: MutableMap<String, Any> = HashMap()
                    params.put("a", "YOUR_APP_KEY")
                    params.put("id", "324821")
                    // px 0 with ps 20 asks for the first 20 sub-columns.
                    params.put("px", 0)
                    params.put("ps", 20)
                    // A fresh random UUID with its dashes removed, 32 hex characters, is sent with
                    // each request.
                    params.put("tc",  UUID.randomUUID().toString().replace("-",""))

                    val response = CarefreeRetrofitClient(3).service.getColumnSub(params)

                    // Two exact-name filters drop two columns, and whatever is left becomes the
                    // tab list.
                    response.data
                        ?.cols?.filter {
                            it.name != "轮播图"
                        }?.run {
                            cloumnSub = this
                            cloumnSub = cloumnSub!!.filter {
                                it.name != "抖音热歌"
                            }

                            // The first remaining tab is marked selected and its id becomes subId,
                            // so the getDataList call below loads it. This matches mSubPosition
                            // starting at 0.
                            cloumnSub?.get(0)!!.isSelected = true
                            subId = cloumnSub?.get(0)!!.id
                            AppLog.d("subid "+cloumnSub?.get(0)!!.id)
                            columnMPSubAdapter?.setNewInstance(cloumnSub?.toMutableList())
                            getDataList()

                            columnMPSubAdapter?.setOnItemClickListener(object :
                                OnItemClickListener{
                                override fun onItemClick(
                                    adapter: BaseQuickAdapter<*, *>,
                                    view: View,
                                    position: Int
                                ) {

                                    // Tapping the tab that is already selected does nothing.
                                    // Switching tabs pauses any clip and reloads the new column
                                    // from page 0.
                                    if(mSubPosition == position) return
                                    if(isPlaying()){
                                        pause()
                                    }
                                    mSubPosition = position
                                    subId = cloumnSub?.get(position)!!.id
                                    cloumnSub!!.forEach {

                                        // Every tab whose id equals the new subId is marked
                                        // selected, and all others are cleared.
                                        it.isSelected = it.id == subId
                                    }
                                    from = 0
                                    AppLog.d("subid click "+subId)
                                    toRefreshGetData()
                                    columnMPSubAdapter?.notifyDataSetChanged()
                                }

                            })


                        }

                } catch (e: Exception) {
                    // Timeouts and I/O failures (TLS handshake included) switch to the no-network
                    // view. Any other exception leaves the screen as it is.
                    if (e is TimeoutException
                        || e is IOException
                        || e is SSLHandshakeException
                    ) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE

                        return@launch
                    }

                }
            }

    }

     /**
      * Index of the selected tab. It starts at 0 to agree with getData selecting the first tab.
      */
     var mSubPosition = 0;
    fun getDataList() {

        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params.put("a", "YOUR_APP_KEY")
                // subId must be set before this runs, either from the intent or from getData.
                params.put("id", subId!!)
                params.put("px", from)
                params.put("ps", 20)
                params.put("tc", UUID.randomUUID().toString().replace("-",""))

                var response  = CarefreeRetrofitClient(3).service.getColumnList(params)
                // The matching indicator is stopped before the data is checked, so the spinner
                // also ends when the response has no data.
                if(from == 0){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else{
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }

                // A response with no data leaves the current rows and the load-more setting
                // unchanged.
                var list = response.data ?: return@launch
                // A short page is treated as the last one. For example, 13 rows disable load-more,
                // while exactly 20 keep it on and the next request decides.
                if(list.size < 20){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                }else{
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }

                    // Page 0 hands the adapter a new list object. Later pages append to that same
                    // columnList and pass it again through setList.
                    if(from == 0){
                        columnList = list.toMutableList()
                        ringListAdapter?.setNewInstance(columnList)
                    } else{
                        columnList.addAll(list.toMutableList())
                        ringListAdapter?.setList(columnList)
                    }


                // The listener is installed again after each successful load. It reads columnList
                // when tapped, so it always sees the latest rows.
                ringListAdapter?.setButtonListener(object : CarefreeRingListAdapter.Linstener{
                    override fun onPlay(position: Int, bean: ColumnListBean.Data) {
                        // A second tap on the row that is playing pauses it and clears every flag.
                        // Any other tap starts that row's audiourl and flags only rows sharing its
                        // id.
                        if(isPlaying() && mPosition == position){
                            pause()
                            columnList.forEach {
                                it.isPlaying = false
                            }
                            ringListAdapter?.notifyDataSetChanged()
                        } else{
                            play(columnList[position].audiourl)

                            columnList.forEach {
                                it.isPlaying = it.id == columnList[position].id
                            }
                            ringListAdapter?.notifyDataSetChanged()
                        }
                        // This is set in both branches, so the next tap and onCompletion refer to
                        // the row just tapped.
                        mPosition = position
                    }

                    override fun onSet(bean: ColumnListBean.Data) {

                        toSettingCLorRing(bean)

                    }
                })


            } catch (e: Exception) {
                // Unlike getData, any exception here stops the indicator and switches to the
                // no-network view.
                if(from == 0){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else{
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE

                return@launch

            }
        }

    }


    /**
     * Playback is stopped and the player released before both request jobs are cancelled and the
     * base class is destroyed.
     */
    override fun onDestroy() {
        if(isPlaying()){
            pause()
        }
        mMideaPlayer?.release()
        mMideaPlayer = null
        columnJob?.cancel()
        listJob?.cancel()

        super.onDestroy()
    }

    /**
     * After pausing, onCompletion is called directly so the row's playing icon clears, just as
     * when a clip ends.
     */
    override fun onPause() {
        super.onPause()
        if(isPlaying()){
            pause()
            onCompletion(mMideaPlayer)
        }
    }

    /**
     * This does nothing while a clip is still preparing or when nothing is playing. It only pauses
     * a player that reports isPlaying.
     */
    fun pause() {
        if(isPreparing()){
            return
        }
        if(!isPlaying()){
            return
        }
        mMideaPlayer?.pause()
    }

    /**
     * reset returns the player to its idle state, so a new source is accepted even mid-clip.
     * prepareAsync returns at once, and isPreparing stays true until mPreparedListener starts
     * playback.
     */
    fun play(playUrl: String?) {
        try {

            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(playUrl)
            mMideaPlayer?.prepareAsync()
            isPreparing = true
            mMideaPlayer?.setOnPreparedListener(mPreparedListener)
            mMideaPlayer?.setOnCompletionListener(this)

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    fun isPlaying(): Boolean {
        // This reports false once onDestroy has released the player and set it to null.
        return mMideaPlayer != null && mMideaPlayer?.isPlaying ?:false
    }

    /**
     * Set by play and cleared in onPrepared. It lets pause skip a player that has not finished
     * preparing.
     */
    private var isPreparing = false

    private val mPreparedListener =
        object : MediaPlayer.OnPreparedListener { //音频文件加载完后会调用此接口方法
            override fun onPrepared(player: MediaPlayer) {
                isPreparing = false
                mMideaPlayer?.start()

            }
        }

    private fun isPreparing(): Boolean {
        return mMideaPlayer != null && isPreparing
    }

    /**
     * This runs when a clip ends on its own and also from onPause. mPosition is the row last
     * tapped in onPlay, and a refresh may have replaced the list with a shorter one since.
     */
    override fun onCompletion(player: MediaPlayer?) {
        // This runs when a clip ends on its own and also from onPause. mPosition is the row last
        // tapped in onPlay; a refresh may have replaced the list with a shorter one since.
        columnList.getOrNull(mPosition)?.isPlaying = false
        ringListAdapter?.notifyDataSetChanged()
    }


    /**
     * Called from the row's onSet callback with that row's data.
     */
    fun toSettingCLorRing(audioBean: ColumnListBean.Data) {

    }







}
