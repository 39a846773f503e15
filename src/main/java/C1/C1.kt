package C1

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.crash.ReportCallback
import app.crash.ReportFileFilter
import instrument.ReportData
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import storage.ReportWriter

/** Kind 2: orders error reports newest first. */
class ReportComparator(@JvmField val kind: Int) : Comparator<F1.ErrorReport> {
    override fun compare(first: F1.ErrorReport, second: F1.ErrorReport) = compareValues(second.timestamp, first.timestamp)
}

/**
 * The ANR watch: each run of [check] pings the main thread; a ping left unanswered for 5 s is an ANR,
 * written once as a report with the main thread's stack.
 */
object AnrWatch {
    @JvmField
    val executor: ScheduledExecutorService = ScheduledThreadPoolExecutor(1)
    private val main = Handler(Looper.getMainLooper())
    private var waiting = false
    private var pingedAt = 0L
    private var reported = false

    @JvmField
    val check = Runnable {
        synchronized(this) {
            if (!waiting) {
                waiting = true
                reported = false
                pingedAt = SystemClock.uptimeMillis()
                main.post { synchronized(this) { waiting = false } }
            } else if (!reported && SystemClock.uptimeMillis() - pingedAt >= 5000) {
                reported = true
                val anr = Throwable("Application Not Responding").apply { stackTrace = main.looper.thread.stackTrace }
                runCatching { ReportData.of("anr_log", anr).save() }
            }
        }
    }
}

/** [started] tells whether the ANR watch is on; sendReports() sends the ANR reports on disk. */
object AnrReporter {
    @JvmField
    val started = AtomicBoolean()

    @JvmStatic
    fun sendReports() {
        val reports = ReportWriter.directory()?.listFiles(ReportFileFilter(4))?.map(ReportData::read)?.filter(ReportData::isValid) ?: return
        if (reports.isNotEmpty()) {
            ReportWriter.send("anr_reports", JSONArray(reports.map(ReportData::toString)), ReportCallback(4, reports))
        }
    }
}
