/*
 * Stand-in for the Play Store's install-referrer service (another app, not here): a Service whose
 * binder is the installreferrer library's own IGetInstallReferrerService.Stub, answering with the
 * referrer that a run gives it.
 */
package playstore

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService

class ReferrerService : Service() {
    override fun onBind(intent: Intent?): IBinder = object : IGetInstallReferrerService.Stub() {
        override fun c(request: Bundle): Bundle = Bundle().apply { putString("install_referrer", referrer) }
    }

    companion object {
        @Volatile
        @JvmField
        var referrer: String? = null
    }
}
