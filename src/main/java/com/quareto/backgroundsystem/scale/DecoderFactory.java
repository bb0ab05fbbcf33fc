package com.quareto.backgroundsystem.scale;

import java.lang.reflect.InvocationTargetException;

/**
 * A bridge to instantiate decoders via reflection.
 */
public interface DecoderFactory<T> {

    /**
     * Callers must handle any of these reflection exceptions raised during instantiation.
     */
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

}
