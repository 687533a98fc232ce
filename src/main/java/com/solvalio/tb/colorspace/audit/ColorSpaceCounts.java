/*
 * Read-only tallies of colour-space uses: CMYK, RGB, gray and other.
 */
package com.solvalio.tb.colorspace.audit;

public interface ColorSpaceCounts {

	int getCmykCount();

	int getRgbCount();

	int getGrayCount();

	int getOtherColorSpaceCount();

}
