/*
 * Robolectric tests of ANR reporting. AnrDetector turns a not-responding process error into a
 * report file in the SDK's "instrument" cache folder, and AnrReporter uploads stored reports to a
 * local HTTP server, after which only unsent files stay listed. setUp initialises the SDK and
 * empties that folder before each test, so file counts start from zero. The upload test sends
 * https URLs to the local server through a static URL stream handler and a shared port.
 */
package app.anr

import android.app.ActivityManager
import android.app.ActivityManager.ProcessErrorStateInfo
import android.os.Looper
import android.os.Process
import com.facebook.FacebookSdk
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class AnrTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        FacebookSdk.setApplicationId("1234567890")
        FacebookSdk.setClientToken("token")
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        dir = File(FacebookSdk.getApplicationContext().cacheDir, "instrument").apply { deleteRecursively(); mkdirs() }
    }

    /**
     * This matches only files named anr_log_*. The !! relies on the folder existing, which setUp
     * makes sure of.
     */
    private fun reports() = dir.listFiles { f -> f.name.startsWith("anr_log_") }!!

    @Test
    fun savesOneReportPerStuckStack() {
        val am = Mockito.mock(ActivityManager::class.java)
        // The mock reports one not-responding error for this process's own uid. Its shortMsg is
        // the reason the saved report must carry.
        Mockito.`when`(am.processesInErrorState).thenReturn(listOf(ProcessErrorStateInfo().apply {
            condition = ProcessErrorStateInfo.NOT_RESPONDING
            uid = Process.myUid()
            shortMsg = "Input dispatching timed out"
        }))
        // There are two detection passes. After each one, its new reports are moved up to the
        // parent folder, so the second count holds only files that pass wrote.
        val saved = (1..2).map {
            AnrDetector.checkProcessErrors(am) // same call site: the same main-thread stack
            reports().onEach { it.renameTo(File(dir.parentFile, it.name)) }
        }
        // The first pass writes one report and the second writes none, because the stack is
        // unchanged.
        assertEquals(listOf(1, 0), saved.map { it.size })
        // The moved file is read from its new place; its JSON holds shortMsg as "reason".
        assertTrue(File(dir.parentFile, saved[0][0].name).readText().contains("\"reason\":\"Input dispatching timed out\""))
    }

    @Test
    fun startUploadsFiveNewestAndMarksThoseSent() {
        // Seven stored reports with timestamps 1 to 7, matching their file numbers, so 3 to 7 are
        // the five newest.
        for (n in 1..7) File(dir, "anr_log_$n.json").writeText(
            """{"timestamp":$n,"reason":"stuck$n","callstack":"[\"x\"]","type":"AnrReport"}""")
        // Port 0 lets the system pick a free port, which is read back into port below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val uploads = mutableListOf<String>()
        server.createContext("/") { ex ->
            val gzip = ex.requestHeaders.getFirst("Content-Encoding") == "gzip"
            // Bodies sent with gzip Content-Encoding are unpacked before they are recorded.
            val body = (if (gzip) GZIPInputStream(ex.requestBody) else ex.requestBody).readBytes().decodeToString()
            // Only requests whose path ends in /instruments count as uploads; every request gets
            // the same success reply.
            if (ex.requestURI.path.endsWith("/instruments")) synchronized(uploads) { uploads += body }
            val reply = """{"success":true}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        port = server.address.port
        try {
            // Only "https" is sent to Loopback; returning null leaves the default handler for
            // every other protocol.
            URL.setURLStreamHandlerFactory { if (it == "https") Loopback else null }
        } catch (e: Error) { // already set by an earlier test in this JVM
        }
        // A direct executor runs each SDK task at once on the thread that submits it.
        FacebookSdk.setExecutor { it.run() }
        try {
            AnrReporter.start()
            // Polls for up to about five seconds (100 rounds of 50 ms), draining main-looper tasks
            // each round, until only two report files remain.
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (reports().size == 2) break
                Thread.sleep(50)
            }
        } finally {
            server.stop(0)
        }
        assertEquals(setOf("anr_log_1.json", "anr_log_2.json"), reports().map { it.name }.toSet())
        // single() fails unless exactly one upload request arrived, so all five reports must
        // travel in one body.
        val sent = uploads.single()
        assertTrue((3..7).all { sent.contains("stuck$it") } && !sent.contains("stuck2") && !sent.contains("stuck1"))
    }

    /** Test-only: sends Graph's https requests to the local server. */
    private object Loopback : URLStreamHandler() {
        /**
         * This keeps the path and query (u.file) and replaces the scheme, host and port with those
         * of the local server.
         */
        override fun openConnection(u: URL): URLConnection = URL("http", "127.0.0.1", port, u.file).openConnection()
    }

    companion object {
        /**
         * Volatile, so a connection opened on another thread sees the port the test stored.
         */
        @Volatile var port = 0
    }
}
