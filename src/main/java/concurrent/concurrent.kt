package concurrent

import java.util.concurrent.Executor

/**
 * Completes the future that it also is: the first set or cancel wins, and then each listener runs
 * once on its executor.
 */
class FutureCompleter : H2.Future<Any?> {
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    @Volatile
    var isDone = false
        private set
    var isCancelled = false
        private set
    var value: Any? = null
        private set

    fun set(value: Any?): Boolean = complete { this.value = value }

    fun cancel(): Boolean = complete { isCancelled = true }

    private fun complete(action: () -> Unit): Boolean {
        val waiting = synchronized(this) {
            if (isDone) return false
            action()
            isDone = true
            ArrayList(listeners).also { listeners.clear() }
        }
        for ((listener, executor) in waiting) executor.execute(listener)
        return true
    }

    override fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }
}

interface ImageListener {
    /** Keeps or completes [completer]; the answer labels the future. */
    fun attachCompleter(completer: FutureCompleter): String
}
