/*
 * Describes something invokable either with positional arguments or with a map of arguments. It
 * also exposes its return type, type parameters, optional visibility and modifier flags.
 */
package app.reflect

interface Callable<out R> : Annotated {
    fun call(vararg args: Any?): R
    fun callBy(args: Map<Any, Any?>): R
    val parameters: List<Any>
    val returnType: Type
    val typeParameters: List<Any>
    val visibility: Visibility?
    val isFinal: Boolean
    val isOpen: Boolean
    val isAbstract: Boolean
    val isSuspend: Boolean

}
