/*
 * A Kotlin function type taking two Object arguments and returning Object.
 */
package app.functions;

public interface BinaryFunction extends kotlin.Function {
    Object invoke(Object p0, Object p1);
}
