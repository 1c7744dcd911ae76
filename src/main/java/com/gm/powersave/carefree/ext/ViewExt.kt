package com.gm.powersave.carefree.ext

import android.view.View
import com.gm.powersave.carefree.ActivityActionHelper.bind

fun <T : View> T.once(action: (T) -> Unit) = bind(action)

fun <T : View> T.setOnClick(action: (T) -> Unit) = bind(action)
