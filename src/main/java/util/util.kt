package util

import android.os.Looper
import android.util.Log
import concurrent.FutureCompleter
import concurrent.ImageListener
import future.FutureResult
import java.util.concurrent.Executor

object FutureAdapters {
    /** A new future whose completer [listener] is given at once. */
    @JvmStatic
    fun getFuture(listener: ImageListener): FutureResult {
        val completer = FutureCompleter()
        listener.attachCompleter(completer)
        return completer
    }
}

object DirectExecutors {
    private val direct = Executor { it.run() }

    /** Runs each task at once on the calling thread. */
    @JvmStatic
    fun get(): Executor = direct
}

object ChannelErrors {
    /** The error as a channel sends it: its class, its message, and its cause and stack trace. */
    @JvmStatic
    fun wrap(error: Throwable): List<Any?> =
        listOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}")
}

object ThreadChecks {
    @JvmStatic
    fun assertMain() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}
