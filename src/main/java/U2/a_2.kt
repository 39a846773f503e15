package U2

/** Whether crashes are recorded as reports; n() turns that on. */
object a_2 {
    @Volatile
    @JvmField
    var a = false

    @JvmStatic
    fun n() {
        a = true
    }
}
