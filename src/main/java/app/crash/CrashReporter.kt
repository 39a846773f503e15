/*
 * Implements several callback interfaces in one class, and the kind passed at construction picks
 * what each method does. A feature-check callback of kind 25 creates kinds 0, 1 and 2 and
 * registers each with FeatureManager. Kind 0 installs a default uncaught-exception handler and
 * uploads valid stored report files as one batch of POST requests. Kind 1 reads stored error
 * reports, sorts them and sends up to 1000 of them. Kind 2 sends pending reports and schedules a
 * check every 500 ms, at most once while its started flag stays set. Channel calls either remove
 * all cookies (kind 9) or set one cookie, and provideSurface backs a preview request with a
 * detached SurfaceTexture.
 */
package app.crash

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.webkit.CookieManager
import api.ApiHandler
import app.callbacks.PreviewSurfaceRequest
import channel.ChannelReply
import e4.x_2
import f1.BatchUpload
import f1.RequestBatch
import g1.k_2
import g1.l_2
import instrument.ReportData
import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import safety.CrashGuard
import sdk.SdkSettings
import storage.ReportWriter
import surfaces.SurfaceReleaser
import util.ChannelErrors
import util.DirectExecutors
import z1.AppSettings
import z1.Feature
import z1.FeatureCallback
import z1.FeatureManager
import z1.Uploads

/**
 * Every interface method exists on every instance, so a method called on an instance whose kind it
 * does not list runs that method's else branch.
 */
