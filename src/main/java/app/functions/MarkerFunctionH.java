package app.functions;

/**
 * Declares no members, so implementers only take on the kotlin.Function supertype.
 */
public interface MarkerFunctionH extends kotlin.Function {}
