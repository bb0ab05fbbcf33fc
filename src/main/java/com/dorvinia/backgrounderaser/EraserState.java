package com.dorvinia.backgrounderaser;

/**
 * The eraser's tool mode, read by EraserOverlayView to pick the brush outline.
 */
public class EraserState {
    /**
     * 1 erases under the brush, 2 erases the colour under the cross and the similar colours joined
     * to it, 3 restores the original under the cross.
     */
    public static int mode = 1;
}
