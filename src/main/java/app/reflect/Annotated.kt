/*
 * Declares a single read-only list of annotations that the other reflection interfaces inherit.
 */
package app.reflect

interface Annotated {
    val annotations: List<Annotation>
}
