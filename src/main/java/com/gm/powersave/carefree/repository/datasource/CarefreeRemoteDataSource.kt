/*
 * Sends feedback and checks update status against the remote service, turning each response into a
 * success or error result. Each public method passes its private request method to runIo; that
 * method builds a new client, makes one call and checks the response code.
 */
package com.gm.powersave.carefree.repository.datasource

import com.gm.powersave.carefree.apib.CarefreeRetrofitClient
import com.gm.powersave.carefree.model.CarefreeFeedbackBean
import com.gm.powersave.carefree.model.CarefreeResultData
import com.gm.powersave.carefree.model.CarefreeUpdateBean
import com.gm.powersave.carefree.model.CarefreeUpdateRequest
import com.gm.powersave.carefree.util.runIo
import java.io.IOException

class CarefreeRemoteDataSource {

    suspend fun feedback(feedbackBean: CarefreeFeedbackBean): CarefreeResultData<String> {
        return runIo {
            requestFeedback(feedbackBean)
        }
    }


    /**
     * Only a code of exactly 200 counts as success; any other code becomes an Error holding an
     * IOException with the server message appended.
     */
    private suspend fun requestFeedback(body: CarefreeFeedbackBean): CarefreeResultData<String> {
        val service = CarefreeRetrofitClient(2).service
        val result = service.getFeedResult(body)
        return if (result.code == 200) {
            CarefreeResultData.Success(result.data)
        } else {
            CarefreeResultData.Error(IOException("Failed to get feedback" + result.message))
        }
    }

    suspend fun getUpdateStatu(request: CarefreeUpdateRequest): CarefreeResultData<CarefreeUpdateBean>{
        return runIo { updateStatu(request) }
    }


    /**
     * Uses the same code check as requestFeedback but returns the update data; exceptions thrown
     * by the service call are not caught here.
     */
    private suspend fun updateStatu(request: CarefreeUpdateRequest) : CarefreeResultData<CarefreeUpdateBean>{
        val service = CarefreeRetrofitClient(2).service
        val result = service.getUpdate(request)
        return  if (result.code == 200)  {
            CarefreeResultData.Success(result.data)
        } else {
            CarefreeResultData.Error(IOException("Failed to a" + result.message))
        }
    }

}
