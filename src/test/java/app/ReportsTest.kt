/*
 * Robolectric tests of report writing and upload. setUp points SdkSettings at application id 42
 * and a local ReportServer. Tests then put JSON files in the report directory or call
 * CrashReporter with a kind. They wait on the SDK executor before checking which files are left
 * and which requests the server received.
 */
package app

import app.callbacks.DispatchAdapter
import app.crash.CrashReporter
import java.io.File
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import reportserver.ReportServer
import safety.CrashGuard
import sdk.SdkSettings
import storage.ReportWriter
import z1.Feature
import z1.FeatureManager

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val server = ReportServer()
    private lateinit var dir: File

    @Before
    fun setUp() {
        SdkSettings.initialize(RuntimeEnvironment.getApplication())
        SdkSettings.applicationId = "42"
        SdkSettings.fullyInitialized = true
        SdkSettings.reportServer = server.address
        dir = ReportWriter.directory()!!
    }

    @After
    fun tearDown() = server.close()

    private fun write(name: String, json: String) = File(dir, name).writeText(json)

    private fun files(prefix: String) = dir.list()!!.filter { it.startsWith(prefix) }.sorted()

    /**
     * Blocks until an empty task on the SDK executor has run; tests use it to wait for work that
     * the calls before it queued there.
     */
    private fun drain() {
        (SdkSettings.executor as ExecutorService).submit {}.get()
    }

    @Test
    fun applyFlagWritesAReportOnlyWhenOnAndComplete() {
        // Only a true flag with JSON that has a timestamp writes a file, named from its type and
        // timestamp: error_log and 5 give error_log_5.json. A false flag, a missing timestamp or
        // text that is not JSON writes nothing.
        DispatchAdapter(0, """{"type":"error_log","timestamp":5}""").applyFlag(true)
        DispatchAdapter(0, """{"type":"error_log","timestamp":6}""").applyFlag(false)
        DispatchAdapter(0, """{"type":"error_log"}""").applyFlag(true)
        DispatchAdapter(0, "not json").applyFlag(true)
        assertEquals(listOf("error_log_5.json"), files("error_log"))
    }

    @Test
    fun crashHandlerIsInstalledOnceAndCrashShieldReportsAreUploadedThenDeleted() {
        write("crash_shield_1.json", """{"type":"crash_shield","timestamp":1}""")
        write("crash_shield_2.json", "{}")
        val handled = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> handled.add(error) }
        CrashReporter(0).onFeatureChecked(true)
        drain()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // A second call must keep the handler from the first, so the handler is installed only
        // once.
        CrashReporter(0).onFeatureChecked(true)
        drain()
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
        // One upload goes to the path with application id 42 and carries the report with timestamp
        // 1. That file is deleted, while the one holding an empty object is kept.
        assertEquals(listOf("/42/instruments"), server.received.map { it.first })
        assertTrue(JSONObject(server.received[0].second).getString("crash_shield").contains("\"timestamp\":1"))
        assertEquals(listOf("crash_shield_2.json"), files("crash_shield"))

        val crash = IllegalStateException("boom")
        // The installed handler passes the crash on to the earlier handler and writes one crash
        // log.
        handler.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf(crash), handled)
        assertEquals(1, files("crash_log").size)
    }

    @Test
    fun errorReportsAreSentNewestFirstAndDeletedOnlyWhenTheServerTookThem() {
        write("error_log_1.json", """{"error_message":"old","timestamp":1}""")
        write("error_log_2.json", """{"error_message":"new","timestamp":2}""")
        write("error_log_3.json", """{"timestamp":3}""")
        // With the server closed the upload fails, and all three files must be kept.
        server.close()
        CrashReporter(1).onFeatureChecked(true)
        drain()
        assertEquals(3, files("error_log").size)
        // With no report server set, nothing may be sent.
        SdkSettings.reportServer = null
        ReportServer().use { other ->
            CrashReporter(1).onFeatureChecked(true)
            drain()
            assertTrue(other.received.isEmpty())
            SdkSettings.reportServer = other.address
            CrashReporter(1).onFeatureChecked(true)
            drain()
            val sent = JSONObject(other.received.single().second).getString("error_reports")
            // The report with timestamp 2 must come before the one with timestamp 1, and only the
            // file without an error message is left.
            assertTrue(sent.indexOf("new") in 0 until sent.indexOf("old"))
        }
        assertEquals(listOf("error_log_3.json"), files("error_log"))
    }

    @Test
    fun anrWatchStartsOnceAndReportsAPingLeftUnanswered() {
        CrashReporter(2).onFeatureChecked(true)
        // Two calls must leave a single watch scheduled.
        CrashReporter(2).onFeatureChecked(true)
        // The first run starts at once; once it is over, the watch waits in the queue for its next.
        Thread.sleep(100)
        assertEquals(1, (C1.AnrWatch.executor as ScheduledThreadPoolExecutor).queue.size)
        // A check, then six seconds later on the shadow clock two more checks, is expected to
        // write exactly one ANR log.
        C1.AnrWatch.check.run()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        C1.AnrWatch.check.run()
        C1.AnrWatch.check.run()
        assertEquals(1, files("anr_log").size)
    }

    @Test
    fun featureCallbacksRegisterTheReportKindsWithTheirStateAndSetFlags() {
        write("error_log_4.json", """{"error_message":"m","timestamp":4}""")
        // Disabled features are shared static state, so they are cleared in finally. With two
        // other features off, the error report is still sent and its file deleted.
        FeatureManager.disabled.addAll(listOf(Feature.CrashReport, Feature.AnrReport))
        try {
            CrashReporter(25).onFeatureChecked(true)
        } finally {
            FeatureManager.disabled.clear()
        }
        drain()
        assertEquals(listOf("/42/instruments"), server.received.map { it.first })
        assertTrue(files("error_log").isEmpty())

        CrashReporter(26).onFeatureChecked(true)
        drain()
        assertTrue(g1.l_2.enabled)
        CrashReporter(27).onFeatureChecked(false)
        assertFalse(SdkSettings.l)
        // Kind 27 with false leaves the first flag off, and kinds 27 to 29 with true turn on all
        // three.
        for (kind in listOf(27, 28, 29)) CrashReporter(kind).onFeatureChecked(true)
        assertTrue(SdkSettings.l && SdkSettings.m && SdkSettings.n)
    }

    @Test
    fun crashGuardKeepsAFailedClassOutOfActionOnceCrashShieldIsOn() {
        // Before the guard is active, a failure disables nothing. Once it is active, the class is
        // disabled and one crash shield report is written.
        CrashGuard.handle(RuntimeException(), ReportsTest::class.java)
        assertFalse(CrashGuard.isDisabled(ReportsTest::class.java))
        CrashGuard.active = true
        CrashGuard.handle(RuntimeException(), ReportsTest::class.java)
        assertTrue(CrashGuard.isDisabled(ReportsTest::class.java))
        assertEquals(1, files("crash_shield").size)
    }
}
