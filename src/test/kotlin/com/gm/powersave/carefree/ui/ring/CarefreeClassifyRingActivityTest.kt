/*
 * Drives the column screen against RingCatalogue, a local catalogue each test starts and closes,
 * using the package's shared helpers for waiting, tapping, pulling and finding rows. With only a
 * name, the screen first loads the sub-columns and shows the first one; with a subid, it loads
 * that column directly and keeps the sub-column strip hidden. Lists grow page by page as they are
 * scrolled to the end, and one row plays at a time. When the catalogue is unreachable or no
 * network is active, the no-network panel replaces the refresh layout.
 */
package com.gm.powersave.carefree.ui.ring

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.powersave.carefree.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The column screen against the test's own catalogue. */
@RunWith(RobolectricTestRunner::class)
class CarefreeClassifyRingActivityTest {
    /**
     * Each test gets a fresh catalogue; it is closed in tearDown, or earlier by a test that needs
     * it unreachable.
     */
    private val catalogue = RingCatalogue()

    @After
    fun tearDown() {
        catalogue.close()
        stopKoin()
    }

    private fun open(name: String, subid: String? = null): CarefreeClassifyRingActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CarefreeClassifyRingActivity::class.java)
            .putExtra("name", name).putExtra("subid", subid)
        return Robolectric.buildActivity(CarefreeClassifyRingActivity::class.java, intent).setup().get()
    }

    /**
     * Ids of the rows flagged as playing, read from the screen's data list rather than its views.
     */
    private val CarefreeClassifyRingActivity.playing get() = columnList.filter { it.isPlaying }.map { it.id }

    @Test
    fun classifyListsSubColumnsPagesSwitchesAndPlays() {
        val screen = open("分类")
        val list = screen.findViewById<RecyclerView>(R.id.rcv_video)
        // The sub-column list comes back as four entries with the first selected, and page 0 of
        // that sub-column (317137) holds 20 rows.
        waitUntil("the first sub-column") { screen.columnList.size == 20 }
        assertEquals(listOf("流行", "新歌", "热歌", "古风"), screen.cloumnSub!!.map { it.name })
        assertEquals(listOf(true, false, false, false), screen.cloumnSub!!.map { it.isSelected })

        // Tapping row 2's play control plays the audio of 317137-2 and flags only that row; a
        // second tap pauses it and clears the flag.
        tap(list.row(2).findViewById(R.id.ll_play))
        assertTrue(screen.isPlaying())
        assertEquals(catalogue.audio("317137-2"), catalogue.lastClip)
        assertEquals(listOf("317137-2"), screen.playing)
        tap(list.row(2).findViewById(R.id.ll_play))
        assertFalse(screen.isPlaying())
        assertEquals(emptyList<String>(), screen.playing)

        // Scrolling far past the end asks once for page 1 with px 1 and ps 20; that page holds 5
        // rows, so the list grows from 20 to 25.
        list.scrollBy(0, 100_000)
        waitUntil("page 1") { screen.columnList.size == 25 }
        assertEquals(1, catalogue.asked("/ring/column/list", "id" to "317137", "px" to "1", "ps" to "20"))

        // Tapping sub-column 3 replaces the list with that sub-column's 4 rows and moves the
        // selection to it.
        tap(screen.findViewById<RecyclerView>(R.id.rcv_sub).row(3))
        waitUntil("the tapped sub-column") { screen.columnList.size == 4 }
        assertEquals("古风0", screen.columnList[0].title)
        assertEquals(listOf(false, false, false, true), screen.cloumnSub!!.map { it.isSelected })
    }

    @Test
    fun aClipEndingAfterARefreshShortenedTheListAndClosingReleasesThePlayer() {
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        // Opened with a subid, so column 317137 loads directly; the controller is kept so the
        // activity can be destroyed at the end.
        val controller = Robolectric.buildActivity(CarefreeClassifyRingActivity::class.java,
            Intent().putExtra("name", "流行").putExtra("subid", "317137")).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.rcv_video)
        waitUntil("page 0") { screen.columnList.size == 20 }
        list.scrollBy(0, 100_000)
        waitUntil("page 1") { screen.columnList.size == 25 }
        // A further scroll at 25 rows is given 50 ms of looper time before row 22, from page 1, is
        // played.
        list.scrollBy(0, 100_000)
        idleFor(50)
        tap(list.row(22).findViewById(R.id.ll_play))
        assertEquals(listOf("317137-22"), screen.playing)

        list.scrollToPosition(0)
        idleFor(50)
        // Back at the top, a pull refreshes the list down to page 0's 20 rows, so the playing row
        // 22 is no longer in the list.
        pull(screen.findViewById(R.id.refreshLayout))
        waitUntil("the refresh") { screen.columnList.size == 20 }
        // When the clip ends, no row may stay flagged even though its row was dropped by the
        // refresh.
        idleFor(61_000) // the clip ends
        assertEquals(emptyList<String>(), screen.playing)
        // Destroying the activity must release its player, which then reaches END.
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
    }

    @Test
    fun classifyWithItsCatalogueUnreachableShowsTheNoNetworkPanel() {
        // Closing the catalogue before the screen opens makes its requests fail.
        catalogue.close()
        val screen = open("分类")
        waitUntil("the no-network panel") { screen.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.refreshLayout).visibility)
    }

    @Test
    fun aColumnOpenedOfflineShowsItsPanelAndLoadsOnRetry() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = manager.activeNetworkInfo
        // With no active network, the panel shows at once, with no waiting, and retry only shows a
        // toast while still offline.
        shadowOf(manager).setActiveNetworkInfo(null)
        val screen = open("最新铃声", "310301")
        assertEquals("最新铃声", screen.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.refreshLayout).visibility)
        tap(screen.findViewById(R.id.tv_try_again))
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())

        shadowOf(manager).setActiveNetworkInfo(online)
        tap(screen.findViewById(R.id.tv_try_again))
        // Back online, retry loads the column's 13 rings, hides the panel, and keeps the
        // sub-column strip hidden because a subid was given.
        waitUntil("the column's rings") { screen.columnList.size == 13 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rcv_sub).visibility)
    }
}
