/*
 * A type is marked only by carrying annotations and declares nothing else.
 */
package app.reflect

interface Type : Annotated
