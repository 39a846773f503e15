package webviewhost

/** The host side of JavaScript channels: their registrar, handler and instance manager. */
class JsChannelHost(@JvmField val registrar: Any?, @JvmField val handler: Any?, @JvmField val instanceManager: Any?)
