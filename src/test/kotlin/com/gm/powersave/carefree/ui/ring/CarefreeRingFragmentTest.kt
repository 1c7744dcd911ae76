/*
 * Hosts the ring tab against RingCatalogue and checks its three panels: yc1 with the new-song and
 * hot lists, a banner pager and hot words, and yc2 and yc3 for search history and search results.
 * loadedTab waits until column 310301 shows 10 rows, the hot list 3 rows, and two hot words are
 * laid out; three of the tests start from that state. Playback is shared by the new, hot and
 * search lists, and the checks expect one flagged row at a time across them. Search history is
 * stored through SearchHiUtils, so a new instance of it reads back what the tab saved.
 */
package com.gm.powersave.carefree.ui.ring

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gm.powersave.carefree.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The ring tab against the test's own catalogue. */
@RunWith(RobolectricTestRunner::class)
class CarefreeRingFragmentTest {
    /**
     * Each test gets a fresh catalogue, closed in tearDown.
     */
    private val catalogue = RingCatalogue()

    @After
    fun tearDown() {
        catalogue.close()
        stopKoin()
    }

    private fun CarefreeRingFragment.v(id: Int): View = requireView().findViewById(id)
    private fun CarefreeRingFragment.list(id: Int) = v(id) as RecyclerView
    /**
     * Flags from all three lists together, so a row left playing in another list would also appear
     * here.
     */
    private val CarefreeRingFragment.playingIds get() = (ringNewList + ringHotList + searchList).filter { it.isPlaying }.map { it.id }

    private fun loadedTab(): Pair<AppCompatActivity, CarefreeRingFragment> {
        val (activity, tab) = hostRingTab()
        // The wait ends only when both lists and the two hot-word chips are in place, the state
        // every later step counts from.
        waitUntil("the tab's lists") { tab.ringNewList.size == 10 && tab.ringHotList.size == 3 && (tab.v(R.id.fl_jishenyiqu) as FlowLayout).childCount == 2 }
        return activity to tab
    }

    @Test
    fun tabLoadsColumnsListsAndHotWordsAndPages() {
        val (activity, tab) = loadedTab()
        // The column tree for 324821 is asked for exactly once.
        assertEquals(1, catalogue.asked("/ring/column/sub", "id" to "324821"))
        assertEquals(listOf("新歌0", "新歌9"), listOf(tab.ringNewList.first().title, tab.ringNewList.last().title))
        assertEquals("热歌", ((tab.v(R.id.fl_jishenyiqu) as FlowLayout).getChildAt(0).findViewById<TextView>(R.id.tv_value)).text)
        val pager = tab.v(R.id.vpager) as ViewPager
        val shown = pager.currentItem
        // Three seconds of looper time move the banner pager forward one page.
        idleFor(3000)
        assertEquals(shown + 1, pager.currentItem)

        // The "more" buttons open the column screen with the remembered column and a title.
        tap(tab.v(R.id.tv_new_song))
        // The more button for new songs opens the column screen with subid 310301 and the title
        // 最新铃声.
        val more = shadowOf(activity).nextStartedActivity
        assertEquals(CarefreeClassifyRingActivity::class.java.name, more.component!!.className)
        assertEquals("310301" to "最新铃声", more.getStringExtra("subid") to more.getStringExtra("name"))

        // Load more appends page 1 (3 rings: the last page, so load more goes off).
        val yc1 = tab.v(R.id.yc1) as ViewGroup
        // The scroll view is the one NestedScrollView among yc1's children; scrolling it to the
        // bottom triggers load more.
        val scroll = (0 until yc1.childCount).map(yc1::getChildAt).filterIsInstance<NestedScrollView>().single()
        scroll.scrollTo(0, 100_000)
        waitUntil("page 1") { tab.ringNewList.size == 13 }
        // Page 1 is fetched once with px 1 and ps 10 and adds 3 rows; as the last page it ends
        // load more, so the next scroll never asks for px 2.
        assertEquals(1, catalogue.asked("/ring/column/list", "id" to "310301", "px" to "1", "ps" to "10"))
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, 100_000)
        idleFor(500)
        assertEquals(0, catalogue.asked("/ring/column/list", "id" to "310301", "px" to "2"))

