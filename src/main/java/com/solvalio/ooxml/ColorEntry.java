/*
 * Pairs a name with a ColorSchemeEntry through two getters.
 */
package com.solvalio.ooxml;

public interface ColorEntry {
    String getName();

    ColorSchemeEntry getColorRef();
}
