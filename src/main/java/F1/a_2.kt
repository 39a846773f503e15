package F1

import org.json.JSONObject

/** An error report: file name [a], message [b], timestamp [c]; toString gives its JSON. */
class a_2 {
    @JvmField
    var a: String? = null

    @JvmField
    var b: String? = null

    @JvmField
    var c: Long? = null

    override fun toString(): String = JSONObject().put("timestamp", c).put("error_message", b).toString()
}
