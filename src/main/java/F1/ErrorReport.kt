package F1

import org.json.JSONObject

/** An error report: [fileName], [message], [timestamp]; toString gives its JSON. */
class ErrorReport {
    @JvmField
    var fileName: String? = null

    @JvmField
    var message: String? = null

    @JvmField
    var timestamp: Long? = null

    override fun toString(): String = JSONObject().put("timestamp", timestamp).put("error_message", message).toString()
}
