package app.util

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class RandomProvider : A4.a_2 {
    constructor() : super(0)

    constructor(ignored: Int) : super(0)

    /**
     * Get the random object.
     * @return The random object.
     */
    override fun a(): Random {
        // current() returns the calling thread's generator, so each thread should fetch its own.
        return ThreadLocalRandom.current()
    }
}
