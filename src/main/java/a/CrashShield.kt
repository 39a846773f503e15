package a

object CrashShield {
    /** Set when CrashShield is on. */
    @Volatile
    @JvmField
    var enabled = false
}
