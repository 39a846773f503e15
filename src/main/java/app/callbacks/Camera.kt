package app.callbacks

import android.util.Size
import android.view.Surface
import cameraimpl.CameraRegistry
import cameraimpl.ImageQueue
import concurrent.FutureCompleter
import concurrent.ImageListener
import java.util.concurrent.Executor
import java.util.function.Consumer

/** Counts the images that arrive and hands each latest one to [analyzer]. */
class ImageTracker(private val analyzer: Consumer<AutoCloseable>) {
    @JvmField
    val lock = Any()

    @JvmField
    var imageCount = 0

    fun processImage(queue: ImageQueue) {
        queue.acquireLatestImage()?.let(analyzer::accept)
    }
}

/** A request for a preview surface of [resolution]. Once it is done with the surface, the provider's listener gets it back. */
class PreviewSurfaceRequest(@JvmField val resolution: Size) {
    /** The surface provided, which the camera draws into. */
    var surface: Surface? = null
        private set
    private var release: Runnable? = null

    fun provideSurface(surface: Surface, executor: Executor, listener: Consumer<Surface>) {
        this.surface = surface
        release = Runnable { executor.execute { listener.accept(surface) } }
    }

    /** Ends the request: the provided surface goes back to its listener, once. */
    fun close() {
        synchronized(this) { release.also { release = null } }?.run()
    }
}

/** What kind 0 shuts down: the pending initialisation, the cameras, and the executor they report on. */
class CameraRuntime(@JvmField val cameraRegistry: CameraRegistry, @JvmField val cameraExecutor: Executor) {
    @JvmField
    val pendingInit = FutureCompleter()
}

/** The camera availability, read on [executor]. */
class AvailabilityObserver(@JvmField val executor: Executor) {
    @Volatile
    @JvmField
    var availability: Int = 0
}

/**
 * Kind 8: [extra], a camera that [target] was releasing, is released; the last one completes the
 * shared deinit future. Kind 1: completes [extra], a shutdown's completer.
 */
class CallbackAdapter(
    @JvmField val target: Any,
    @JvmField val kind: Int,
    @JvmField val extra: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            8 -> {
                target as CameraRegistry
                synchronized(target.lock) {
                    target.releasingCameras.remove(extra)
                    if (target.releasingCameras.isEmpty()) {
                        target.deinitCompleter?.set(null)
                        target.deinitCompleter = null
                        target.deinitFuture = null
                    }
                }
            }
            else -> (extra as FutureCompleter).set(null)
        }
    }
}
