package com.solvalio.google.b.b.c.b.c;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A composite glyph: a list of components, each naming another glyph.
 */
public class d_2 extends c_2 {
	private static final int ARG_1_AND_2_ARE_WORDS = 0x0001;
	private static final int WE_HAVE_A_SCALE = 0x0008;
	private static final int MORE_COMPONENTS = 0x0020;
	private static final int WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;
	private static final int WE_HAVE_A_TWO_BY_TWO = 0x0080;
	private static final int WE_HAVE_INSTRUCTIONS = 0x0100;

	/** Byte positions of the glyph index of each component. */
	private final List<Integer> indexPositions = new ArrayList<Integer>();
	/** Position of the flags of the last component, and the end of the components. */
	private int lastFlagsPos = -1;
	private int componentsEnd;

	public d_2(byte[] data) {
		super(data);
		int pos = 10;
		int flags;
		do {
			if (pos + 4 > data.length) {
				break;
			}
			flags = com.solvalio.google.b.b.c.b.d_2.u16(data, pos);
			lastFlagsPos = pos;
			indexPositions.add(pos + 2);
			pos += 4;
			pos += (flags & ARG_1_AND_2_ARE_WORDS) != 0 ? 4 : 2;
			if ((flags & WE_HAVE_A_SCALE) != 0) {
				pos += 2;
			} else if ((flags & WE_HAVE_AN_X_AND_Y_SCALE) != 0) {
				pos += 4;
			} else if ((flags & WE_HAVE_A_TWO_BY_TWO) != 0) {
				pos += 8;
			}
		} while ((flags & MORE_COMPONENTS) != 0);
		componentsEnd = Math.min(pos, data.length);
	}

	/** Number of components. */
	public int wf() {
		return indexPositions.size();
	}

	/** The glyph id of the component. */
	public int kb(int component) {
		return com.solvalio.google.b.b.c.b.d_2.u16(data, indexPositions.get(component));
	}

	/** A copy whose component glyph ids are replaced through the map. */
	public d_2 remap(Map<Integer, Integer> newIds) {
		byte[] b = data.clone();
		for (int p : indexPositions) {
			Integer n = newIds.get(com.solvalio.google.b.b.c.b.d_2.u16(data, p));
			if (n != null) {
				com.solvalio.google.b.b.c.b.d_2.put16(b, p, n);
			}
		}
		return new d_2(b);
	}

	@Override
	public c_2 withoutInstructions() {
		if (lastFlagsPos < 0) {
			return this;
		}
		int flags = com.solvalio.google.b.b.c.b.d_2.u16(data, lastFlagsPos);
		if ((flags & WE_HAVE_INSTRUCTIONS) == 0) {
			return this;
		}
		byte[] b = new byte[componentsEnd];
		System.arraycopy(data, 0, b, 0, componentsEnd);
		com.solvalio.google.b.b.c.b.d_2.put16(b, lastFlagsPos, flags & ~WE_HAVE_INSTRUCTIONS);
		return new d_2(b);
	}
}
