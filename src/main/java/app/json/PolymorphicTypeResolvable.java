package app.json;

/**
 * Joins both l3 supertypes and adds a single getter returning SerialFormat.
 */
public interface PolymorphicTypeResolvable extends l3.f_2, l3.d_2 {
    SerialFormat getTypeInclusion();
}
