/*
 * Checks startThread: by default the thread is started, runs the block and keeps the given name,
 * daemon flag and priority; with autoStart = false it comes back unstarted.
 */
package app.thread

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadStarterTest {
    @Test
    fun startsAConfiguredThreadOrLeavesItNew() {
        val ran = CountDownLatch(1)
        val t = ThreadStarter.startThread(isDaemon = true, name = "w", priority = 3) { ran.countDown() }
        assertTrue(ran.await(2, TimeUnit.SECONDS))
        assertEquals(listOf("w", true, 3), listOf(t.name, t.isDaemon, t.priority))
        assertEquals(Thread.State.NEW, ThreadStarter.startThread(autoStart = false) {}.state)
    }
}
