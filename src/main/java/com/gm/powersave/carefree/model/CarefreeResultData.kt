/*
 * Wraps an outcome as either its data or the exception thrown.
 */
package com.gm.powersave.carefree.model

sealed class CarefreeResultData<out T> {
    data class Success<out T>(val data: T) : CarefreeResultData<T>()
    data class Error(val exception: Exception) : CarefreeResultData<Nothing>()
}
