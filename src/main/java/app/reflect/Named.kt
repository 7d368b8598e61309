/*
 * Gives a declaration container a name string and, through Annotated, its annotations.
 */
package app.reflect

interface Named<out T> : DeclarationContainer, Annotated {
    val name: String
}
