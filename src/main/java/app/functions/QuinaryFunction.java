/*
 * A Kotlin function type taking five Object arguments and returning Object.
 */
package app.functions;

public interface QuinaryFunction extends kotlin.Function {
    Object invoke(Object p0, Object p1, Object p2, Object p3, Object p4);
}
