/*
 * Drives the launcher activity under Robolectric and follows each screen it starts. Battery state
 * is faked with sticky battery-changed broadcasts and with plug broadcasts. Each helper then runs
 * the main looper, so receivers and LiveData observers have run before the assertions. Navigation
 * is checked by clicking a view, taking the next started intent, and building the named activity
 * from it. The update tests serve a config answer from a local HTTP server and poll the looper
 * until a dialog appears or the time limit passes.
 */
package com.gm.powersave.carefree.ui.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.BatteryManager.*
import android.os.Build
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.config.BatteryInfoProvider
import com.gm.powersave.carefree.ui.main.CarefreeMainActivity
import com.gm.powersave.carefree.ui.mine.CarefreeAboutUsActivity
import com.gm.powersave.carefree.ui.mine.CarefreeMeActivity
import com.gm.powersave.carefree.ui.mine.CarefreeUsageDialogActivity
import com.gm.powersave.carefree.ui.phonecool.CarefreePowerOptimizationActivity
import com.gm.powersave.carefree.ui.phonecool.CarefreeStartCoolingActivity
import com.gm.powersave.carefree.ui.tools.CarefreeToolsActivity
import com.gm.powersave.carefree.util.PreferenceStore
import com.gm.powersave.carefree.util.UpdateChecker
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

