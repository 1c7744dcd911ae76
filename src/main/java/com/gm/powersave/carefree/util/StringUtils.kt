package com.gm.powersave.carefree.util

object StringUtils {
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
