package app.functions;

/**
 * Three-argument callable; the arguments are passed in declared order, untyped.
 */
public interface TernaryFunction extends a2.c_2 {
    Object invoke(Object p0, Object p1, Object p2);
}
