package messaging

/** Gets the answer to a key event sent over the channel. */
interface ChannelListener {
    fun onKeyEventHandled(reply: Any?)
}

/** Gets an activity result. */
interface EventReceiver {
    fun handleResult(activityResult: Any?)
}
