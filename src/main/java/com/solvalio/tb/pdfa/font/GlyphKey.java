package com.solvalio.tb.pdfa.font;

/**
 * This is a simple interface for a key that represents a glyph set (either simple or CID).
 * See the FontCharSetAccessor and CidFontAccess classes.
 *
 */
public interface GlyphKey {
}