class CrashReporter(
    val kind: Int,
) :
    FeatureCallback, p.Function<Any?, Any?>, results.SurfaceCallback, ApiHandler,
    W3.Reply {
    /**
     * The extra argument is ignored; only kind is kept.
     */
    constructor(kind: Int, extra: Any?) : this(kind)

    private fun ignoreValue(value: Any?) {}
    private fun discardValue(value: Any?) {}
    private fun skipValue(value: Any?) {}
    private fun dropValue(value: Any?) {}


    /**
     * Kind 3 passes the input through unchanged; every other kind returns U.NoResult.value whatever
     * the input is.
     */
    override fun apply(input: Any?): Any? {
        when (kind) {
            3 -> return input
            else -> return U.NoResult.value
        }
    }

    /**
     * The buffer size is set before the Surface is wrapped around the texture, so the Surface gets
     * the requested width and height. The texture is detached so it is not bound to any GL context
     * current on this thread. Surface and texture are both passed to SurfaceReleaser, so that
     * object can reach each of them.
     */
    override fun provideSurface(request: PreviewSurfaceRequest) {
        val texture: SurfaceTexture = SurfaceTexture(0)
        texture.setDefaultBufferSize(
            request.resolution.width,
            request.resolution.height
        )
        texture.detachFromGLContext()
        val surface: Surface = Surface(texture)
        request.provideSurface(
            surface,
            DirectExecutors.get(),
            SurfaceReleaser(0, surface, texture)
        )
    }

    override fun onFeatureChecked(enabled: Boolean) {
        // Every branch acts only when enabled is true; a false result leaves all state unchanged.
        when (kind) {
            0 -> {
                if (enabled) {
                    // Holding this lock makes checking and installing the handler one step, so
                    // concurrent kind-0 callbacks cannot both install one.
                    synchronized(D1.CrashHandler.lock) {
                        if (SdkSettings.fullyInitialized) {
                            U2.CrashRecording.enable()
                        }
                        // When a handler is already installed, the current default handler is kept
                        // and only a warning is logged.
                        if (D1.CrashHandler.installed != null) {
                            Log.w("D1.a", "Already enabled!")
                        } else {
                            // The previous default handler, which may be null, goes into the new
                            // handler, and installed is set before the new handler becomes the
                            // default.
                            val previousHandler: Thread.UncaughtExceptionHandler? =
                                Thread.getDefaultUncaughtExceptionHandler()
                            val handler: D1.CrashHandler = D1.CrashHandler(previousHandler)
                            D1.CrashHandler.installed = handler
                            Thread.setDefaultUncaughtExceptionHandler(handler)
                        }
                    }
                    // The CrashShield work below runs after the lock above is released.
                    if (FeatureManager.isEnabled(Feature.CrashShield)) {
                        a.CrashShield.enabled = true
                        // Stored reports are read only when the SDK is fully initialized and
                        // uploads are not off, but CrashGuard.active is set below in either case.
                        if (SdkSettings.fullyInitialized && !Uploads.isOff()) {
                            val reportDir: File? = ReportWriter.directory()
                            // A null directory or a failed listing gives an empty array, so the
                            // loop adds nothing and no batch is sent.
                            val reportFiles: Array<File> =
                                reportDir?.listFiles(
                                    ReportFileFilter(
                                        2
                                    )
                                ) ?: emptyArray()
                            val requests: ArrayList<Any?> =
                                ArrayList<Any?>()
                            for (reportFile in reportFiles) {
                                val report =
                                    ReportData.read(
                                        reportFile
                                    )
                                // Only valid reports are uploaded.
                                if (report.isValid()) {
                                    val params: JSONObject =
                                        JSONObject()
                                    // A JSONException while building one request skips only that
                                    // report; the others are still added.
                                    try {
                                        params.put(
                                            "crash_shield",
                                            report.toString()
                                        )
                                        // An application id "123" gives the path "123/instruments".
                                        val path: String = String.format(
                                            "%s/instruments",
                                            SdkSettings.applicationId
                                        )
                                        // Each request carries its own ReportCallback of kind 0,
                                        // which holds the report it was built from.
                                        val request = R2.PostRequest.post(
                                            null,
                                            path,
                                            params,
                                            ReportCallback(
                                                0,
                                                report
                                            )
                                        )
                                        requests.add(request)
                                    } catch (e: JSONException) {
                                    }
                                }
                            }
                            // No batch is built or logged when no valid report produced a request.
                            if (requests.isNotEmpty()) {
                                val batch: RequestBatch = RequestBatch(requests)
                                Uploads.logBatch(batch)
                                // BatchUpload is started on SdkSettings.executor rather than on
                                // the calling thread.
                                BatchUpload(batch).executeOnExecutor(
                                    SdkSettings.executor
                                )
                            }
                        }
                        // This is set whenever CrashShield is enabled, even if no reports were
                        // found or uploaded.
                        CrashGuard.active = true
                    }
                    FeatureManager.isEnabled(Feature.ThreadCheck)
                }
            }

            1 -> {
                if (enabled) {
                    if (SdkSettings.fullyInitialized && !Uploads.isOff()) {
                        val reportDir: File? = ReportWriter.directory()
                        // The listing is null when the directory cannot be read
                        val reportFiles: Array<File> =
                            reportDir?.listFiles(
                                ReportFileFilter(
                                    3
                                )
                            ) ?: emptyArray()
                        val reports: ArrayList<F1.ErrorReport> =
                            ArrayList<F1.ErrorReport>()
                        for (reportFile in reportFiles) {
                            val report: F1.ErrorReport =
                                F1.ErrorReport()
                            // The file name is the key that ReportWriter.read looks up; a null
                            // result leaves message and timestamp at their F1.ErrorReport
                            // defaults.
                            report.fileName = reportFile.name
                            val reportJson: JSONObject? = ReportWriter.read(
                                report.fileName
                            )
                            if (reportJson != null) {
                                // optLong falls back to 0 and optString to null, so with JSON
                                // present the timestamp is always set and a missing error_message
                                // alone decides the filter below.
                                report.timestamp = reportJson.optLong("timestamp", 0L)
                                report.message = reportJson.optString("error_message", null)
                            }
                            if (report.message != null && report.timestamp != null) {
                                reports.add(report)
                            }
                        }
                        // Comparator kind 2 sets the order; sorting is skipped for zero or one
                        // report, where the order cannot change.
                        val comparator: C1.ReportComparator =
                            C1.ReportComparator(
                                2
                            )
                        if (reports.size > 1) {
                            Collections.sort(
                                reports,
                                comparator
                            )
                        }
                        val reportArray: JSONArray = JSONArray()
                        // At most the first 1000 sorted reports go into the array: with 1500
                        // reports, indexes 0 through 999 are added and the loop stops at index
                        // 1000.
                        for (index in reports.indices) {
                            if (index >= 1000) break
                            reportArray.put(reports[index])
                        }
                        // The array is sent even when it is empty, and the callback receives the
                        // whole reports list.
                        ReportWriter.send(
                            "error_reports",
                            reportArray,
                            ReportCallback(
                                1,
                                reports
                            )
                        )
                    }
                }
            }

            2 -> {
                if (enabled) {
                    // Locking the C1.AnrReporter class object makes concurrent kind-2 callbacks
                    // run this block one at a time.
                    synchronized(C1.AnrReporter::class.java) {
                        // When C1.AnrReporter is disabled, the block exits before the started flag
                        // is touched, so a later call can still start it.
                        if (CrashGuard.isDisabled(C1.AnrReporter::class.java)) {
                            return@synchronized
                        }
                        try {
                            // getAndSet returns the previous value, so only a caller that finds it
                            // false continues. The flag is set before the fullyInitialized check,
                            // so a call made before initialization uses up the one start without
                            // sending reports.
                            if (C1.AnrReporter.started.getAndSet(
                                    true
                                )
                            ) {
                                return@synchronized
                            }
                            if (SdkSettings.fullyInitialized) {
                                C1.AnrReporter.sendReports()
                            }
                            // When C1.AnrWatch is disabled, scheduling is skipped, but any reports
                            // above have already been sent.
                            if (CrashGuard.isDisabled(C1.AnrWatch::class.java)) {
                                return@synchronized
                            }
                            try {
                                // Runs C1.AnrWatch.check at once, then 500 ms after each run ends.
                                // Fixed delay means runs never overlap.
                                C1.AnrWatch.executor.scheduleWithFixedDelay(
                                    C1.AnrWatch.check,
                                    0L,
                                    500L,
                                    TimeUnit.MILLISECONDS
                                )
                            } catch (scheduleError: Throwable) {
                                // A scheduling failure is reported under C1.AnrWatch, not
                                // C1.AnrReporter.
                                CrashGuard.handle(scheduleError, C1.AnrWatch::class.java)
                            }
                        } catch (error: Throwable) {
                            // Any other failure, including one from sendReports, is reported under
                            // C1.AnrReporter, and started stays true.
                            CrashGuard.handle(error, C1.AnrReporter::class.java)
                        }
                    }
                }
            }

            25 -> {
                // Registration needs both enabled and full initialization; otherwise none of the
                // three checks is started.
                if (enabled && SdkSettings.fullyInitialized) {
                    // Registers fresh instances of kinds 0, 1 and 2, each against its own feature.
                    FeatureManager.check(CrashReporter(
                        0
                    ), Feature.CrashReport)
                    FeatureManager.check(CrashReporter(
                        1
                    ), Feature.ErrorReport)
                    FeatureManager.check(CrashReporter(
                        2
                    ), Feature.AnrReport)
                }
            }

            26 -> {
                // The whole branch is skipped while CrashGuard has l_2 disabled.
                if (enabled && !CrashGuard.isDisabled(
                        l_2::class.java
                    )
                ) {
                    try {
                        val callback: k_2 = k_2()
                        // The callback is added before AppSettings.runCallbacks() runs.
                        AppSettings.callbacks.add(callback)
                        AppSettings.runCallbacks()
                    } catch (error: Throwable) {
                        // A failure from either adding or running the callbacks is reported under
                        // l_2.
                        CrashGuard.handle(
                            error,
                            l_2::class.java
                        )
                    }
                }
            }

            // Kinds 27, 28 and every unlisted kind each set one SdkSettings flag to true; no
            // branch sets it back to false.
            27 -> {
                if (enabled) {
                    SdkSettings.l = true
                }
            }

            28 -> {
                if (enabled) {
                    SdkSettings.m = true
                }
            }

            else -> {
                if (enabled) {
                    SdkSettings.n = true
                }
            }
        }
    }

    override fun handleChannelCall(message: Any?, reply: ChannelReply) {
        // Kind 9 removes all cookies; every other kind sets one cookie from the message.
        when (kind) {
            9 -> {
                val result: HashMap<String, Any?> =
                    HashMap<String, Any?>()
                // When removal succeeds, this method never calls reply itself; result and reply
                // are handed to e4.CookieResultReply instead.
                try {
                    val callback: e4.CookieResultReply = e4.CookieResultReply(
                        result,
                        reply,
                        0
                    )
                    CookieManager.getInstance().removeAllCookies(
                        e4.CookieValueCallback(
                            0,
                            callback
                        )
                    )
                } catch (error: Error) {
                    // An Error or RuntimeException from getInstance or removeAllCookies is wrapped
                    // under the error key and replied at once.
                    result["error"] = ChannelErrors.wrap(
                        error
                    )
                    reply.reply(result)
                } catch (error: RuntimeException) {
                    result["error"] = ChannelErrors.wrap(
                        error
                    )
                    reply.reply(result)
                }
            }

            else -> {
                val result: HashMap<String, Any?> =
                    HashMap<String, Any?>()
                try {
                    // The message must be a list holding a non-null String url at index 0 and
                    // value at index 1. A null or non-list message, a wrong element type or a
                    // short list throws a RuntimeException that is caught below.
                    val args: ArrayList<Any?> =
                        message as ArrayList<Any?>
                    val url: String =
                        args[0] as String?
                        ?: throw NullPointerException("urlArg unexpectedly null.")
                    val value: String =
                        args[1] as String?
                            ?: throw NullPointerException("valueArg unexpectedly null.")
                    val cookieManager: CookieManager = CookieManager.getInstance()
                    cookieManager.setCookie(url, value)
                    // Success stores an explicit null under result, so the reply map holds exactly
                    // one key, result or error.
                    result["result"] = null
                } catch (error: Error) {
                    result["error"] = ChannelErrors.wrap(
                        error
                    )
                } catch (error: RuntimeException) {
                    result["error"] = ChannelErrors.wrap(
                        error
                    )
                }
                // This branch replies once after either outcome, unlike kind 9, which replies here
                // only on failure.
                reply.reply(result)
            }
        }
    }

    override fun reply(value: Any?) {
        // No kind uses value. Kinds 15 through 22 and unlisted kinds only read a static int,
        // e4.u_2.i or x_2.i, and discard it, which initializes that class on first access.
        when (kind) {
            11 -> {}
            12 -> {}
            13 -> {}
            14 -> {}
            15 -> {
                val ignored: Int = e4.u_2.i
            }

            16 -> {
                val ignored: Int = e4.u_2.i
            }

            17 -> {
                val ignored: Int = x_2.i
            }

            18 -> {
                val ignored: Int = x_2.i
            }

            19 -> {
                val ignored: Int = x_2.i
            }

            20 -> {
                val ignored: Int = x_2.i
            }

            21 -> {
                val ignored: Int = x_2.i
            }

            22 -> {
                val ignored: Int = x_2.i
            }

            else -> {
                val ignored: Int = x_2.i
            }
        }
    }
}
