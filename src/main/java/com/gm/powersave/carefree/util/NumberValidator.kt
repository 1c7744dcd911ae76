package com.gm.powersave.carefree.util

/**
 * A valid number is digits with at most one decimal point and at least one digit, such as "170",
 * "65.5" or ".5"; "1.2.3" and "." are not.
 */
object NumberValidator {
    private val NUMBER = Regex("^(\\d+\\.?\\d*|\\.\\d+)$")

    fun isValid(text: String): Boolean = NUMBER.matches(text)
}
