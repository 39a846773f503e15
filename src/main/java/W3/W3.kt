package W3

/** A reply to a message. */
interface c_2 {
    fun v(value: Any?)
}
