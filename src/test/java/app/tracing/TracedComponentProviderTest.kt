/*
 * Builds a ComponentRuntime with TracedComponentProvider as its component processor and checks
 * that both components still resolve, that only the named one was created inside a trace section
 * carrying its name, and that no section is left open.
 */
package app.tracing

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.ComponentRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class TracedComponentProviderTest {
    @Test
    fun namedComponentsAreCreatedInATraceSection() {
        val registrar = ComponentRegistrar {
            listOf(Component.builder(String::class.java).name("greeting").factory { "hi" }.build(),
                Component.builder(StringBuilder::class.java).factory { StringBuilder("x") }.build())
        }
        // The executor runs each task at once on the calling thread.
        val runtime = ComponentRuntime.builder { it.run() }.addComponentRegistrar(registrar)
            .setProcessor(TracedComponentProvider()).build()
        assertEquals("hi", runtime.get(String::class.java))
        assertEquals("x", runtime.get(StringBuilder::class.java).toString())
        // The unnamed StringBuilder component adds no section.
        assertEquals(listOf("greeting"), ShadowTrace.getPreviousSections().toList())
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    }
}
