package a

object a_2 {
    /** Set when CrashShield is on. */
    @Volatile
    @JvmField
    var a = false
}
