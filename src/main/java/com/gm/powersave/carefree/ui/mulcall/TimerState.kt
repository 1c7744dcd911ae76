/*
 * Defines the states of a call countdown. TimerStopService handles Start, Pause and Idle as
 * commands, stores Running, Paused and Finished in Config, and posts Finish when the countdown
 * ends.
 */
package com.gm.powersave.carefree.ui.mulcall

sealed class TimerState {
    object Idle : TimerState()
    /**
     * duration is the number of seconds to count down. For example, 3 yields Running ticks 3, 2
     * and 1, then Finish.
     */
    data class Start(val duration: Int,val people:String,val number:String,val isVoice:Boolean,val vibration:Boolean,val style: Int) :
        TimerState()

    data class Running(val tick: Int,val people:String,val number:String,val isVoice:Boolean,val vibration:Boolean,val style: Int) : TimerState()
    /**
     * TimerStopService copies its duration unchanged as the tick of the stored Paused.
     */
    data class Pause(val duration: Int,val people:String,val number:String,val isVoice:Boolean,val vibration:Boolean,val style: Int) : TimerState()
    data class Paused(val tick: Int,val people:String,val number:String,val isVoice:Boolean,val vibration:Boolean,val style: Int) : TimerState()
    data class Finish(val duration: Int,val people:String,val number:String,val isVoice:Boolean,val vibration:Boolean,val style: Int) :
        TimerState()
    object Finished : TimerState()
}
