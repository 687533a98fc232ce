package com.solvalio.font.desc;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Abstract class holding a glyph width and height.
 */
public abstract class FontSizeSpec {

	/** Glyph width */
	private int width;
	/** Glyph height */
	private int height;

	/**
	 * Create a new font size specification object with the specified glyph size.
	 * 
	 * @param width
	 * @param height
	 */
	public FontSizeSpec(int width, int height) {
		// Stored as given, without range checks. Subclasses read them back through the getters.
		this.width = width;
		this.height = height;
	}

	/**
	 * Read a value from the font. The exact semantics depend on the implementation.
	 * 
	 * @param x
	 *          Position
	 * @param y
	 * @return
	 * @throws IOException
	 */
	public abstract int decodeAt(int x, boolean y) throws IOException;

	/**
	 * Fill a hash table and a vector with names for this font.
	 * 
	 * @param nameCodeMap
	 *          The hash table that receives the name - character mappings.
	 * @param nameCharMap
	 *          The vector that receives the names.
	 */
	public abstract void collectNames(Hashtable<String, Character> nameCodeMap, Vector<String> nameCharMap);

	/**
	 * Get the width of the glyphs.
	 * 
	 * @return Glyph width
	 */
	public int getWidth() {
		// Returns the width passed to the constructor, unchanged.
		return width;
	}

	/**
	 * Get the height of the glyph.
	 * 
	 * @return Glyph height
	 */
	public int getHeight() {
		// Returns the height passed to the constructor, unchanged.
		return height;
	}

	/**
	 * @param size
	 * @return The code for the given value.
	 */
	public abstract int getCode(int size);

}
