package com.solvalio.jpeg2000;

/**
 * Decoding options.
 */
public class DecoderOptions
{
	/** Number of quality layers to decode (0 = all). */
	public int layerLimit;
	/** Number of highest resolution levels to discard. */
	public int reduceFactor;
	/** Bit 0: ignore the JP2 boxes other than the codestream; bit 1: do not apply the palette. */
	public int flags;
}
