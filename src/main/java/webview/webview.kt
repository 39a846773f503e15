package webview

import android.os.Handler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** What registers the web view API's instances with the host. */
interface ApiRegistrar

/**
 * The web view API's host side: [registrar] for new instances, and the instance manager that maps
 * each id to its instance (itself unless another is given).
 */
class WebViewBridge(@JvmField val registrar: Any?, instanceManager: WebViewBridge? = null) {
    @JvmField
    val instanceManager: Any = instanceManager ?: this
    private val instances = HashMap<Long, Any>()

    fun addInstance(id: Long, instance: Any) {
        synchronized(instances) { instances[id] = instance }
    }

    fun getInstance(id: Long): Any? = synchronized(instances) { instances[id] }

    /** Sets the client with id [clientId] on the web view with id [webViewId]. */
    fun setWebViewClient(webViewId: Long, clientId: Long) {
        val manager = instanceManager as WebViewBridge
        (manager.getInstance(webViewId) as WebView).webViewClient = manager.getInstance(clientId) as WebViewClient
    }
}

class RegisteredListener {
    @JvmField
    var registrar: ApiRegistrar? = null
}

/** A JavaScript channel named [channelName]; its messages are handled on [handler]. */
class JsChannel(@JvmField val api: ApiRegistrar, @JvmField val channelName: String, @JvmField val handler: Handler)

/** A web view client that keeps URL loading from the web view when [shouldOverrideUrlLoading] is set. */
class UrlLoadingClient(@JvmField val api: ApiRegistrar, @JvmField val shouldOverrideUrlLoading: Boolean) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = shouldOverrideUrlLoading
}
