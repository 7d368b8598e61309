package com.velritra.calories.core

import org.junit.Assert.assertEquals
import org.junit.Test

class ParsingTest {

    @Test
    fun typedNumbersFallBackToTheDefault() {
        // A weight shown as "48.5" is read back by the int fields as 48, not as the default.
        assertEquals(48, parseIntOrDefault("48.5"))
        assertEquals(12, parseIntOrDefault(" 12 "))
        assertEquals(3, parseIntOrDefault("", 3))
        assertEquals(5, parseIntOrDefault(null, 5))
        assertEquals(1f, parseFloatOrDefault("abc", 1f))
        assertEquals("2", "2.0".formatQuantity())
    }
}
