package plugin

/** A method call from the host: its name and its arguments, a map of name to value. */
class ChannelCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

/** The result that the host hands with a method call. */
interface CallResult

interface CallHandler {
    fun onMethodCall(call: ChannelCall, result: CallResult)
}

/** Gets what a location stream delivers. */
interface StreamListener {
    fun onLocationReceived(locationSettingsResponse: Any?)
}

interface EventChannelHandler {
    fun onFailure(exception: Exception)
}
