package app.functions;

/**
 * One-argument callable; the argument and the result are untyped Objects.
 */
public interface UnaryFunction extends a2.c_2 {
    Object invoke(Object p0);
}
