package cameraimpl

import concurrent.FutureCompleter
import future.FutureResult

/** The cameras in use, and the release of them all that a shutdown shares. */
class CameraRegistry {
    @JvmField
    val lock = Any()

    @JvmField
    val cameras = LinkedHashMap<String, Camera>()

    @JvmField
    val releasingCameras = HashSet<Camera>()

    @JvmField
    var deinitFuture: FutureResult? = null

    @JvmField
    var deinitCompleter: FutureCompleter? = null

    fun interface Camera {
        fun release(): FutureResult
    }
}

/** Where a camera's images wait; each one is closed by whoever takes it. */
fun interface ImageQueue {
    fun acquireLatestImage(): AutoCloseable?
}

interface ImageArrivalListener {
    fun onImageAvailable(imageProxy: ImageQueue)
}
