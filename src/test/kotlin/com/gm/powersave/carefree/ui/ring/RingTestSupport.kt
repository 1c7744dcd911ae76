/*
 * Serves a fake ringtone catalogue over loopback HTTP and gives the ring-tab tests helpers that
 * step Robolectric's paused main looper, tap, pull and host the fragment. Building a RingCatalogue
 * starts its server on a free port, stores that address as base_url_3, sets up PicassoProvider and
 * makes ShadowMediaPlayer report a one-minute clip for any source, recording that source in
 * lastClip. Each request's decoded query is kept in requests, so tests can count calls with asked
 * while waitUntil keeps both the looper and the server threads moving. close releases a held
 * column-tree request and then stops the server.
 */
package com.gm.powersave.carefree.ui.ring

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.gm.powersave.carefree.util.PreferenceStore
import com.google.gson.Gson
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The test's own ringtone catalogue on 127.0.0.1 (column tree, column pages, hot words, search),
 * with every request recorded; the app's base_url_3 setting points at it.
 */
class RingCatalogue : AutoCloseable {
    /**
     * One map per request: its URL-decoded query parameters plus its path under "path". The list
     * is copy-on-write because server threads append to it while the test thread reads it.
     */
    val requests = CopyOnWriteArrayList<Map<String, String>>()
    /**
     * While true, each /ring/column/sub request blocks on the release latch until close, or for at
     * most 30 s.
     */
    @Volatile var hangColumnTree = false
    /**
     * Set by the media info provider in init, so it holds the source of the last clip
     * ShadowMediaPlayer looked up.
     */
    @Volatile var lastClip: DataSource? = null
    /**
     * Counted down only in close.
     */
    private val release = CountDownLatch(1)
    /**
     * Port 0 lets the system pick a free port, which base then reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}/"
    /**
     * Each key pairs a column id with its name, and each value is that column's ring count;
     * linkedMapOf keeps this order in the column tree.
     */
    private val sizes = linkedMapOf("317137" to "流行" to 25, "310301" to "新歌" to 13, "315497" to "热歌" to 9, "320001" to "古风" to 4)
    /**
     * A column with n rings gets ids "<column id>-0" up to n − 1, with titles made of the name
     * plus the index: ("310301", "新歌") with 13 gives "310301-0"/"新歌0" through "310301-12"/"新歌12".
     */
    private val rings = sizes.mapValues { (col, n) -> (0 until n).map { ring(col.first + "-" + it, col.second + it) } }

    init {
        server.executor = Executors.newCachedThreadPool()
        // Query pairs without "=" are dropped, and values are URL-decoded but keys are not; "path"
        // is added last, so it wins over a query parameter of that name.
        server.createContext("/") { exchange ->
            val q = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") } +
                ("path" to exchange.requestURI.path)
            requests += q
            // The wait comes before any answer is written, so the client receives nothing until
            // the latch opens or 30 s pass.
            if (hangColumnTree && q["path"] == "/ring/column/sub") release.await(30, TimeUnit.SECONDS)
            // The tree holds column "1" with one banner child, then the four sized columns, then
            // "317133", which has no rings, so its list page is empty. A list id that is not a key
            // also gives an empty page. Search keeps the rings whose title contains w, so 古风 gives
            // "古风0" to "古风3".
            val data: Any? = when (q["path"]) {
                "/ring/column/sub" -> mapOf("cols" to listOf(col("1", "轮播图", listOf(col("b1", "banner", simg = base + "b1.png")))) +
                    sizes.keys.map { col(it.first, it.second) } + col("317133", "抖音热歌"))
                "/ring/column/list" -> page(rings.entries.firstOrNull { it.key.first == q["id"] }?.value.orEmpty(), q)
                "/ring/hot/words" -> listOf("热歌", "古风")
                "/ring/search" -> page(rings.values.flatten().filter { (it["title"] as String).contains(q["w"]!!) }, q)
                else -> null
            }
            val body = Gson().toJson(mapOf("data" to data)).toByteArray()
            // Only an unmatched path gives 404; an empty list still gives 200.
            exchange.sendResponseHeaders(if (data == null) 404 else 200, body.size.toLong())
            // use closes the response stream, which ends the exchange.
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        PreferenceStore.put("base_url_3", base)
        // Sets up Picasso's content provider under Robolectric so the app's Picasso calls have a
        // context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Every clip lasts a minute and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider { lastClip = it; ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /**
     * This is the same URL the catalogue puts in that ring's audiourl, so it can be compared with
     * lastClip.
     */
    fun audio(id: String) = DataSource.toDataSource(base + "a/$id.mp3")

    /**
     * For example, asked("/ring/column/list", "id" to "317137", "px" to "1") counts the requests
     * for that column's second page; parameters that are not named are not checked.
     */
    fun asked(path: String, vararg params: Pair<String, String>) =
        requests.count { it["path"] == path && params.all { (k, v) -> it[k] == v } }

    private fun ring(id: String, title: String) =
        mapOf("id" to id, "title" to title, "singer" to "歌手", "imgurl" to "", "audiourl" to base + "a/$id.mp3")

    private fun col(id: String, name: String, cols: List<Any>? = null, simg: String = "") =
        mapOf("id" to id, "name" to name, "simg" to simg, "cols" to cols)

    /**
     * px is the page index and ps the page size: with 25 rings, px 1 and ps 20 skip 20 rings and
     * return 5. A page past the end is empty. Both parameters must be in the query.
     */
    private fun <T> page(list: List<T>, q: Map<String, String>) =
        list.drop(q["px"]!!.toInt() * q["ps"]!!.toInt()).take(q["ps"]!!.toInt())

    override fun close() {
        // Counting down first lets a handler held by hangColumnTree return instead of waiting out
        // its 30 s.
        release.countDown()
        server.stop(0)
    }
}

/**
 * Advances the paused main looper's clock by ms and runs every task that falls due in that span.
 */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main looper (coroutines on Dispatchers.Main, Retrofit answers) until the check holds. */
fun waitUntil(what: String, seconds: Int = 10, check: () -> Boolean) {
    // The deadline uses wall time, because looper time only moves when the looper is idled.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!check()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        // Sleeping in real time gives the server threads a chance to answer; idleFor then runs
        // whatever they posted to the main looper.
        Thread.sleep(10)
        idleFor(10)
    }
    // After the check holds, runs 50 ms more so the work that change set off can finish.
    idleFor(50)
}

/** A tap a second after the last one, so the app's debounced click listeners take it. */
fun tap(view: View) {
    // Lets one second of looper time pass since the previous tap, so the debounce accepts this
    // click.
    idleFor(1000)
    assertTrue(view.performClick())
    idleFor(50)
}

/** A finger pulling the view down by 390 px, as pull-to-refresh. */
fun pull(view: View) {
    val t = SystemClock.uptimeMillis()
    // Down at y 10, moves to 60 and then 400, up at 400: 390 px of pull in all, every event
    // stamped with the same time t.
    listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
        .forEach { (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0)) }
}

/**
 * Throws if no view holder is bound at that position.
 */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/** The ring tab hosted in a plain activity, as the launcher hosts it. */
fun hostRingTab(): Pair<AppCompatActivity, CarefreeRingFragment> {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val fragment = CarefreeRingFragment()
    // commitNow attaches the fragment and creates its views before returning.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity to fragment
}
