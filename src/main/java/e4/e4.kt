package e4

import android.webkit.ValueCallback
import channel.ChannelReply

/** Kind 0: puts the cookie manager's answer in [result] under "result" and replies it through [reply]. */
class CookieResultReply(@JvmField val result: HashMap<String, Any?>, @JvmField val reply: ChannelReply, @JvmField val kind: Int) {
    fun invoke(value: Any?) {
        result["result"] = value
        reply.reply(result)
    }
}

/** Kind 0: hands the cookie manager's answer to [callback]. */
class CookieValueCallback(@JvmField val kind: Int, @JvmField val callback: CookieResultReply) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) = callback.invoke(value)
}

object u_2 {
    @JvmField
    var i = 0
}

object x_2 {
    @JvmField
    var i = 0
}
