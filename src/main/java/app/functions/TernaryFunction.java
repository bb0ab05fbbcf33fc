/*
 * A Kotlin function type taking three Object arguments and returning Object.
 */
package app.functions;

public interface TernaryFunction extends kotlin.Function {
    Object invoke(Object p0, Object p1, Object p2);
}
