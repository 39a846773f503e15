package R2

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import sdk.SdkSettings

/** A POST of [params] as JSON to [path] on the report server; [callback] gets the JSON answer, or null when it failed. */
class PostRequest(@JvmField val path: String, @JvmField val params: JSONObject, private val callback: Callback?) {
    fun interface Callback {
        fun onCompleted(response: JSONObject?)
    }

    fun send() {
        val answer = try {
            val connection = URL("${SdkSettings.reportServer}/$path").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(params.toString().toByteArray()) }
            JSONObject(connection.inputStream.use { it.readBytes().decodeToString() })
        } catch (e: Exception) {
            null
        }
        callback?.onCompleted(answer)
    }

    companion object {
        @JvmStatic
        fun post(accessToken: Any?, path: String, params: JSONObject, callback: Callback?) = PostRequest(path, params, callback)
    }
}
