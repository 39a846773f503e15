package asyncutil

import J.CompletedFuture
import future.FutureResult

object CompletedFutures {
    /** The one shared future done with null. */
    @JvmField
    val NULL_RESULT: CompletedFuture<Nothing?> = CompletedFuture(null)
}

interface ConfigListener {
    fun apply(map: Any?): FutureResult?
}
