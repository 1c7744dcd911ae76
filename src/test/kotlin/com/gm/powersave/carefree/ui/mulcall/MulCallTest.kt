/*
 * Hosts the fake-call tab fragment in a bare AppCompatActivity and drives it through clicks: the
 * delay and style picker activities and their results, the name and number dialog, and the
 * countdown. The countdown updates a notification, posts TimerState events on EventBus, stores its
 * state in Config and finally starts the incoming-call screen. Config keeps the timer state and
 * seconds beyond one screen, so tearDown posts Idle after every test. Each picker is built as a
 * real Robolectric activity from the recorded request, and its result is fed back to the host by
 * hand.
 */
package com.gm.powersave.carefree.ui.mulcall

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.gm.powersave.carefree.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The fake-call tab hosted in a plain activity, its pickers, dialog, countdown and call. */
@RunWith(RobolectricTestRunner::class)
class MulCallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds the last Finish event delivered while the test is registered on EventBus; only the
     * countdown test registers.
     */
    private var finish: TimerState.Finish? = null

    @Subscribe
    fun onFinish(state: TimerState.Finish) {
        finish = state
    }

    @After
    fun tearDown() {
        // Posting Idle stops any countdown a test left running; the test is unregistered only if
        // it registered.
        EventBus.getDefault().post(TimerState.Idle)
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        stopKoin()
    }

    private fun tab(): ActivityController<AppCompatActivity> {
        // The host has no layout of its own, so the fragment goes into the content view; commitNow
        // makes its view exist before the activity is returned.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, MulCallFragment()).commitNow()
        return host
    }

    private fun click(view: View) {
        // The shadow clock moves on one second before each tap, so consecutive taps are a second
        // apart; idle afterwards runs the work the click posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.row(list: Int, position: Int) =
        findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    /** Opens a picker from the tab, lets [pick] choose in it, and hands its result back. */
    private fun <T : Activity> AppCompatActivity.pickWith(rowId: Int, picker: Class<T>, preset: Pair<String, Int>, pick: (T) -> Unit) {
        click(findViewById(rowId))
        // The row's click must have called startActivityForResult; the recorded request supplies
        // the intent to build the picker from and to match the result against.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(picker.name, request.intent.component?.className)
        val screen = Robolectric.buildActivity(picker, request.intent).setup().get()
        // preset is the extra's key and the int value the tab must pass in it, with 0 when the
        // extra is absent, for example "time" to 5 for the default delay.
        assertEquals(preset.second, request.intent.getIntExtra(preset.first, 0))
        pick(screen)
        assertTrue(screen.isFinishing)
        // The picker's own result code and intent are delivered to the host as if the picker had
        // returned, so the tab can update its label.
        shadowOf(this).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * Returns null once the notification with TIMER_NOTIF_ID has been cancelled, which the
     * countdown test checks after the call starts.
     */
    private fun notificationText(): String? = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(Config.TIMER_NOTIF_ID)?.extras?.getString(Notification.EXTRA_TEXT)

    @Test
    fun delayPickerReturnsTheTappedDelay() {
        val tab = tab().get()
        tab.pickWith(R.id.rl_select_time, CarefreeStartTimeActivity::class.java, "time" to 5) {
            // Row 0 starts out checked, so its check icon was created from iv_time_s.
            val checked = shadowOf((it.row(R.id.rcv_time_item, 0).findViewById<ImageView>(R.id.iv_selected)).drawable)
            assertEquals(R.mipmap.iv_time_s, checked.createdFromResId)
            // Tapping row 2 picks 20 seconds, which the tab shows as "20s后".
            click(it.row(R.id.rcv_time_item, 2))
        }
        assertEquals("20s后", tab.text(R.id.tv_time))
    }

    @Test
    fun stylePickerSavesTheTappedStyle() {
        val tab = tab().get()
        // The style picker opens on style 1 with row 0's background visible; tapping row 2 and
        // then saving picks style 3.
        tab.pickWith(R.id.rl_select_style, CarefreeSelectStyleActivity::class.java, "style" to 1) {
            assertEquals(View.VISIBLE, it.row(R.id.rcv_style, 0).findViewById<View>(R.id.iv_bg).visibility)
            click(it.row(R.id.rcv_style, 2))
            click(it.findViewById(R.id.tv_save))
        }
        assertEquals("来电样式3", tab.text(R.id.tv_style))
        // On reopening, the tab passes 3, and saving without a tap keeps style 3.
        tab.pickWith(R.id.rl_select_style, CarefreeSelectStyleActivity::class.java, "style" to 3) { click(it.findViewById(R.id.tv_save)) }
        assertEquals("来电样式3", tab.text(R.id.tv_style))
    }

    @Test
    fun nameAndNumberDialogsSetTheLabels() {
        val tab = tab().get()
        click(tab.findViewById(R.id.rl_select_people))
        // The dialog is the latest one shown; confirming applies the typed name to tv_people and
        // closes the dialog.
        val name = ShadowDialog.getLatestDialog() as PhoneInfroDialog
        name.findViewById<EditText>(R.id.et_info).setText("王总")
        click(name.findViewById(R.id.tv_sure))
        assertEquals("王总", tab.text(R.id.tv_people))
        assertFalse(name.isShowing)

        val number = tab.text(R.id.tv_number)
        click(tab.findViewById(R.id.rl_select_number))
        val dialog = ShadowDialog.getLatestDialog() as PhoneInfroDialog
        // Confirming before anything is typed leaves the number label as it was; only the typed
        // 10086 replaces it.
        click(dialog.findViewById(R.id.tv_sure))
        assertEquals(number, tab.text(R.id.tv_number))
        dialog.findViewById<EditText>(R.id.et_info).setText("10086")
        click(dialog.findViewById(R.id.tv_sure))
        assertEquals("10086", tab.text(R.id.tv_number))
    }

    @Test
    fun countdownOutlivesTheTabAndRingsTheCall() {
        // The info provider gives every data source default media info so the shadow player can be
        // prepared; the listener keeps the shadow of the player the call screen creates.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow -> player = shadow }
        EventBus.getDefault().register(this)
        val host = tab()
        // The countdown starts with the default 5-second delay; after 2 s of looper time the
        // stored seconds read 3 and the notification text has followed.
        click(host.get().findViewById(R.id.tv_ml_click))
        assertEquals("5s后来电", notificationText())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(3, Config.timerSeconds)
        assertEquals("3s后来电", notificationText())
        assertTrue(Config.timerState is TimerState.Running)

        // Destroying the host shows that the countdown does not depend on the tab: 3 more seconds
        // reach zero and a Finish event arrives with the defaults (5, 老板, 13800138000, both
        // booleans true, style 1).
        host.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(TimerState.Finish(5, "老板", "13800138000", true, true, 1), finish)
        assertTrue(Config.timerEnd)
        assertNull(notificationText())

        // The call screen was started from the application, so its intent is taken from the
        // application's shadow and used to build the screen.
        val intent = shadowOf(app).nextStartedActivity
        val call = Robolectric.buildActivity(CarefreeIncomingCallActivity::class.java, intent).setup().get()
        assertEquals("老板" to "13800138000", call.text(R.id.tv_call_people) to call.text(R.id.tv_call_number))
        assertEquals(R.mipmap.icon_style_1, shadowOf(call.findViewById<ImageView>(R.id.iv_call_style).drawable).createdFromResId)
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // While ringing, the player has started and the device vibrates; answering ends the player
        // and stops the vibrator.
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        assertTrue(vibrator.isVibrating)
        click(call.findViewById(R.id.iv_answer))
        assertEquals(ShadowMediaPlayer.State.END, player!!.state)
        assertFalse(vibrator.isVibrating)

        tab()
        // A new tab opened after the finish leaves the stored state as Idle.
        assertEquals(TimerState.Idle, Config.timerState)
    }

    @Test
    fun pauseStoresItsTickAndStartResumesFromIt() {
        tab()
        val call = arrayOf("老板", "13800138000")
        // Here events are posted directly instead of clicking, with both booleans false and style
        // 2.
        EventBus.getDefault().post(TimerState.Start(5, call[0], call[1], false, false, 2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Pause arrives after 2 s with 3 seconds left. Over the next 10 s no call starts, so the
        // count has halted, and it is stored as Paused with the same fields.
        EventBus.getDefault().post(TimerState.Pause(3, call[0], call[1], false, false, 2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(TimerState.Paused(3, call[0], call[1], false, false, 2), Config.timerState)
        assertNull(shadowOf(app).peekNextStartedActivity())

        // Resuming from 3 starts nothing within 2 s; at 3 s the state is Finished and a call
        // activity is waiting.
        EventBus.getDefault().post(TimerState.Start(3, call[0], call[1], false, false, 2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(app).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(TimerState.Finished, Config.timerState)
        var player: MediaPlayer? = null
        // The listener is replaced so player stays null unless the call screen creates a
        // MediaPlayer. With both booleans false it creates none and does not vibrate, and it shows
        // style 2's icon.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val silent = Robolectric.buildActivity(CarefreeIncomingCallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(R.mipmap.icon_style_2, shadowOf(silent.findViewById<ImageView>(R.id.iv_call_style).drawable).createdFromResId)
        assertNull(player)
        assertFalse(shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
    }

    @Test
    fun everyTimerStateIsStoredAndReadBack() {
        // One of each TimerState kind, each with different field values, so a round trip through
        // Config.timerState must keep both the kind and its fields.
        val states = listOf(
            TimerState.Idle, TimerState.Finished,
            TimerState.Start(5, "a", "1", true, false, 1), TimerState.Running(4, "b", "2", false, true, 2),
            TimerState.Pause(3, "c", "3", true, true, 3), TimerState.Paused(2, "d", "4", false, false, 4),
            TimerState.Finish(1, "e", "5", true, false, 1)
        )
        states.forEach {
            Config.timerState = it
            assertEquals(it, Config.timerState)
        }
    }
}
