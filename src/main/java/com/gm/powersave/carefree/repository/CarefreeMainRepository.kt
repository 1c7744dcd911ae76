/*
 * Asks the remote data source for update status using a CarefreeUpdateRequest, and hands the
 * resulting CarefreeUpdateBean wrapper back to the caller.
 */
package com.gm.powersave.carefree.repository

import com.gm.powersave.carefree.model.CarefreeResultData
import com.gm.powersave.carefree.model.CarefreeUpdateBean
import com.gm.powersave.carefree.model.CarefreeUpdateRequest
import com.gm.powersave.carefree.repository.datasource.CarefreeRemoteDataSource

class CarefreeMainRepository(mainDatasource: CarefreeRemoteDataSource) {

    // 远程技术工作来源
    private val mainDataSource = mainDatasource


    /**
     * Delegates to getUpdateStatu and suspends until it returns; whatever result comes back,
     * success or not, is passed through as-is.
     */
    suspend fun getUpdate(request: CarefreeUpdateRequest): CarefreeResultData<CarefreeUpdateBean> {
        val result = mainDataSource.getUpdateStatu(request)

        if (result is CarefreeResultData.Success) {

        }

        return result
    }

}
