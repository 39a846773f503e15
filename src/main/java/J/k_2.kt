package J

import java.util.concurrent.Executor

/** A future that is done from the start. */
class k_2<out V>(@JvmField val value: V) : H2.a_2<V> {
    override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)

    companion object {
        /** The one shared future done with null. */
        @JvmField
        val i: k_2<Nothing?> = k_2(null)
    }
}
