package A4

/** A Kotlin random that draws its bits from the platform generator that platformRandom() gives. */
abstract class PlatformRandom(kind: Int) : kotlin.random.Random() {
    abstract fun platformRandom(): java.util.Random

    override fun nextBits(bitCount: Int): Int = (platformRandom().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
}
