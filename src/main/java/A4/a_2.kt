package A4

/** A Kotlin random that draws its bits from the platform generator that a() gives. */
abstract class a_2(kind: Int) : kotlin.random.Random() {
    abstract fun a(): java.util.Random

    override fun nextBits(bitCount: Int): Int = (a().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
}
