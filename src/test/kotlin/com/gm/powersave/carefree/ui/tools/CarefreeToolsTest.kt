/*
 * Drives the tools menu and its three calculators as a user would, under Robolectric. Each test
 * opens an activity, types into the height and weight fields, presses the calculate button, and
 * reads back the result texts, the latest toast, the result panel's visibility and the fields
 * after reset. Because the views debounce clicks, every click first advances the system clock by a
 * second, then runs the main looper for 100 ms so dialogs, toasts and started activities appear.
 * rejects checks each bad input against the latest toast, and Koin is stopped after each test.
 */
package com.gm.powersave.carefree.ui.tools

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.powersave.carefree.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The tools menu and its three calculators, as the user drives them. */
@RunWith(RobolectricTestRunner::class)
class CarefreeToolsTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * setup takes the activity through create, start and resume, so its views exist before the
     * test touches them.
     */
    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()

    private fun Activity.type(height: String, weight: String? = null) {
        findViewById<EditText>(R.id.et_height).setText(height)
        // A null weight leaves the weight field as it is; the best-figure tests pass only a
        // height.
        weight?.let { findViewById<EditText>(R.id.et_weight).setText(it) }
    }

    // Clicks are debounced per view: let time pass before each one.
    private fun Activity.click(id: Int) = click(findViewById(id))

    private fun click(view: View) {
        // Moves SystemClock forward one second so the view's debounce treats this click as a new
        // one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        // Runs what the click posted to the main looper, such as toasts, dialogs and result text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Each (height, weight, toast) is typed, calculated and must toast without a result. */
    private fun Activity.rejects(vararg cases: Triple<String, String?, String>) = cases.forEach { (h, w, toast) ->
        type(h, w)
        click(R.id.bt_js)
        // Only the latest toast is read, so each case must raise its own; a case that raised none
        // would be read against the previous case's text.
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tilesOpenTheThreeCalculators() {
        val tools = open(CarefreeToolsActivity::class.java)
        listOf(
            R.id.iv_one to CarefreeCalSCActivity::class.java,
            R.id.iv_two to CarefreeBMICalculatorActivity::class.java,
            R.id.iv_three to CarefreeCalHealthActivity::class.java
        ).forEach { (tile, screen) ->
            tools.click(tile)
            // nextStartedActivity takes started intents from the queue one at a time, so each
            // tile's launch is checked on its own.
            assertEquals(screen.name, shadowOf(tools).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun bmiShowsIndexStandardWeightAndCategory() {
        val bmi = open(CarefreeBMICalculatorActivity::class.java)
        bmi.type("170", "65")
        bmi.click(R.id.bt_js)
        // 22.49 matches 65 / 1.70², and 63.00 matches (170 − 100) × 0.9.
        assertEquals(listOf("22.49", "63.00", "正常"), listOf(bmi.text(R.id.tv_bmi_value), bmi.text(R.id.tv_bz_weight), bmi.text(R.id.tv_zk)))
        bmi.type("190", "120")
        // 120 / 1.90² is about 33.2, which this screen reports as 肥胖.
        bmi.click(R.id.bt_js)
        assertEquals("肥胖", bmi.text(R.id.tv_zk))
    }

    @Test
    fun bmiRejectsBadInputAndResets() {
        val bmi = open(CarefreeBMICalculatorActivity::class.java)
        // An empty height, two decimal points, a lone ".", a height of 301 and a weight of 300.5
        // each raise their own toast.
        bmi.rejects(
            Triple("", "65", "条件不足！"), Triple("1.2.3", "65", "输入的数字不合法！"), Triple("170", ".", "输入的数字不合法！"),
            Triple("301", "65", "请输入正常的身高！"), Triple("170", "300.5", "请输入正常的体重！")
        )
        // None of the rejected inputs may show the result panel.
        assertFalse(bmi.shown(R.id.con_result))
        bmi.type("170", "65")
        bmi.click(R.id.bt_js)
        bmi.click(R.id.tv_reset)
        assertFalse(bmi.shown(R.id.con_result))
        // Reset must clear both fields as well as hide the panel.
        assertEquals("" to "", bmi.text(R.id.et_height) to bmi.text(R.id.et_weight))
    }

    @Test
    fun bestFigureInCentimetresAndInches() {
        val sc = open(CarefreeCalSCActivity::class.java)
        sc.type("170")
        sc.click(R.id.bt_js)
        val results = listOf(R.id.tv_bz_weight, R.id.tv_bz_yw, R.id.tv_bz_xw, R.id.tv_bz_tw, R.id.tv_bz_dt, R.id.tv_bz_xt)
        // 63.00 matches (170 − 100) × 0.9, and 62.90, 90.10, 91.80 and 30.60 match 170 × 0.37,
        // 0.53, 0.54 and 0.18.
        assertEquals(listOf("63.00kg", "62.90cm", "90.10cm", "91.80cm", "52.00cm", "30.60cm"), results.map { sc.text(it) })

        sc.click(R.id.rl_select_unit)
        val outside = ShadowDialog.getLatestDialog()
        // A touch outside the unit dialog dismisses it and leaves the unit at cm.
        outside.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        assertFalse(outside.isShowing)
        assertEquals("cm", sc.text(R.id.tv_height_unit))

        sc.click(R.id.rl_select_unit)
        val dialog = ShadowDialog.getLatestDialog()
        // Row 1 of the dialog's list is inches; picking it closes the dialog and changes both unit
        // labels.
        click(dialog.findViewById<RecyclerView>(R.id.rcv_cly).findViewHolderForAdapterPosition(1)!!.itemView)
        assertFalse(dialog.isShowing)
        assertEquals("in" to "英寸", sc.text(R.id.tv_height_unit) to sc.text(R.id.tv_select_unit))
        sc.type("65")
        sc.click(R.id.bt_js)
        // The 65 is read as inches: 65 × 2.54 = 165.1 cm, and (165.1 − 100) × 0.9 = 58.59 kg.
        assertEquals("58.59kg", sc.text(R.id.tv_bz_weight))
    }

    @Test
    fun bestFigureRejectsBadInputAndResetsToCentimetres() {
        val sc = open(CarefreeCalSCActivity::class.java)
        // This screen rejects a height of 251, while the BMI screen only rejects 301; no weight is
        // typed here.
        sc.rejects(Triple("", null, "条件不足！"), Triple(".", null, "输入的数字不合法！"), Triple("251", null, "请输入正常的身高！"))
        assertFalse(sc.shown(R.id.ll_result))
        sc.click(R.id.rl_select_unit)
        click(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_cly).findViewHolderForAdapterPosition(1)!!.itemView)
        sc.type("65")
        sc.click(R.id.bt_js)
        sc.click(R.id.tv_reset)
        assertFalse(sc.shown(R.id.ll_result))
        // Reset also returns the unit to centimetres after inches were picked.
        assertEquals(listOf("", "cm", "厘米"), listOf(sc.text(R.id.et_height), sc.text(R.id.tv_height_unit), sc.text(R.id.tv_select_unit)))
    }

    @Test
    fun healthShowsRangeAndWhereTheWeightFalls() {
        val health = open(CarefreeCalHealthActivity::class.java)
        // 53.47 and 66.47 match 18.5 × 1.70² and 23 × 1.70², rounded. The lower bound counts as
        // healthy, but a weight of exactly 66.47 is reported as above it.
        listOf("53.46" to "低于健康体重", "53.47" to "健康体重", "66.47" to "高于健康体重").forEach { (weight, state) ->
            health.type("170", weight)
            health.click(R.id.bt_js)
            // The range depends only on the height, so it stays the same for all three weights.
            assertEquals("53.47kg ~ 66.47kg", health.text(R.id.tv_health_range))
            assertEquals(state, health.text(R.id.tv_health_state))
        }
    }

    @Test
    fun healthRejectsBadInputAndResets() {
        val health = open(CarefreeCalHealthActivity::class.java)
        // "17o" contains a letter o; 49 is refused as a height and 301 as a weight on this screen.
        health.rejects(
            Triple("170", "", "条件不足！"), Triple("17o", "65", "输入的数字不合法！"),
            Triple("49", "65", "请输入正常的身高！"), Triple("170", "301", "请输入正常的体重！")
        )
        assertFalse(health.shown(R.id.con_result))
        health.type("170", "65")
        health.click(R.id.bt_js)
        health.click(R.id.tv_reset)
        assertFalse(health.shown(R.id.con_result))
        // Reset must clear both fields as well as hide the panel.
        assertEquals("" to "", health.text(R.id.et_height) to health.text(R.id.et_weight))
    }
}
