/*
 * Runs the update check in a coroutine on the main thread and exposes a successful answer as
 * LiveData.
 */
package com.gm.powersave.carefree.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gm.powersave.carefree.model.CarefreeResultData
import com.gm.powersave.carefree.model.CarefreeUpdateBean
import com.gm.powersave.carefree.model.CarefreeUpdateRequest
import com.gm.powersave.carefree.repository.CarefreeMainRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Sends the update request and posts a successful answer to versionInfo; a failed one posts
 * nothing.
 */
class CarefreeMainViewModel(private val repository: CarefreeMainRepository) : ViewModel() {
    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope, so later
     * updateRequest calls still run; onCleared cancels everything still running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val versionInfo = MutableLiveData<CarefreeUpdateBean>()

    fun versionInfo(): LiveData<CarefreeUpdateBean> = versionInfo

    fun updateRequest(request: CarefreeUpdateRequest) {
        scope.launch {
            // A thrown exception is turned into an Error result, so it is dropped like any other
            // failure instead of escaping the coroutine.
            val result = try {
                repository.getUpdate(request)
            } catch (e: Exception) {
                CarefreeResultData.Error(e)
            }
            if (result is CarefreeResultData.Success) {
                // Setting the value directly is allowed because the scope uses the main
                // dispatcher. Each success replaces the previous value, and a failure leaves it as
                // it was.
                versionInfo.value = result.data
            }
        }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
