/*
 * Sends a feedback bean through the remote data source and returns that call's CarefreeResultData
 * of String to the caller.
 */
package com.gm.powersave.carefree.repository

import com.gm.powersave.carefree.model.CarefreeFeedbackBean
import com.gm.powersave.carefree.model.CarefreeResultData
import com.gm.powersave.carefree.repository.datasource.CarefreeRemoteDataSource

class CarefreeFeedbackRepository(feedbackSJRemoteDataSource: CarefreeRemoteDataSource) {

    // 远程技术工作来源
    private val feedbackRemoteDataSource = feedbackSJRemoteDataSource


    /**
     * Suspends until the remote call completes; success and failure results are both returned as
     * the same object received.
     */
    suspend fun feedback(bean: CarefreeFeedbackBean): CarefreeResultData<String> {
        val result = feedbackRemoteDataSource.feedback(bean)

        if (result is CarefreeResultData.Success) {

        }

        return result
    }

}
