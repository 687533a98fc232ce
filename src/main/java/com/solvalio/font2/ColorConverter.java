package com.solvalio.font2;

import com.solvalio.bb.runstyles.RunColorHolder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHexColor;

import java.awt.Color;

/**
 * Reads a WordprocessingML colour value (ST_HexColor): "auto" or six hex digits RRGGBB. The holder
 * is enabled for the automatic colour, which the caller resolves itself (black, or a colour
 * contrasting with the background).
 */
public final class ColorConverter {

	private ColorConverter() {
	}

	public static RunColorHolder toColorHolder(STHexColor value) {
		String s = value == null ? null : value.getStringValue();
		if (s == null || s.isEmpty() || "auto".equalsIgnoreCase(s))
			return new RunColorHolder(null, true);
		try {
			// The mask keeps 24 bits for an opaque RGB colour, e.g. FF0000 gives red; text beyond
			// int range or with non-hex digits falls to automatic.
			return new RunColorHolder(new Color(Integer.parseInt(s, 16) & 0xFFFFFF), false);
		} catch (NumberFormatException e) {
			// not a hex colour: treated as automatic
			return new RunColorHolder(null, true);
		}
	}
}
