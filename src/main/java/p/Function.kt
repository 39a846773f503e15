package p

interface Function<I, O> {
    fun apply(input: I): O
}
