package b3

import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import sdk.SdkSettings

/** The instrument report directory: reports written there, read back, and sent. */
object d_2 {
    /** The report directory, made on first use; null before the SDK has a context. */
    @JvmStatic
    fun b(): File? = SdkSettings.context?.let { File(it.cacheDir, "instrument").apply { mkdirs() } }

    /** The JSON of report file [name], or null when it can't be read. */
    @JvmStatic
    fun e(name: String?): JSONObject? =
        try {
            JSONObject(File(b(), name!!).readText())
        } catch (e: Exception) {
            null
        }

    @JvmStatic
    fun write(fileName: String, content: String) {
        b()?.let { File(it, fileName).writeText(content) }
    }

    /** Sends [reports] as [key] to "<app id>/instruments" in one request; [callback] gets the answer. */
    @JvmStatic
    fun f(key: String, reports: JSONArray, callback: R2.a_2.Callback) {
        val params = JSONObject().put(key, reports.toString())
        val request = R2.a_2.r(null, "%s/instruments".format(SdkSettings.b()), params, callback)
        f1.E_2(f1.F_2(listOf(request))).executeOnExecutor(SdkSettings.c())
    }
}
