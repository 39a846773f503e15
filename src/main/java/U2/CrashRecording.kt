package U2

/** Whether crashes are recorded as reports; enable() turns that on. */
object CrashRecording {
    @Volatile
    @JvmField
    var enabled = false

    @JvmStatic
    fun enable() {
        enabled = true
    }
}
