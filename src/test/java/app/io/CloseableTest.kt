/*
 * Checks closeFinally with a close that always throws: given a cause, the close error is attached
 * to that cause as suppressed and is not thrown; given null, the close error is thrown unchanged.
 * Also checks reader copying and reading.
 */
package app.io

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.Closeable
import java.io.StringReader
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
class CloseableTest {
    @Test
    fun closeFailureIsSuppressedUnderACauseElseThrown() {
        val cause = RuntimeException("a")
        val closeError = IllegalStateException("b")
        val failing = Closeable { throw closeError }
        failing.closeFinally(cause)
        assertSame(closeError, cause.suppressed.single())
        assertSame(closeError, runCatching { failing.closeFinally(null) }.exceptionOrNull())
    }

    @Test
    fun readerIsCopiedWhole() {
        val out = StringWriter()
        // The buffer of 2 is smaller than the five characters, so the copy has to loop; 5L is the
        // total copied.
        assertEquals(5L, StringReader("abcde").copyTo(out, 2))
        assertEquals("abcde", out.toString())
        assertEquals("abc", StringReader("abc").readText())
    }
}
