/*
 * Boots the real application under Robolectric with native graphics on a 360 by 900 dp screen and
 * points both stored base URLs at a stub server. It then launches the main activity and switches
 * through its four tabs in order. Each tab gets 1.5 s of main-looper time and 1.5 s of wall-clock
 * time so replies from the server can arrive. Each tab must leave exactly one visible fragment
 * with a view, and is then drawn to a PNG under target/screens.
 */
package com.gm.powersave.carefree.ui.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.app.CarefreeMyApplication
import com.gm.powersave.carefree.stubs.server.CarefreeStubServer
import com.gm.powersave.carefree.util.PreferenceStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration

/**
 * The app's start, as its host runs it: the real Application and the launcher activity from the
 * manifest, against the stubs/ server; each tab is shown and saved to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
class CarefreeStartTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and tearDown
     * stops it; the URLs use whatever port the server reports in address.
     */
    private val server = CarefreeStubServer.start(0)

    @After
    fun tearDown() {
        server.stop(0)
        // Koin's global context is stopped so the next test's Application can start its own;
        // starting it while one is running fails.
        stopKoin()
    }

    @Test
    fun startsAndShowsEachTab() {
        val url = "http://127.0.0.1:${server.address.port}/"
        // Both keys are written before the main activity is built, so the requests it makes go to
        // the stub server.
        PreferenceStore.put("base_url_2", url)
        PreferenceStore.put("base_url_3", url)
        assertTrue(RuntimeEnvironment.getApplication() is CarefreeMyApplication)
        assertTrue(GlobalContext.getOrNull() != null)
        // Picasso's provider is set up by hand before the activity is built, so the tabs can load
        // images through Picasso.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(CarefreeMainActivity::class.java).setup().get()
        val dir = File("target/screens").apply { mkdirs() }
        listOf("home", "call", "ring", "camera").forEachIndexed { index, name ->
            activity.showTab(index)
            // Each of the 30 rounds runs 50 ms of posted work on the shadow main looper and also
            // sleeps 50 ms of real time, so replies from the server thread can land and their
            // callbacks can run.
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
            val shown = activity.supportFragmentManager.fragments.filter { !it.isHidden }
            assertEquals(1, shown.size)
            assertTrue(shown[0].isAdded && shown[0].view != null)
            val root = activity.findViewById<android.view.View>(R.id.fl_main).rootView
            // Width and height are raised to at least 1 because createBitmap throws on a zero
            // size, which would happen if the root had not been laid out.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(dir, "$index-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
