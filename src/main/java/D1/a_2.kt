package D1

import instrument.ReportData

/** The crash handler: records each crash as a report while U2.a_2 says so, then hands it on to [previous]. */
class a_2(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        if (U2.a_2.a) runCatching { ReportData.of("crash_log", error).save() }
        previous?.uncaughtException(thread, error)
    }

    companion object {
        @JvmField
        val b = Any()

        /** The handler installed, if any. */
        @JvmField
        var c: a_2? = null
    }
}