        // Pull to refresh reloads page 0.
        scroll.scrollTo(0, 0)
        pull(tab.v(R.id.yc1))
        waitUntil("the refresh") { tab.ringNewList.size == 10 }
        // This is the second px 0 request for 310301, the first having come from the initial load.
        assertEquals(2, catalogue.asked("/ring/column/list", "id" to "310301", "px" to "0"))
    }

    @Test
    fun playPausesAndFlagsOneRowAcrossLists() {
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        val (activity, tab) = loadedTab()
        // Row 1 of the new list plays its clip from the catalogue; tapping hot row 2 then moves
        // the single flag to that row.
        tap(tab.list(R.id.rcv_new_ring).row(1).findViewById(R.id.ll_play))
        idleFor(100)
        assertTrue(tab.isPlaying())
        assertEquals(catalogue.audio("310301-1"), catalogue.lastClip)
        assertEquals(listOf("310301-1"), tab.playingIds)

        tap(tab.list(R.id.rcv_hot_ring).row(2).findViewById(R.id.iv_play))
        assertEquals(listOf("315497-2"), tab.playingIds)
        // A row that played before another list's row plays again when tapped again.
        tap(tab.list(R.id.rcv_new_ring).row(1).findViewById(R.id.ll_play))
        assertTrue(tab.isPlaying())
        assertEquals(catalogue.audio("310301-1"), catalogue.lastClip)
        assertEquals(listOf("310301-1"), tab.playingIds)
        tap(tab.list(R.id.rcv_hot_ring).row(2).findViewById(R.id.iv_play))
        assertTrue(tab.isPlaying())
        assertEquals(catalogue.audio("315497-2"), catalogue.lastClip)
        assertEquals(listOf("315497-2"), tab.playingIds)
        // A third tap on the playing hot row pauses it and leaves no row flagged.
        tap(tab.list(R.id.rcv_hot_ring).row(2).findViewById(R.id.iv_play))
        assertFalse(tab.isPlaying())
        assertEquals(emptyList<String>(), tab.playingIds)

        // The end of the clip clears the row's flag.
        tap(tab.list(R.id.rcv_new_ring).row(3).findViewById(R.id.ll_play))
        idleFor(61_000)
        assertEquals(emptyList<String>(), tab.playingIds)

        // Hiding the tab pauses playback.
        tap(tab.list(R.id.rcv_new_ring).row(4).findViewById(R.id.ll_play))
        assertTrue(tab.isPlaying())
        // A hide transaction on its own pauses playback and clears the flags; the player is
        // released only by the remove below.
        activity.supportFragmentManager.beginTransaction().hide(tab).commitNow()
        assertFalse(tab.isPlaying())
        assertEquals(emptyList<String>(), tab.playingIds)

        // Closing the tab releases its player.
        activity.supportFragmentManager.beginTransaction().remove(tab).commitNow()
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
    }

    @Test
    fun searchStoresHistoryShowsResultsAndGoesBack() {
        val (_, tab) = loadedTab()
        val box = tab.v(R.id.ring_r) as EditText
        tap(tab.v(R.id.rr_ring))
        // Tapping the search bar hides yc1 and shows the history panel (yc2) and the results panel
        // (yc3).
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), listOf(R.id.yc1, R.id.yc2, R.id.yc3).map { tab.v(it).visibility })

        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Searching with an empty box only shows a toast.
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())

        box.setText("新歌")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("search page 0") { tab.searchList.size == 10 }
        // A new SearchHiUtils reads the stored history, so the query was persisted and not just
        // held by the tab.
        assertEquals(listOf("新歌"), SearchHiUtils().historyList)
        assertEquals(View.VISIBLE, tab.v(R.id.refreshLayout2).visibility)
        tab.list(R.id.re_ring_sslb).scrollBy(0, 100_000)
        // Scrolling the results to the end loads search page 1, growing them from 10 to 13.
        waitUntil("search page 1") { tab.searchList.size == 13 }

        box.setText("")
        box.setText("没有这首")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A query the catalogue has no rings for shows the wss panel.
        waitUntil("nothing found") { tab.v(R.id.wss).visibility == View.VISIBLE }

        // A hot word searches it; then a history entry, newest first, searches it again.
        tap((tab.v(R.id.fl_jishenyiqu) as FlowLayout).getChildAt(1).findViewById(R.id.tv_value))
        waitUntil("hot word results") { tab.searchList.size == 4 }
        // The tapped hot word, 古风, fills the box and returns its 4 rings.
        assertEquals("古风", box.text.toString())
        tap(tab.v(R.id.tv_cancel))
        assertEquals(View.VISIBLE, tab.v(R.id.yc1).visibility)
        tap(tab.v(R.id.rr_ring))
        idleFor(100)
        val history = tab.list(R.id.re_ring_ssls)
        // History is newest first and lists each query once, so row 2 is 新歌; tapping it searches
        // again and fills the box.
        assertEquals(listOf("古风", "没有这首", "新歌"), tab.searchMPHistoryAdapter!!.data)
        tap(history.row(2))
        waitUntil("history results") { tab.searchList.size == 10 }
        assertEquals("新歌", box.text.toString())

        tap(tab.v(R.id.tv_cancel))
        tap(tab.v(R.id.rr_ring))
        idleFor(100)
        tap(history.row(1).findViewById(R.id.iv_delete))
        // Searching 新歌 again moved it to the front, which makes row 1 古风; deleting that row leaves
        // the other two.
        assertEquals(listOf("新歌", "没有这首"), tab.searchMPHistoryAdapter!!.data)
        tap(tab.v(R.id.ll_ring_qkls))
        assertEquals(View.GONE, tab.v(R.id.ll_no_search_history).visibility)
        // Clearing the history empties the stored list as a new SearchHiUtils sees it.
        assertEquals(emptyList<String>(), SearchHiUtils().historyList)
    }

    @Test
    fun offlineShowsThePanelAndRetryToastsThenATimeoutShowsItAgain() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With no active network, the tab shows the panel in place of yc1 and sends no request at
        // all, even on retry.
        connectivity.setActiveNetworkInfo(null)
        val (_, tab) = hostRingTab()
        idleFor(100)
        assertEquals(View.VISIBLE, tab.v(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, tab.v(R.id.yc1).visibility)
        tap(tab.v(R.id.tv_try_again))
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, catalogue.requests.size)

        // Back online, but the catalogue does not answer in time.
        connectivity.setActiveNetworkInfo(online)
        // hangColumnTree holds the column-tree request unanswered. The panel hides while loading
        // and comes back only once the read timeout gives up, which the wait allows up to 20 s
        // for.
        catalogue.hangColumnTree = true
        tap(tab.v(R.id.tv_try_again))
        assertEquals(View.GONE, tab.v(R.id.ll_no_network).visibility)
        waitUntil("the read timeout", seconds = 20) { tab.v(R.id.ll_no_network).visibility == View.VISIBLE }
        assertEquals(View.GONE, tab.v(R.id.yc1).visibility)
    }
}
