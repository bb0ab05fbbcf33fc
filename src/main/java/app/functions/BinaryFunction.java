package app.functions;

/**
 * Two-argument callable; the arguments are passed in declared order, untyped.
 */
public interface BinaryFunction extends a2.c_2 {
    Object invoke(Object p0, Object p1);
}
