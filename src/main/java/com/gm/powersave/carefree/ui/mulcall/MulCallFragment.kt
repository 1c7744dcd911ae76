/*
 * Lets the user pick a delay, a style, two text values and two checkbox flags, then drives a timer
 * by posting TimerState events on the default EventBus. The delay and style pickers return through
 * onActivityResult, which stores each value in a field and writes it into an on-screen label; the
 * click handlers later parse those labels again to seed the pickers. The action button stops any
 * current timer, stores the chosen delay in Config and calls toPlayOrPause, which chooses the
 * event to post from Config.timerState. EventBus registration in initView is paired with
 * unregistration in onDestroyView.
 */
package com.gm.powersave.carefree.ui.mulcall

import android.content.Intent
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ext.ActivityActionHelper
import com.gm.powersave.carefree.ui.base.BaseCarefreeFragment
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.TryAgainClickBinder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MulCallFragment : BaseCarefreeFragment() {

    /**
     * Both fields are nullable because onActivityResult assigns them from data?.getIntExtra. The
     * defaults hold until a picker returns a value.
     */
    private var selectStyle: Int? = 1
    private var selectTime: Int? = 5

    override fun setLayoutResId(): Int {
        return R.layout.fragment_mulcall
    }

    override fun initView() {
        StatusBarHelper.applyTopInset(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_mulcall_top))
        // Registering twice without unregistering makes EventBus throw, so this call must stay
        // matched with the unregister call in onDestroyView.
        EventBus.getDefault().register(this)
        TimerStopService.start()
        // A finished run leaves timerEnd set. Resetting to Idle with zero seconds here makes the
        // next button press take the Idle branch and start from the newly stored delay rather than
        // from leftover state.
        if (Config.timerEnd) {
            Config.timerState = TimerState.Idle
            Config.timerSeconds = 0
            Config.timerEnd = false
        }
        TryAgainClickBinder.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_time), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(requireContext(), CarefreeStartTimeActivity::class.java)
                // The label ends with a two-character unit suffix; the rest is the number of seconds
                intent.putExtra("time", requireView().findViewById<TextView>(R.id.tv_time).text.subSequence(0, requireView().findViewById<TextView>(R.id.tv_time).text.length - 2).toString().toInt())
                // Request code 101 is shared with the style picker, and onActivityResult tells the
                // two apart by result code. Example: a label of "30" plus the two-character suffix
                // has length 4, so characters 0 and 1 give 30.
                startActivityForResult(intent, 101)
            }
        })
        TryAgainClickBinder.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_style), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                val intent = Intent(requireContext(), CarefreeSelectStyleActivity::class.java)
                // The style number is the last character of the label
                intent.putExtra("style", requireView().findViewById<TextView>(R.id.tv_style).text.subSequence(requireView().findViewById<TextView>(R.id.tv_style).text.length - 1, requireView().findViewById<TextView>(R.id.tv_style).text.length).toString().toInt())
                startActivityForResult(intent, 101)
            }
        })
        TryAgainClickBinder.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_people), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                // Mode 0 writes its confirmed text into tv_people and mode 1 writes into
                // tv_number. toPlayOrPause reads both labels as they stand, so an unconfirmed
                // dialog leaves the layout's text in place.
                val dialog = PhoneInfroDialog(requireActivity(), 0)
                dialog.setSureListener(object : PhoneInfroDialog.Linstener {
                    override fun onSure(s: String) {
                        requireView().findViewById<TextView>(R.id.tv_people).text = s
                    }

                })
                dialog.show()
            }
        })
        TryAgainClickBinder.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_number), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                val dialog = PhoneInfroDialog(requireActivity(), 1)
                dialog.setSureListener(object : PhoneInfroDialog.Linstener {
                    override fun onSure(s: String) {
                        requireView().findViewById<TextView>(R.id.tv_number).text = s
                    }

                })
                dialog.show()
            }
        })
        TryAgainClickBinder.bind(requireView().findViewById<TextView>(R.id.tv_ml_click), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                // Order matters here. Posting Idle comes first, then the delay is stored in
                // Config.timerSeconds, and then toPlayOrPause branches on whatever
                // Config.timerState holds at that moment.
                ActivityActionHelper.runActivityAction(requireActivity()) {
                    stopTimer()
                    Config.timerSeconds = selectTime!!
                    toPlayOrPause()
                }
            }
        })
    }

    override fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            // Result code 102 carries the delay and 103 carries the style. Each label is rebuilt
            // in the exact format the click handlers parse: 30 becomes "30" plus the two-character
            // suffix, and style 3 becomes the prefix followed by "3".
            if (resultCode == 102) {
                selectTime = data?.getIntExtra("selectTime", 0)
                requireView().findViewById<TextView>(R.id.tv_time).text = selectTime.toString() + "s后"
            } else if (resultCode == 103) {
                selectStyle = data?.getIntExtra("selectStyle", 0)
                requireView().findViewById<TextView>(R.id.tv_style).text = "来电样式" + selectStyle.toString()
            }
        }
    }

    /**
     * Idle and Running events are received but trigger no action in this fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Idle) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Running) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Finish) {
        // An incoming Finish event is rebroadcast as Finished for other subscribers.
        EventBus.getDefault().post(TimerState.Finished)
    }

    private fun toPlayOrPause() {
        // Idle and Finished start a new run from Config.timerSeconds, and Paused resumes from its
        // saved tick. Running posts a Pause with its current tick, so repeated presses toggle
        // between running and paused.
        when (val timerState = Config.timerState) {
            is TimerState.Idle -> {
                EventBus.getDefault().post(
                    TimerState.Start(
                        Config.timerSeconds,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectStyle!!
                    )
                )
            }
            is TimerState.Paused -> {
                EventBus.getDefault().post(
                    TimerState.Start(
                        timerState.tick,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectStyle!!
                    )
                )

            }
            is TimerState.Running -> {
                EventBus.getDefault().post(
                    TimerState.Pause(
                        timerState.tick,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectStyle!!
                    )
                )
            }
            is TimerState.Finished -> EventBus.getDefault().post(
                TimerState.Start(
                    Config.timerSeconds,
                    requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                    requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                    requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                    requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                    selectStyle!!
                )
            )

            else -> {}
        }
    }

    private fun stopTimer() {
        // Idle goes out before the notification is hidden, so subscribers see the stop even if
        // hiding the notification fails.
        EventBus.getDefault().post(TimerState.Idle)
        Config.hideNotification(Config.TIMER_NOTIF_ID)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here keeps the subscriber methods, which call requireView, from receiving
        // events after the view is gone.
        EventBus.getDefault().unregister(this)
    }
}
