package keyevent

/** Told whether the framework handled a key event. */
fun interface KeyEventReply {
    fun onHandled(handled: Boolean)
}
