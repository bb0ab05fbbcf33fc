/*
 * A Kotlin function type that takes no arguments and returns Object.
 */
package app.functions;

public interface NullaryFunction extends kotlin.Function {
    Object invoke();
}
