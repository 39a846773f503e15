package support

import android.util.Log

object CameraLog {
    @JvmStatic
    fun warn(tag: String, message: String) = Log.w(tag, message)

    @JvmStatic
    fun error(tag: String, message: String) = Log.e(tag, message)
}

/** Makes a future from a value. */
fun interface Invoker {
    fun invoke(value: Any?): Any?
}
