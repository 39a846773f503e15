package D1

import instrument.ReportData

/** The crash handler: records each crash as a report while U2.CrashRecording says so, then hands it on to [previous]. */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        if (U2.CrashRecording.enabled) runCatching { ReportData.of("crash_log", error).save() }
        previous?.uncaughtException(thread, error)
    }

    companion object {
        @JvmField
        val lock = Any()

        /** The handler installed, if any. */
        @JvmField
        var installed: CrashHandler? = null
    }
}
