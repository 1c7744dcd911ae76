package com.gm.powersave.carefree.repository

import com.gm.powersave.carefree.model.CarefreeResultData
import com.gm.powersave.carefree.model.CarefreeUpdateInfoBean
import com.gm.powersave.carefree.model.CarefreeUpdateRequest
import com.gm.powersave.carefree.stubs.server.CarefreeStubServer
import com.gm.powersave.carefree.util.PreferenceStore
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/** The update check through the app's Koin graph, against the stubs/ backend's config data. */
@RunWith(RobolectricTestRunner::class)
class CarefreeMainRepositoryTest {
    private val server = CarefreeStubServer.start(0)
    private val repository get() = KoinJavaComponent.get<CarefreeMainRepository>(CarefreeMainRepository::class.java)

    @Before
    fun pointAtServer() = PreferenceStore.put("base_url_2", "http://127.0.0.1:${server.address.port}/")

    @After
    fun tearDown() {
        server.stop(0)
        stopKoin()
    }

    @Test
    fun updateCheckReturnsTheConfiguredVersion() = runBlocking {
        val result = repository.getUpdate(CarefreeUpdateRequest("xyyhds", "official", "version_message_info"))

        val update = (result as CarefreeResultData.Success).data
        assertEquals(1, update.status)
        val info = Gson().fromJson(update.configValue, CarefreeUpdateInfoBean::class.java)
        assertEquals("1.0.0", info.versionId)
        assertEquals(false, info.mustUpdate)
    }

    @Test
    fun unknownConfigKeyIsAnError() = runBlocking {
        val result = repository.getUpdate(CarefreeUpdateRequest("xyyhds", "official", "no_such_key"))

        assertTrue((result as CarefreeResultData.Error).exception.message!!.endsWith("unknown configKey no_such_key"))
    }
}
