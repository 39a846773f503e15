package channel

import android.location.Location
import android.util.Base64
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import errors.LocationErrorCode
import plugin.CallResult
import referrer.ReferrerResultHandler

/** The host's reply to a method call. */
interface ReplyResult : CallResult {
    fun success(result: Any?)

    fun error(details: Any?, code: String, message: String?)

    fun notImplemented()
}

interface PositionCallback {
    fun onPositionChanged(location: Location)

    fun onError(errorCode: LocationErrorCode)
}

/**
 * A reply that hands its value to [pending] once; [replied] tells whether it has. Kind 26 is also
 * the listener of [target], an install referrer connection, and replies the Base64 of the referrer,
 * or null when there is none.
 */
class ChannelReply(
    @JvmField val target: Any?,
    @JvmField val pending: ReferrerResultHandler,
    @JvmField val kind: Int,
    @Volatile private var replied: Boolean,
) : W3.Reply, InstallReferrerStateListener {
    override fun reply(value: Any?) {
        synchronized(this) {
            if (replied) return
            replied = true
        }
        pending.invoke(value)
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        val client = target as InstallReferrerClient
        try {
            reply(
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    Base64.encodeToString(client.installReferrer.installReferrer.toByteArray(), Base64.NO_WRAP)
                } else {
                    null
                },
            )
        } catch (e: Exception) {
            reply(null)
        } finally {
            client.endConnection()
        }
    }

    override fun onInstallReferrerServiceDisconnected() = reply(null)
}
