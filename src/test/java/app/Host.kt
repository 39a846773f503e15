package app

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import channel.ChannelReply
import channel.ReplyResult
import facebookapp.InstallReferrerProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import playstore.ReferrerService
import referrer.ReferrerResultHandler

/** The host's end of a method call: it keeps the reply as text. */
class Reply : ReplyResult {
    @Volatile
    var text: String? = null

    override fun success(result: Any?) {
        text = "$result"
    }

    /** A channel reply that answers here. */
    fun channel() = ChannelReply(null, ReferrerResultHandler(this, 0), 26, false)

    override fun error(details: Any?, code: String, message: String?) {
        text = "error $code: $message"
    }

    override fun notImplemented() {
        text = "not implemented"
    }

    /** Runs the main looper until the reply is there. */
    fun await(): String {
        val end = System.currentTimeMillis() + 5000
        while (text == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        return text ?: "no reply"
    }
}

/** Puts the Play Store stand-in on the device, answering with [referrer]. */
fun installPlayStore(app: Application, referrer: String) {
    ReferrerService.referrer = referrer
    val component = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
    val intent = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component)
    val packages = shadowOf(app.packageManager)
    packages.installPackage(
        PackageInfo().apply {
            packageName = component.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
        },
    )
    packages.addServiceIfNotPresent(component)
    packages.addIntentFilterForService(component, IntentFilter(intent.action))
    val binder = Robolectric.buildService(ReferrerService::class.java).create().get().onBind(intent)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
}

/** Puts the Facebook app's referrer provider stand-in on the device. */
fun installFacebookApp() {
    Robolectric.setupContentProvider(InstallReferrerProvider::class.java, "com.facebook.katana.provider.InstallReferrerProvider")
}
