package com.gm.powersave.carefree.ui.mulcall

/**
 * One call style of the style picker: its number (1 to 4), its picture and whether it is checked.
 */
data class StyleItem(val style: Int, val resource: Int, var isCheck: Boolean)
