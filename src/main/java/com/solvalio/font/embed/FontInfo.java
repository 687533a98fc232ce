package com.solvalio.font.embed;

/**
 * Provides information about the font to be rendered
 *
 */
public interface FontInfo {
	/** unique key for font instance */
	String getVariantKey();
	
	/** default search key for this type of font */
	String getBaseKey();

	/** Is the CMap embedded? */
	boolean hasEmbeddedCMap();

	/** Is the CMap an Identity CMap? */
	boolean hasIdentityCMap();

	/** Does the CMap's WMode match the expected WMode? */
	boolean hasExpectedWMode();

	int getFlags();
}
