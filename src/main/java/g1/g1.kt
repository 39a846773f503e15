package g1

/** Switched on by [k_2] once the app settings are there. */
object l_2 {
    @Volatile
    @JvmField
    var enabled = false
}

class k_2 : Runnable {
    override fun run() {
        l_2.enabled = true
    }
}
