/*
 * Reports where content sits: at the top, at the bottom or in the center.
 */
package com.solvalio.drawing.model;

public interface Placement {
    public enum Side {
        TOP,
        BOTTOM,
        CENTER
    }

    Side getPlacement();
}
