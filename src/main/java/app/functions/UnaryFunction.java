/*
 * A Kotlin function type taking one Object argument and returning Object.
 */
package app.functions;

public interface UnaryFunction extends kotlin.Function {
    Object invoke(Object p0);
}
