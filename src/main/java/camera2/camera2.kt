package camera2

import app.callbacks.PreviewSurfaceRequest
import concurrent.FutureCompleter
import io.flutter.view.TextureRegistry.SurfaceProducer

/** Kind 13: the producer's callback for [target], a surface request, which ends when the surface is cleaned up. */
class ProducerCallback(@JvmField val kind: Int, @JvmField val target: Any) : SurfaceProducer.Callback {
    override fun onSurfaceCleanup() = (target as PreviewSurfaceRequest).close()
}

/** Keeps the completer that completes when its request is complete. */
class RequestCompletion {
    @JvmField
    var completer: FutureCompleter? = null
}

/** Zero-shutter-lag capture keeps the latest images in [imageRingBuffer]. */
class ZslController(capacity: Int) {
    @JvmField
    val imageRingBuffer = RingBuffer(capacity)

    /** Holds at most [capacity] images; the oldest one that falls out is closed. */
    class RingBuffer(private val capacity: Int) {
        private val images = ArrayDeque<AutoCloseable>()

        fun enqueue(image: AutoCloseable) {
            val dropped = synchronized(images) {
                images.addLast(image)
                if (images.size > capacity) images.removeFirst() else null
            }
            dropped?.close()
        }
    }
}
