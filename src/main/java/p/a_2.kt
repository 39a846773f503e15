package p

interface a_2<I, O> {
    fun apply_2(input: I): O
}
