package W3

/** A reply to a message. */
interface Reply {
    fun reply(value: Any?)
}
