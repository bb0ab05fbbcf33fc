/*
 * Empty abstract base with no members; it declares nothing for subclasses.
 */
package com.quareto.backgroundsystem.scale;

public abstract class ScaleConfig
{
}
