package analytics

import android.app.Application
import sdk.SdkSettings

object EventLogging {
    /** The app id that the app's events are logged under, once it is activated. */
    @Volatile
    @JvmField
    var activatedAppId: String? = null

    /** Activates event logging for [application] under [appId], or the SDK's application id. */
    @JvmStatic
    fun activate(application: Application, appId: String?) {
        activatedAppId = appId ?: SdkSettings.applicationId
    }
}
