/*
 * Declares the Retrofit endpoints as suspend functions: two POSTs to the app backend with JSON
 * bodies, and four GETs on the ring catalogue whose query parameters come from a map.
 * CarefreeRetrofitClient builds the implementation against a base URL.
 */
package com.gm.powersave.carefree.apib

import com.gm.powersave.carefree.model.CarefreeBaseResponse
import com.gm.powersave.carefree.model.CarefreeFeedbackBean
import com.gm.powersave.carefree.model.CarefreeUpdateBean
import com.gm.powersave.carefree.model.CarefreeUpdateRequest
import com.gm.powersave.carefree.ui.ring.ColumnListBean
import com.gm.powersave.carefree.ui.ring.ColumnSutBean
import com.gm.powersave.carefree.ui.ring.RmSearchBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface CarefreeApiService {
    @POST("api/feedback")
    suspend fun getFeedResult(@Body body: CarefreeFeedbackBean): CarefreeBaseResponse<String>

    @POST("api/config")
    suspend fun getUpdate(@Body request: CarefreeUpdateRequest): CarefreeBaseResponse<CarefreeUpdateBean>

    @GET("ring/column/sub")
    suspend fun getColumnSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): ColumnSutBean

    @GET("ring/column/list")
    suspend fun getColumnList(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): ColumnListBean

    @GET("ring/hot/words")
    suspend fun getRmSearchList(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): RmSearchBean

    @GET("ring/search")
    suspend fun getSearchList(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): ColumnListBean
}
