package sdk

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The SDK's settings, and the executor that its background work runs on. */
object SdkSettings {
    @Volatile
    @JvmField
    var applicationId: String? = null

    @Volatile
    @JvmField
    var clientToken: String? = null

    @Volatile
    @JvmField
    var fullyInitialized = false

    @Volatile
    @JvmField
    var context: Context? = null

    /** The report server's base address, such as http://127.0.0.1:8080; nothing is uploaded while it is null. */
    @Volatile
    @JvmField
    var reportServer: String? = null

    // Flags that features 27, 28 and the rest set when they are enabled.
    @JvmField
    var l = false

    @JvmField
    var m = false

    @JvmField
    var n = false

    /** The executor for background work. */
    @JvmField
    val executor: Executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
