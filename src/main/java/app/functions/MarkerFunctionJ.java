package app.functions;

/**
 * Declares no members, so implementers only take on the c_2 supertype.
 */
public interface MarkerFunctionJ extends kotlin.Function {}
