package com.solvalio.google.b.b.c.b.c;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

/**
 * One glyph of the glyf table, as its bytes.
 */
public class c_2 {
	protected byte[] data;

	public c_2(byte[] data) {
		this.data = data;
	}

	public byte[] data() {
		return data;
	}

	public int length() {
		return data.length;
	}

	/** Number of contours; negative for a composite glyph. */
	public int numberOfContours() {
		return data.length < 2 ? 0 : (short) com.solvalio.google.b.b.c.b.d_2.u16(data, 0);
	}

	/**
	 * The glyph without its hinting instructions.
	 */
	public c_2 withoutInstructions() {
		int contours = numberOfContours();
		if (data.length == 0 || contours < 0) {
			return this;
		}
		int pos = 10 + 2 * contours;
		int instrLen = com.solvalio.google.b.b.c.b.d_2.u16(data, pos);
		if (instrLen == 0 || pos + 2 + instrLen > data.length) {
			return this;
		}
		byte[] b = new byte[data.length - instrLen];
		System.arraycopy(data, 0, b, 0, pos);
		com.solvalio.google.b.b.c.b.d_2.put16(b, pos, 0);
		System.arraycopy(data, pos + 2 + instrLen, b, pos + 2, data.length - pos - 2 - instrLen);
		return new c_2(b);
	}
}
