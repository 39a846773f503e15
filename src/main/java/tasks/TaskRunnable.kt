package tasks

import app.callbacks.AvailabilityObserver
import concurrent.FutureCompleter

/** Kind 5: completes [extra] with [target]'s current camera availability. */
class TaskRunnable(@JvmField val target: Any, @JvmField val kind: Int, @JvmField val extra: Any?) : Runnable {
    override fun run() {
        (extra as FutureCompleter).set((target as AvailabilityObserver).availability)
    }
}
