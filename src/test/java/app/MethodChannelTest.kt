package app

import com.wificonnect.master.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plugin.ChannelCall
import sdk.SdkSettings

@RunWith(RobolectricTestRunner::class)
class MethodChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun call(method: String, vararg arguments: Pair<String, String>): String {
        val reply = Reply()
        activity.methodCallHandler.onMethodCall(ChannelCall(method, mapOf(*arguments)), reply)
        return reply.await()
    }

    @Test
    fun initFacebookKeepsTheAppIdAndTokenAndRejectsABlankId() {
        SdkSettings.applicationId = null
        assertEquals("true", call("initFacebook", "facebookAppId" to "1", "facebookClientToken" to "t"))
        assertEquals("1", SdkSettings.applicationId)
        assertEquals("t", SdkSettings.clientToken)
        assertEquals("error ARG_ERROR: facebookAppId/facebookClientToken is required", call("initFacebook", "facebookAppId" to " ", "facebookClientToken" to "u"))
        assertEquals("1", SdkSettings.applicationId)
        assertEquals("t", SdkSettings.clientToken)
    }
}
