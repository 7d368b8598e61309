package app.platform.modern

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/** A random source backed by the current thread's ThreadLocalRandom. */
class ModernPlatformComponent : Random() {
    override fun nextBits(bitCount: Int): Int =
        ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
