/*
 * Robolectric tests of MainActivity's method call handler. Each call is made with string
 * arguments, and its reply is read back as text. The Play Store service and the Facebook provider
 * are installed only in the tests that need them.
 */
package app

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.wificonnect.master.MainActivity
import facebookapp.InstallReferrerProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plugin.ChannelCall
import sdk.SdkSettings

@RunWith(RobolectricTestRunner::class)
class MethodChannelTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Waits through Reply.await, which idles the main looper for up to 5 seconds and gives "no
     * reply" if nothing came.
     */
    private fun call(method: String, vararg arguments: Pair<String, String>): String {
        val reply = Reply()
        activity.methodCallHandler.onMethodCall(ChannelCall(method, mapOf(*arguments)), reply)
        return reply.await()
    }

    @Test
    fun googleReferrerRepliesItsBase64OrNullWithoutThePlayStore() {
        // Without the Play Store service the call still succeeds, with a null result.
        assertEquals("null", call("getGoogleInstallReferrerBase64"))
        installPlayStore(activity.application, "utm_source=a")
        assertEquals("dXRtX3NvdXJjZT1h", call("getGoogleInstallReferrerBase64"))
    }

    @Test
    fun facebookReferrerIsReadFromTheProviderOrRefused() {
        // A missing app id is an argument error, but with an id and no provider installed the
        // reply is null rather than an error.
        assertEquals("error ARG_ERROR: facebookAppId is required", call("getFacebookInstallReferrer"))
        assertEquals("null", call("getFacebookInstallReferrer", "facebookAppId" to "7"))
        installFacebookApp()
        InstallReferrerProvider.referrers["7"] = "fb"
        assertTrue(call("getFacebookInstallReferrer", "facebookAppId" to "7").startsWith("{install_referrer=fb, is_ct=0, actual_timestamp="))
        // Replacing the provider at the same authority with one that throws makes the exception's
        // message the FB_REF_ERROR text.
        Robolectric.setupContentProvider(Refusing::class.java, "com.facebook.katana.provider.InstallReferrerProvider")
        assertEquals("error FB_REF_ERROR: refused", call("getFacebookInstallReferrer", "facebookAppId" to "7"))
        assertEquals("not implemented", call("unknown"))
    }

    /**
     * A provider whose query throws SecurityException; its other methods do nothing.
     */
    class Refusing : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            throw SecurityException("refused")

        override fun getType(uri: Uri): String? = null

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun initFacebookKeepsTheAppIdAndTokenAndRejectsABlankId() {
        // SdkSettings is shared static state, so the id is reset to show that this call is what
        // sets it.
        SdkSettings.applicationId = null
        assertEquals("true", call("initFacebook", "facebookAppId" to "1", "facebookClientToken" to "t"))
        assertEquals("1", SdkSettings.applicationId)
        assertEquals("t", SdkSettings.clientToken)
        // A blank id is rejected and must leave the values from the earlier call unchanged.
        assertEquals("error ARG_ERROR: facebookAppId/facebookClientToken is required", call("initFacebook", "facebookAppId" to " ", "facebookClientToken" to "u"))
        assertEquals("1", SdkSettings.applicationId)
        assertEquals("t", SdkSettings.clientToken)
    }
}
