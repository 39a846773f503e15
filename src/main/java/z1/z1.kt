package z1

import android.util.Log
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.ConcurrentLinkedQueue
import sdk.SdkSettings

enum class Feature { CrashShield, ThreadCheck, CrashReport, ErrorReport, AnrReport }

/** Called back with a feature's state. */
interface FeatureCallback {
    fun onFeatureChecked(enabled: Boolean)
}

/** The feature manager: every feature is on unless it is in [disabled]. */
object FeatureManager {
    @JvmField
    val disabled: MutableSet<Feature> = Collections.synchronizedSet(EnumSet.noneOf(Feature::class.java))

    @JvmStatic
    fun isEnabled(feature: Feature): Boolean = feature !in disabled

    @JvmStatic
    fun check(callback: FeatureCallback, feature: Feature) = callback.onFeatureChecked(isEnabled(feature))
}

/** The app settings: [callbacks] holds the callbacks waiting for them, and runCallbacks() runs those on the SDK executor. */
object AppSettings {
    @JvmField
    val callbacks = ConcurrentLinkedQueue<Runnable>()

    @JvmStatic
    fun runCallbacks() = SdkSettings.executor.execute {
        while (true) (callbacks.poll() ?: break).run()
    }
}

object Uploads {
    /** Whether uploads are off: no report server is set. */
    @JvmStatic
    fun isOff(): Boolean = SdkSettings.reportServer == null

    /** Logs a batch before it is sent. */
    @JvmStatic
    fun logBatch(batch: f1.RequestBatch) {
        Log.d("InstrumentUpload", "Sending ${batch.requests.size} requests")
    }
}
