/*
 * Declares accessors for a font's info, embeddability flag and style.
 */
package com.solvalio.font2;

public interface FontFileSource {
    FontInfo getFontFile();
    boolean isEmbeddable();
    int getStyle();
}
