/*
 * Robolectric tests that call channel handlers directly and check the text of each reply. A
 * handler's success comes back as "{result=…}", and a thrown exception comes back as
 * "{error=[class, message, cause…". The send helper wraps its arguments in a list for a
 * DispatchAdapter, while cookies passes its message unchanged to a CrashReporter and waits for the
 * reply.
 */
package app

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import app.callbacks.DispatchAdapter
import app.crash.CrashReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import webview.ApiRegistrar
import webview.JsChannel
import webview.RegisteredListener
import webview.UrlLoadingClient
import webview.WebViewBridge
import webviewhost.JsChannelHost

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * Each call gets its own Reply and channel, so the returned text belongs to this one call.
     */
    private fun send(kind: Int, target: Any, vararg arguments: Any?) =
        Reply().apply { DispatchAdapter(kind, target).handleChannelCall(arrayListOf(*arguments), channel()) }.text

    /**
     * The message is not wrapped, so non-list input such as a plain string reaches the handler as
     * it is.
     */
    private fun cookies(kind: Int, message: Any?) =
        Reply().apply { CrashReporter(kind).handleChannelCall(message, channel()) }.await()

    @Test
    fun apiCallsAddInstancesAndSetClientsOrReplyTheWrappedError() {
        val registrar = object : ApiRegistrar {}
        val bridge = WebViewBridge(registrar)
        assertEquals("{result=null}", send(17, bridge, 1))
        // The registered listener keeps the same registrar object that the bridge was built with.
        assertSame(registrar, (bridge.getInstance(1) as RegisteredListener).registrar)
        assertEquals("{result=null}", send(18, JsChannelHost(registrar, Handler(Looper.getMainLooper()), bridge), 2, "channel"))
        assertEquals("channel", (bridge.getInstance(2) as JsChannel).channelName)
        assertEquals("{result=null}", send(0, bridge, 3, true))
        assertTrue((bridge.getInstance(3) as UrlLoadingClient).shouldOverrideUrlLoading)
        val webView = WebView(RuntimeEnvironment.getApplication())
        bridge.addInstance(4, webView)
        assertEquals("{result=null}", send(19, bridge, 4, 3))
        // The shadow's webViewClient must be instance 3 itself, not a copy.
        assertSame(bridge.getInstance(3), shadowOf(webView).webViewClient)

        assertTrue(send(19, bridge, 4, null)!!.startsWith("{error=[NullPointerException, java.lang.NullPointerException: webViewClientInstanceIdArg unexpectedly null., Cause: null"))
        // Unknown id 9 also fails with a NullPointerException.
        assertTrue(send(19, bridge, 9, 3)!!.startsWith("{error=[NullPointerException"))
        // With no arguments, reading the first list element throws IndexOutOfBoundsException.
        assertTrue(send(17, bridge)!!.startsWith("{error=[IndexOutOfBoundsException"))
    }

    @Test
    fun cookiesAreClearedOrSetWithOneReplyEach() {
        val manager = CookieManager.getInstance()
        manager.setCookie("https://a.test", "x=1")
        assertEquals("{result=true}", cookies(9, null))
        assertNull(manager.getCookie("https://a.test"))
        assertEquals("{result=null}", cookies(0, arrayListOf("https://a.test", "y=2")))
        assertEquals("y=2", manager.getCookie("https://a.test"))
        assertTrue(cookies(0, arrayListOf("https://a.test", null)).startsWith("{error=[NullPointerException"))
        // A message that is not a list fails on the cast.
        assertTrue(cookies(0, "not a list").startsWith("{error=[ClassCastException"))
        // Kinds 11 through 23 each get reply(null), and the outcome is not asserted.
        for (kind in 11..23) CrashReporter(kind).reply(null)
    }
}
