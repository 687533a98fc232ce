package com.solvalio.bb.d.style;

import org.apache.poi.hwpf.usermodel.BorderCode;

import java.awt.Color;

/**
 * Reads a Word binary border code (BRC80) in the units the layout uses. The line width is stored in
 * eighths of a point, the space from text in points, the colour as a Word colour index (ico); a code
 * with all bits set is the "nil" border.
 */
public final class BorderCodes {

	private static final int NIL_BYTE = 0xFF;

	private BorderCodes() {
	}

	/** Line width in twips (1/8 pt steps converted, e.g. 4 eighths = 0.5 pt = 10 twips). */
	public static float getTwipWidth(BorderCode brc) {
		return brc.getLineWidth() * 20f / 8f;
	}

	/** Distance from the text in points. */
	public static int getSpaceFromText(BorderCode brc) {
		return brc.getSpace();
	}

	/** The border colour; index 0 (auto) and unknown indexes are black. */
	public static Color getColor(BorderCode brc) {
		Color c = colorForIco(brc.getColor());
		return c != null ? c : Color.black;
	}

	/** True for the nil border (all bits set), which means "no border, overriding any inherited one". */
	public static boolean isNegativeOne(BorderCode brc) {
		// Either test is enough: the whole code reading as -1, or both the width and the type byte
		// at 0xFF, whatever the other fields hold.
		return brc.toInt() == -1 || (brc.getLineWidth() == NIL_BYTE && brc.getBorderType() == NIL_BYTE);
	}

	/** Turns the border code into the nil border. */
	public static void setNil(BorderCode brc) {
		brc.setLineWidth(NIL_BYTE);
		brc.setBorderType(NIL_BYTE);
		brc.setColor((short) NIL_BYTE);
		// 0x1F is the largest value of the five-bit space field, so every field is filled along
		// with the width and type bytes that isNegativeOne tests.
		brc.setSpace(0x1F);
		brc.setShadow(true);
		brc.setFrame(true);
	}

	/** Word's 16 colour indexes (ico); null for auto (0) and for values outside the table. */
	public static Color colorForIco(int index) {
		// Index 0 and anything above 0x10 fall through to null, which getColor turns into black.
		switch (index) {
		case 0x01: return Color.black;
		case 0x02: return Color.blue;
		case 0x03: return Color.cyan;
		case 0x04: return Color.green;
		case 0x05: return new Color(0xff00ff);
		case 0x06: return Color.red;
		case 0x07: return new Color(0xffff00);
		case 0x08: return Color.white;
		case 0x09: return new Color(0x000080);
		case 0x0a: return new Color(0x008080);
		case 0x0b: return new Color(0x008000);
		case 0x0c: return new Color(0x800080);
		case 0x0d: return new Color(0x800000);
		case 0x0e: return new Color(0x808000);
		case 0x0f: return new Color(0x808080);
		case 0x10: return new Color(0xc0c0c0);
		}
		return null;
	}
}
