package U

object g {
    /** What a function gives that has nothing to give. */
    @JvmField
    val b: Any? = null
}
