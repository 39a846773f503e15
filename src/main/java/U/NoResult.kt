package U

object NoResult {
    /** What a function gives that has nothing to give. */
    @JvmField
    val value: Any? = null
}
