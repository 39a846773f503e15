package asyncutil

import future.FutureResult

object CompletedFutures {
    @JvmField
    val NULL_RESULT: FutureResult = J.k_2.i
}

interface ConfigListener {
    fun apply(map: Any?): FutureResult?
}
