package app.util

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class RandomProvider : A4.PlatformRandom {
    constructor() : super(0)

    constructor(ignored: Int) : super(0)

    /**
     * Get the random object.
     * @return The random object.
     */
    override fun platformRandom(): Random {
        // current() returns the calling thread's generator, so each thread should fetch its own.
        return ThreadLocalRandom.current()
    }
}
