package instrument

import android.util.Log
import java.io.File
import org.json.JSONObject
import storage.ReportWriter

/** An instrument report, kept as JSON: its type, its timestamp, and what else it says. */
class ReportData(text: String) {
    private val json = JSONObject(text)

    @JvmField
    val type: String? = json.optString("type", null)

    @JvmField
    val timestamp: Long? = if (json.has("timestamp")) json.getLong("timestamp") else null

    /** Its file name in the report directory. */
    val fileName: String
        get() = "${type}_$timestamp.json"

    /** Whether it has a type and a timestamp. */
    fun isValid(): Boolean = type != null && timestamp != null

    fun save() = ReportWriter.write(fileName, toString())

    override fun toString(): String = json.toString()

    companion object {
        /** The report in [file]; one that can't be read is not valid. */
        @JvmStatic
        fun read(file: File): ReportData =
            try {
                ReportData(file.readText())
            } catch (e: Exception) {
                ReportData("{}")
            }

        /** A report of [type] on [throwable], made now. */
        @JvmStatic
        fun of(type: String, throwable: Throwable): ReportData = ReportData(
            JSONObject().put("type", type).put("timestamp", System.currentTimeMillis())
                .put("callstack", Log.getStackTraceString(throwable)).toString(),
        )
    }
}
