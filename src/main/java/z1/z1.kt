package z1

import android.util.Log
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.ConcurrentLinkedQueue
import sdk.SdkSettings

enum class r_2 { CrashShield, ThreadCheck, CrashReport, ErrorReport, AnrReport }

/** Called back with a feature's state. */
interface o_2 {
    fun h(enabled: Boolean)
}

/** The feature manager: every feature is on unless it is in [disabled]. */
object u_2 {
    @JvmField
    val disabled: MutableSet<r_2> = Collections.synchronizedSet(EnumSet.noneOf(r_2::class.java))

    @JvmStatic
    fun b(feature: r_2): Boolean = feature !in disabled

    @JvmStatic
    fun a(callback: o_2, feature: r_2) = callback.h(b(feature))
}

/** The app settings: [e] holds the callbacks waiting for them, and d() runs those on the SDK executor. */
object A_2 {
    @JvmField
    val a = this

    @JvmField
    val e = ConcurrentLinkedQueue<Runnable>()

    @JvmStatic
    fun d() = SdkSettings.executor.execute {
        while (true) (e.poll() ?: break).run()
    }
}

object M_2 {
    /** Whether uploads are off: no report server is set. */
    @JvmStatic
    fun y(): Boolean = SdkSettings.reportServer == null

    /** Logs a batch before it is sent. */
    @JvmStatic
    fun G(batch: f1.F_2) {
        Log.d(f1.D_2.j, "Sending ${batch.requests.size} requests")
    }
}
