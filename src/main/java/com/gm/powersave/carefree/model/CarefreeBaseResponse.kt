package com.gm.powersave.carefree.model

/**
 * The backend's reply: code 200 means success, message tells what went wrong otherwise.
 */
data class CarefreeBaseResponse<T>(val code: Int, val message: String?, val data: T)