/** The home tab, as the launcher shows it, and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class CarefreeHomeTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun batteryChangeShowsLevelIconAndTemperature() {
        val main = home()
        // The temperature extra is in tenths of a degree, so 368 becomes 36.8.
        battery(42, EXTRA_TEMPERATURE to 368)
        assertEquals("42", text(main, R.id.tv_electricity_top))
        val icon = main.findViewById<ImageView>(R.id.iv_electricity).drawable
        // Level 42 out of scale 100 must select the ic_battery_two icon.
        assertEquals(R.mipmap.ic_battery_two, shadowOf(icon).createdFromResId)
        assertEquals(36.8, BatteryInfoProvider.getInstance().getTemperature(), 1e-9)
    }

    @Test
    fun chargerOpensChargingScreenOncePerPlugIn() {
        // Sent before home(), so the sticky intent already holds 64% when the activity registers
        // its receiver.
        battery(64)
        val main = home()
        plug(true)
        val charging = started(main, CarefreeChargingPowerActivity::class.java)
        // A second connect with no disconnect in between must start nothing.
        plug(true)
        assertNull(shadowOf(main).nextStartedActivity)
        plug(false)
        // After an unplug, the next plug-in opens the charging screen again.
        plug(true)
        started(main, CarefreeChargingPowerActivity::class.java)
        // Built from the first intent; the screen shows the 64 of 100 from the last battery
        // broadcast as 64%.
        val screen = open(CarefreeChargingPowerActivity::class.java, charging)
        assertEquals("64%", text(screen, R.id.tv_level))
        assertEquals("充电中", text(screen, R.id.tv_state))
    }

    @Test
    fun historyListsPlugInsNewestFirst() {
        val history = click(home(), R.id.ll_history, CarefreeChargingHistoryActivity::class.java)
        val empty = open(CarefreeChargingHistoryActivity::class.java, history)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tv_empty).visibility)
        // Each opening of the charging screen adds one entry at the current level, so 30 and then
        // 70 give two rows, with 70 listed first.
        for (level in listOf(30, 70)) {
            battery(level)
            open(CarefreeChargingPowerActivity::class.java, Intent())
        }
        // Reopened from the same intent, so the history now reads the two new entries.
        val list = open(CarefreeChargingHistoryActivity::class.java, history).findViewById<ListView>(R.id.lv_history)
        assertEquals(2, list.adapter.count)
        assertTrue(list.adapter.getItem(0).toString().endsWith("电量 70%"))
        assertTrue(list.adapter.getItem(1).toString().endsWith("电量 30%"))
    }

    @Test
    fun phoneDetailShowsSystemReadings() {
        // The voltage extra is in millivolts and is shown as it is, so 4012 becomes 4012mV.
        battery(42, EXTRA_TEMPERATURE to 368, EXTRA_VOLTAGE to 4012)
        val detail = open(CarefreePhoneDetailActivity::class.java,
            click(home(), R.id.ll_detail, CarefreePhoneDetailActivity::class.java))
        assertEquals("型号：${Build.MODEL}", text(detail, R.id.tv_model))
        assertEquals("系统版本：Android ${Build.VERSION.RELEASE}", text(detail, R.id.tv_android))
        assertEquals("电量：42%", text(detail, R.id.tv_level))
        assertEquals("温度：36.8°C", text(detail, R.id.tv_temperature))
        assertEquals("电压：4012mV", text(detail, R.id.tv_voltage))
    }

    @Test
    fun batteryLifeWarningShowsHealthAndOpensOptimization() {
        // 451 tenths is shown as 45.1°C, and BATTERY_HEALTH_OVERHEAT is shown as its text label.
        battery(42, EXTRA_HEALTH to BATTERY_HEALTH_OVERHEAT, EXTRA_TEMPERATURE to 451, EXTRA_VOLTAGE to 4200)
        val warn = open(CarefreeBatteryLifeWarnActivity::class.java,
            click(home(), R.id.iv_dcyj, CarefreeBatteryLifeWarnActivity::class.java))
        assertEquals("电池健康：过热", text(warn, R.id.tv_health))
        assertEquals("电池温度：45.1°C", text(warn, R.id.tv_temperature))
        assertEquals("电池电压：4200mV", text(warn, R.id.tv_voltage))
        // click also checks that the optimize button opens the power optimization screen.
        click(warn, R.id.tv_optimize, CarefreePowerOptimizationActivity::class.java)
    }

    @Test
    fun settingsOpensAboutUsAndUsageGuide() {
        val me = open(CarefreeMeActivity::class.java, click(home(), R.id.iv_setting, CarefreeMeActivity::class.java))
        val about = open(CarefreeAboutUsActivity::class.java, click(me, R.id.ll_about, CarefreeAboutUsActivity::class.java))
        assertEquals("关于我们", text(about, R.id.tv_title))
        assertEquals("V1.0.0", text(about, R.id.tv_version))
        // Built directly instead of through open, because the controller is needed later to pause,
        // stop and destroy the screen.
        val usage = Robolectric.buildActivity(CarefreeUsageDialogActivity::class.java,
            click(me, R.id.ll_usage, CarefreeUsageDialogActivity::class.java)).setup()
        val window = usage.get().window.attributes
        assertEquals(Gravity.BOTTOM, window.gravity)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width)
        val frames = usage.get().findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        assertTrue(frames.isRunning)
        // Tearing the activity down must stop the frame animation.
        usage.pause().stop().destroy()
        assertFalse(frames.isRunning)
    }

    @Test
    fun newerVersionShowsDialogThatMustUpdate() {
        // Compared part by part, 1.10.0 is newer than the app's V1.0.0; mustUpdate is true.
        val info = """{"versionId":"1.10.0","versionBody":"修复问题","downloadUrl":"http://127.0.0.1/a.apk","mustUpdate":true}"""
        // The version info is wrapped as a JSON string inside the config response's data.
        val body = Gson().toJson(mapOf("code" to 200, "data" to mapOf("status" to 1, "configValue" to info))).toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // createContext matches the path prefix, so any request under /api/config gets this same
        // body, whatever its query.
        server.createContext("/api/config") { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) } }
        server.start()
        try {
            PreferenceStore.put("base_url_2", "http://127.0.0.1:${server.address.port}/")
            val main = home()
            val t0 = System.nanoTime()
            var dialog: Dialog? = null
            // The request runs off the main thread, so the loop alternates sleeping and running
            // the looper. It stops when a dialog appears or after 10e9 nanoseconds, which is ten
            // seconds.
            while (dialog == null && System.nanoTime() - t0 < 10e9) {
                Thread.sleep(20)
                idle()
                dialog = ShadowDialog.getLatestDialog()
            }
            assertEquals("V1.10.0", dialog!!.findViewById<TextView>(R.id.tv_version).text.toString())
            assertEquals("修复问题", dialog.findViewById<TextView>(R.id.tv_body).text.toString())
            // A forced update hides the cancel button.
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_cancel).visibility)
            // Pressing back must not dismiss a forced update dialog.
            dialog.onBackPressed()
            assertTrue(dialog.isShowing)
            // The update button opens the download URL with ACTION_VIEW.
            dialog.findViewById<View>(R.id.tv_update).performClick()
            val download = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, download.action)
            assertEquals("http://127.0.0.1/a.apk", download.dataString)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun noDialogUnlessStatusOneAndVersionNewer() {
        // Version parts are compared as numbers, so 1.10 beats 1.9, and 1.0.0 against 1.0 does not
        // count as newer.
        assertTrue(UpdateChecker.isNewer("1.9", "1.10"))
        assertFalse(UpdateChecker.isNewer("1.10", "1.9"))
        assertFalse(UpdateChecker.isNewer("1.0.0", "1.0"))
        // Three answers that must show no dialog: the same version, status 0 with a newer version,
        // and status 1 with no configValue.
        for ((status, version) in listOf(1 to "1.0.0", 0 to "2.0.0", 1 to null)) {
            val info = version?.let { """{"versionId":"$it","versionBody":"b","downloadUrl":"","mustUpdate":false}""" }
            val body = Gson().toJson(mapOf("code" to 200, "data" to mapOf("status" to status, "configValue" to info))).toByteArray()
            // The latch counts down only after the answer is written, so the test knows the app
            // asked before it checks that no dialog appeared.
            val served = java.util.concurrent.CountDownLatch(1)
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/api/config") {
                it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) }; served.countDown()
            }
            server.start()
            try {
                PreferenceStore.put("base_url_2", "http://127.0.0.1:${server.address.port}/")
                home()
                assertTrue(served.await(10, java.util.concurrent.TimeUnit.SECONDS))
                // About 400 ms of looper turns, to let the response reach the main thread before
                // asserting that there is no dialog.
                repeat(20) { Thread.sleep(20); idle() }
                assertNull(ShadowDialog.getLatestDialog())
            } finally {
                server.stop(0)
            }
        }
    }

    @Test
    fun coolingAndToolsButtonsOpenTheirScreens() {
        val main = home()
        click(main, R.id.iv_cool, CarefreeStartCoolingActivity::class.java)
        click(main, R.id.iv_bmi, CarefreeToolsActivity::class.java)
    }
}

/**
 * Runs every task queued on the main looper, which Robolectric's paused looper mode does not run
 * by itself.
 */
private fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Builds a fresh launcher activity and takes it through create, start and resume.
 */
internal fun home(): Activity = Robolectric.buildActivity(CarefreeMainActivity::class.java).setup().get()

internal fun battery(level: Int, vararg extras: Pair<String, Int>) {
    // Scale 100 makes the level read directly as a percentage.
    val intent = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, 100)
    extras.forEach { intent.putExtra(it.first, it.second) }
    // Because the broadcast is sticky, activities created afterwards also get this state when they
    // register.
    RuntimeEnvironment.getApplication().sendStickyBroadcast(intent)
    idle()
}

/**
 * Plug broadcasts are not sticky, so only receivers that are already registered see them.
 */
private fun plug(connected: Boolean) {
    RuntimeEnvironment.getApplication().sendBroadcast(
        Intent(if (connected) Intent.ACTION_POWER_CONNECTED else Intent.ACTION_POWER_DISCONNECTED))
    idle()
}

internal fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

/** The next screen the activity started, which must be of the given class. */
internal fun started(activity: Activity, screen: Class<out Activity>): Intent {
    val intent = shadowOf(activity).nextStartedActivity
    // A null intent also fails here, since its class name compares as null.
    assertEquals(screen.name, intent?.component?.className)
    return intent
}

internal fun click(activity: Activity, id: Int, screen: Class<out Activity>): Intent {
    // The looper runs after the click, so a start that was posted is recorded before it is read.
    activity.findViewById<View>(id).performClick()
    idle()
    return started(activity, screen)
}

/**
 * Builds the screen with the given intent and runs it through create, start and resume.
 */
internal fun <T : Activity> open(screen: Class<T>, intent: Intent): T =
    Robolectric.buildActivity(screen, intent).setup().get()
