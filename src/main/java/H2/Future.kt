package H2

import java.util.concurrent.Executor

/** A future: each listener runs once on its executor when the value is there. */
interface Future<out V> {
    fun addListener(listener: Runnable, executor: Executor)
}
