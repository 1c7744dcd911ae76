/*
 * Plays a simulated incoming call from intent extras: style picks one of four pictures, and people
 * and number fill the text. initView sets the picture, text and buttons; initData then starts the
 * ringtone and vibration the extras ask for. player and vibrator hold whatever alert is running.
 * stopAlert releases both and clears them, so answer, hang-up, a failed ringtone and onDestroy can
 * each call it in any order without releasing twice.
 */
package com.gm.powersave.carefree.ui.mulcall

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity

/**
 * The fake incoming call that TimerStopService opens at the end of the countdown: the caller's
 * name and number over the chosen style's picture. It rings with the default ringtone when
 * "isVoice" is set and vibrates when "vibration" is set, until answer or hang-up.
 */
class CarefreeIncomingCallActivity : BaseCarefreeActivity() {

    private var player: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_incoming_call
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_call_style).setImageResource(
            when (intent.getIntExtra("style", 1)) {
                2 -> R.mipmap.icon_style_2
                3 -> R.mipmap.icon_style_3
                4 -> R.mipmap.icon_style_4
                else -> R.mipmap.icon_style_1
            }
        )
        findViewById<TextView>(R.id.tv_call_people).text = intent.getStringExtra("people")
        findViewById<TextView>(R.id.tv_call_number).text = intent.getStringExtra("number")
        findViewById<ImageView>(R.id.iv_answer).setOnClickListener {
            stopAlert()
            // Answering stops the alert and shows the in-call label but keeps the screen; only
            // hang-up finishes it.
            findViewById<TextView>(R.id.tv_call_state).text = "通话中"
            it.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_hang_up).setOnClickListener {
            stopAlert()
            finish()
        }
    }

    override fun initData() {
        if (intent.getBooleanExtra("isVoice", false)) {
            ring()
        }
        if (intent.getBooleanExtra("vibration", false)) {
            vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            // The pattern is a 0 ms delay, then 1000 ms on and 1000 ms off. Repeat index 0 loops
            // the whole pattern until cancel().
            val pattern = longArrayOf(0, 1000, 1000)
            // VibrationEffect needs API 26; older devices use the deprecated pattern call with the
            // same repeat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0))
            } else {
                vibrator?.vibrate(pattern, 0)
            }
        }
    }

    private fun ring() {
        val mediaPlayer = MediaPlayer()
        // The player is stored before prepare so the catch can release it through stopAlert.
        player = mediaPlayer
        try {
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            mediaPlayer.isLooping = true
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            // No readable default ringtone on this device: the call stays silent.
            stopAlert()
        }
    }

    /**
     * Both fields are nulled after release, so a second call does nothing.
     */
    private fun stopAlert() {
        player?.release()
        player = null
        vibrator?.cancel()
        vibrator = null
    }

    override fun onDestroy() {
        stopAlert()
        super.onDestroy()
    }
}
