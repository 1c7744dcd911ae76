package com.gm.powersave.carefree.ui.ring

/**
 * The hot search words (read by Gson).
 */
class RmSearchBean {
    var data: List<String>? = null
}
