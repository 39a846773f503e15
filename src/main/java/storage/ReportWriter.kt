package storage

import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import sdk.SdkSettings

/** The instrument report directory: reports written there, read back, and sent. */
object ReportWriter {
    /** The report directory, made on first use; null before the SDK has a context. */
    @JvmStatic
    fun directory(): File? = SdkSettings.context?.let { File(it.cacheDir, "instrument").apply { mkdirs() } }

    /** The JSON of report file [name], or null when it can't be read. */
    @JvmStatic
    fun read(name: String?): JSONObject? =
        try {
            JSONObject(File(directory(), name!!).readText())
        } catch (e: Exception) {
            null
        }

    @JvmStatic
    fun write(fileName: String, content: String) {
        directory()?.let { File(it, fileName).writeText(content) }
    }

    /** Sends [reports] as [key] to "<app id>/instruments" in one request; [callback] gets the answer. */
    @JvmStatic
    fun send(key: String, reports: JSONArray, callback: R2.PostRequest.Callback) {
        val params = JSONObject().put(key, reports.toString())
        val request = R2.PostRequest.post(null, "%s/instruments".format(SdkSettings.applicationId), params, callback)
        f1.BatchUpload(f1.RequestBatch(listOf(request))).executeOnExecutor(SdkSettings.executor)
    }
}
