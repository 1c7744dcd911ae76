package com.gm.powersave.carefree.ui.mulcall

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.gm.powersave.carefree.app.CarefreeMyApplication
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * As an object, it has exactly one instance, created on first access.
 *
 * The countdown of the fake call. MulCallFragment starts it and it lives as long as the app, so a
 * countdown goes on when the tab is gone. It handles the TimerState events the fragment posts:
 * Start counts down from its duration, once a second, keeping Config's state and seconds and the
 * notification TIMER_NOTIF_ID up to date; Pause stops and stores Paused with its tick; Idle stops.
 * At zero it posts Finish with the call's details, sets timerEnd, removes the notification and
 * opens the incoming call.
 */
object TimerStopService {
    private const val CHANNEL_ID = "mulcall_timer"

    private val handler = Handler(Looper.getMainLooper())
    private val ticker = Runnable { onTick() }
    private var call: TimerState.Start? = null
    private var tick = 0

    fun start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Start) {
        handler.removeCallbacks(ticker)
        call = state
        tick = state.duration
        showTick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Pause) {
        handler.removeCallbacks(ticker)
        Config.timerState = TimerState.Paused(state.duration, state.people, state.number, state.isVoice, state.vibration, state.style)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Idle) {
        handler.removeCallbacks(ticker)
        Config.timerState = TimerState.Idle
    }

    private fun onTick() {
        tick--
        if (tick > 0) {
            showTick()
        } else {
            finish()
        }
    }

    private fun showTick() {
        val call = call ?: return
        val running = TimerState.Running(tick, call.people, call.number, call.isVoice, call.vibration, call.style)
        Config.timerSeconds = tick
        Config.timerState = running
        EventBus.getDefault().post(running)
        notifyTick(CarefreeMyApplication.context)
        handler.postDelayed(ticker, 1000)
    }

    private fun finish() {
        val call = call ?: return
        Config.timerSeconds = 0
        Config.timerState = TimerState.Finished
        EventBus.getDefault().post(TimerState.Finish(call.duration, call.people, call.number, call.isVoice, call.vibration, call.style))
        Config.timerEnd = true
        Config.hideNotification(Config.TIMER_NOTIF_ID)
        val context = CarefreeMyApplication.context
        context.startActivity(
            Intent(context, CarefreeIncomingCallActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("people", call.people)
                .putExtra("number", call.number)
                .putExtra("isVoice", call.isVoice)
                .putExtra("vibration", call.vibration)
                .putExtra("style", call.style)
        )
    }

    private fun notifyTick(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "来电倒计时", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.sym_call_incoming)
            .setContentTitle("模拟来电")
            .setContentText("${tick}s后来电")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        notificationManager.notify(Config.TIMER_NOTIF_ID, notification)
    }
}
