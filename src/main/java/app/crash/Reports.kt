package app.crash

import instrument.ReportData
import java.io.File
import java.io.FilenameFilter
import org.json.JSONObject
import storage.ReportWriter

/** Kind 2 takes crash-shield reports, 3 error reports, 4 ANR reports. */
class ReportFileFilter(kind: Int) : FilenameFilter {
    private val prefix = when (kind) {
        2 -> "crash_shield_"
        3 -> "error_log_"
        else -> "anr_log_"
    }

    override fun accept(dir: File, name: String) = name.startsWith(prefix) && name.endsWith(".json")
}

/**
 * Once the server took the upload, deletes what was sent: kind 0 one report, kind 1 error reports,
 * other kinds a list of reports.
 */
class ReportCallback(private val kind: Int, private val target: Any?) : R2.PostRequest.Callback {
    override fun onCompleted(response: JSONObject?) {
        if (response?.optBoolean("success") != true) return
        val dir = ReportWriter.directory() ?: return
        val names = when (kind) {
            0 -> listOf((target as ReportData).fileName)
            1 -> (target as List<*>).map { (it as F1.ErrorReport).fileName }
            else -> (target as List<*>).map { (it as ReportData).fileName }
        }
        for (name in names) File(dir, name!!).delete()
    }
}
