package J

import java.util.concurrent.Executor

/** A future that is done from the start. */
class CompletedFuture<out V>(@JvmField val value: V) : H2.Future<V> {
    override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
}
