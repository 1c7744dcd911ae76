/*
 * Opens the cooling and power-optimization activities through helpers shared with the home tests
 * (open, text, started, battery) and checks their texts, colours and started intents. The start
 * screen reads the temperature from BatteryInfoProvider and draws it and its progress ring in red.
 * The cooling screen finishes itself with result 301, and once that result is delivered the start
 * screen turns green, including a newly opened one. The optimization screen starts its finish
 * screen with type 1 after about three seconds, and a second run right after goes straight there
 * with type 0.
 */
package com.gm.powersave.carefree.ui.phonecool

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.config.BatteryInfoProvider
import com.gm.powersave.carefree.ui.home.battery
import com.gm.powersave.carefree.ui.home.open
import com.gm.powersave.carefree.ui.home.started
import com.gm.powersave.carefree.ui.home.text
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

/** The cooling screens and the power-optimization flow. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarefreeCoolingTest {
    @After
    fun tearDown() = stopKoin()

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun tempColor(activity: CarefreeStartCoolingActivity) =
        activity.findViewById<TextView>(R.id.tv_temp_one).currentTextColor

    @Test
    fun startCoolingShowsTemperatureOnRedRingUntilCooled() {
        // A temperature of 36.8 is shown as 36, cut down rather than rounded.
        BatteryInfoProvider.getInstance().setTemperature(36.8)
        val start = open(CarefreeStartCoolingActivity::class.java, Intent())
        assertEquals("36", text(start, R.id.tv_temp_one))
        assertEquals("当前手机温度36°，降温可缓解手机发热", text(start, R.id.tv_tem_tip))
        val red = start.getColor(R.color.color_FF6565)
        assertEquals(red, tempColor(start))
        // Two seconds of looper time pass before the ring is drawn and sampled.
        idleFor(2)
        // Progress 73.6 of 100: the arc runs clockwise from the top past the bottom, short of the upper left.
        val ring = start.findViewById<CarefreeCircleProgressView>(R.id.circle_progress)
        val bitmap = Bitmap.createBitmap(ring.width, ring.height, Bitmap.Config.ARGB_8888)
        ring.draw(Canvas(bitmap))
        // Pixels are sampled 5 dp inside the edge, on the arc's stroke. at() measures degrees
        // clockwise from 3 o'clock because y grows downward, so 90 is straight down (reached by
        // the arc) and 225 is upper left (track colour only).
        val r = ring.width / 2 - 5 * start.resources.displayMetrics.density
        fun at(degrees: Double) = Math.toRadians(degrees).let {
            bitmap.getPixel((ring.width / 2 + r * cos(it)).toInt(), (ring.height / 2 + r * sin(it)).toInt())
        }
        assertEquals(red, at(90.0))
        assertEquals(start.getColor(R.color.color_FFECEC), at(225.0))
    }

    @Test
    fun coolingReturns301AndTurnsTheStartScreenGreen() {
        val start = open(CarefreeStartCoolingActivity::class.java, Intent())
        start.findViewById<View>(R.id.tv_to_cooling).performClick()
        val request = shadowOf(start).nextStartedActivityForResult
        // Request code 300 goes out; the cooling screen finishes with 301 after 4 s of looper
        // time, and that code is handed back to the start screen with no data.
        assertEquals(300, request.requestCode)
        val cooling = Robolectric.buildActivity(CarefreePhoneCoolingActivity::class.java, request.intent).setup().get()
        idleFor(4)
        assertTrue(cooling.isFinishing)
        assertEquals(301, shadowOf(cooling).resultCode)
        shadowOf(start).receiveResult(request.intent, 301, null)
        val green = start.getColor(R.color.colorAccent)
        assertEquals(green, tempColor(start))
        // A newly opened start screen is green as well, so the cooled state outlives the activity
        // that received it.
        assertEquals(green, tempColor(open(CarefreeStartCoolingActivity::class.java, Intent())))
    }

    @Test
    fun optimizationShowsTimeThenFinishesAndIsSkippedWithin15Minutes() {
        // At 25% battery the available time reads 2h30m.
        battery(25)
        val first = open(CarefreePowerOptimizationActivity::class.java, Intent())
        assertEquals("2h30m", text(first, R.id.tv_available_time))
        // Back does not end the optimization: the screen is still not finishing at 2 s, and by 3 s
        // it has started the finish screen with type 1 and is finishing.
        first.onBackPressed()
        idleFor(2)
        assertFalse(first.isFinishing)
        idleFor(1)
        val done = started(first, CarefreePowerOptimizationFinishActivity::class.java)
        assertEquals(1, done.getIntExtra("type", -1))
        assertTrue(first.isFinishing)
        assertEquals("优化完成", text(open(CarefreePowerOptimizationFinishActivity::class.java, done), R.id.tv_result))
        // A second run straight after starts the finish screen with type 0 at once and finishes,
        // and the finish screen shows the already-optimized text.
        val again = open(CarefreePowerOptimizationActivity::class.java, Intent())
        val skipped = started(again, CarefreePowerOptimizationFinishActivity::class.java)
        assertEquals(0, skipped.getIntExtra("type", -1))
        assertTrue(again.isFinishing)
        assertEquals("刚刚已优化过，无需重复优化",
            text(open(CarefreePowerOptimizationFinishActivity::class.java, skipped), R.id.tv_result))
    }
}
