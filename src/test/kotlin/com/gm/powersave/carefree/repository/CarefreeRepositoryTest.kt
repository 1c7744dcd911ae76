/*
 * Runs the real repositories from the app's dependency graph against an in-process stub server.
 * Before each test, base_url_2 is pointed at the stub's port, so every repository call reaches the
 * stub, and the stub keeps what it received for later checks. After each test the server stops and
 * Koin is stopped, so the next test begins with a fresh graph.
 */
package com.gm.powersave.carefree.repository

import com.gm.powersave.carefree.model.CarefreeFeedbackBean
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

/** Feedback and the update check through the app's Koin graph, against the stubs/ backend on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
class CarefreeRepositoryTest {
    private val stub = CarefreeStubServer()
    /**
     * Port 0 lets the system choose the port, and pointAtServer reads the chosen one back from
     * server.address.
     */
    private val server = CarefreeStubServer.start(0, stub)

    /**
     * The reified type lets a test name the repository class in angle brackets and get the
     * instance Koin holds for it.
     */
    private inline fun <reified T : Any> repository(): T = KoinJavaComponent.get(T::class.java)

    @Before
    fun pointAtServer() = PreferenceStore.put("base_url_2", "http://127.0.0.1:${server.address.port}/")

    @After
    fun tearDown() {
        server.stop(0)
        // Stopping Koin after each test leaves no graph running into the next one.
        stopKoin()
    }

    @Test
    fun feedbackIsStoredAndAnswered() = runBlocking {
        val result = repository<CarefreeFeedbackRepository>().feedback(CarefreeFeedbackBean("充电提醒很好用", "13800000000"))

        assertEquals(CarefreeResultData.Success("反馈已收到，编号 1"), result)
        // The stub keeps each accepted request body as JSON, so its content field shows exactly
        // what the repository sent.
        assertEquals("充电提醒很好用", stub.feedbacks.single().get("content").asString)
    }

    @Test
    fun emptyFeedbackIsAnErrorWithTheServerMessage() = runBlocking {
        val result = repository<CarefreeFeedbackRepository>().feedback(CarefreeFeedbackBean("", "13800000000"))

        // A rejected request comes back as an Error whose message ends with the server's text, and
        // the stub stores nothing for it.
        assertTrue((result as CarefreeResultData.Error).exception.message!!.endsWith("反馈内容不能为空"))
        assertTrue(stub.feedbacks.isEmpty())
    }

    @Test
    fun updateCheckReturnsTheConfiguredVersion() = runBlocking {
        // The third field is the config key the stub looks up; an unknown key fails, as the last
        // test shows.
        val result = repository<CarefreeMainRepository>().getUpdate(CarefreeUpdateRequest("xyyhds", "official", "version_message_info"))

        val update = (result as CarefreeResultData.Success).data
        assertEquals(1, update.status)
        // configValue is itself a JSON string, so it is parsed a second time to get the version
        // details.
        val info = Gson().fromJson(update.configValue, CarefreeUpdateInfoBean::class.java)
        assertEquals("1.0.0", info.versionId)
        assertEquals(false, info.mustUpdate)
    }

    @Test
    fun unknownConfigKeyIsAnError() = runBlocking {
        val result = repository<CarefreeMainRepository>().getUpdate(CarefreeUpdateRequest("xyyhds", "official", "no_such_key"))

        assertTrue((result as CarefreeResultData.Error).exception.message!!.endsWith("unknown configKey no_such_key"))
    }
}
