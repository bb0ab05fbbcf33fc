package app.functions;

/**
 * Five-argument callable; the arguments are passed in declared order, untyped.
 */
public interface QuinaryFunction extends a2.c_2 {
    Object invoke(Object p0, Object p1, Object p2, Object p3, Object p4);
}
