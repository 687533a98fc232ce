/*
 * Holds an ARGB color as four bytes in alpha, red, green, blue order and returns each channel as
 * an unsigned int from 0 to 255.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.RgbColor;
import org.xlsx4j.sml.CTRgbColor;
import com.solvalio.util.LicenseValidator;

public class RgbColorAdapter implements RgbColor {
	private byte[] rgb;
	
	public RgbColorAdapter (CTRgbColor color) {
		byte[] vals = color.getRgb();
		// An array of any other length is reported to LicenseValidator.rethrowIfDev; if that
		// returns, a fresh four-byte array of zeros is used, so every channel reads 0.
		if (vals.length != 4) {
			LicenseValidator.rethrowIfDev(new IllegalArgumentException("bad ARGB color value in document"));
			rgb = new byte[4];
		} else {
			this.rgb = vals;
		}
	}

	@Override
	public int getAlpha() {
		// The mask turns a signed byte such as -1 into 255.
		return rgb[0] & 0xFF;
	}

	@Override
	public int getRed() {
		return rgb[1] & 0xFF;
	}

	@Override
	public int getGreen() {
		return rgb[2] & 0xFF;
	}

	@Override
	public int getBlue() {
		return rgb[3] & 0xFF;
	}

}
