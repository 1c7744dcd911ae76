/*
 * Adds a click extension that goes through TryAgainClickBinder.
 */
package com.gm.powersave.carefree.ext

import android.view.View
import com.gm.powersave.carefree.util.TryAgainClickBinder

fun <T : View> T.once(action: (T) -> Unit) = TryAgainClickBinder.bind(this) { action(this) }
