package app.functions;

/**
 * Declares no members, so implementers only take on the kotlin.Function supertype.
 */
public interface MarkerFunctionE extends kotlin.Function {}
