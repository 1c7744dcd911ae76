package com.gm.powersave.carefree.apib

import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.app.CarefreeMyApplication
import com.gm.powersave.carefree.util.PreferenceStore
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * type 2 is the app's backend, type 3 the ring catalogue. Each base URL is a setting: the
 * "base_url_<type>" preference when set, else the base_url_<type> string resource.
 */
class CarefreeRetrofitClient(type: Int) {

    val service: CarefreeApiService = Retrofit.Builder()
        .baseUrl(baseUrl(type))
        .client(OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(CarefreeApiService::class.java)

    private fun baseUrl(type: Int): String {
        val context = CarefreeMyApplication.context
        return PreferenceStore.getString("base_url_$type")
            ?: context.getString(if (type == 2) R.string.base_url_2 else R.string.base_url_3)
    }
}
