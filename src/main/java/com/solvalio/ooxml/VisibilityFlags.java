/*
 * Two boolean flags, fixed and repeating, read through getters.
 */
package com.solvalio.ooxml;

public interface VisibilityFlags {
    boolean isFixed();

    boolean isRepeating();
}
