package api

import channel.ChannelReply

/** Handles a message from the host and replies once through [result]. */
interface ApiHandler {
    fun handleChannelCall(call: Any?, result: ChannelReply)
}
