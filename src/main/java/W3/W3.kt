package W3

/** A reply to a message. */
interface c_2 {
    fun v(value: Any?)
}

typealias b_2 = api.ApiHandler
