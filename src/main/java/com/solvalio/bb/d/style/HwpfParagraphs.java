package com.solvalio.bb.d.style;

import org.apache.poi.hwpf.model.Colorref;
import org.apache.poi.hwpf.model.TabDescriptor;
import org.apache.poi.hwpf.sprm.SprmBuffer;
import org.apache.poi.hwpf.sprm.SprmOperation;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;

import java.awt.Color;
import java.lang.reflect.Field;

/**
 * Paragraph values of a Word binary document read through POI's paragraph properties (PAP): tab
 * stops, right-to-left flag, auto spacing, line spacing parts and the shading colour.
 */
public final class HwpfParagraphs {

	/** sprmPFContextualSpacing: ignore the spacing between paragraphs of the same style. */
	private static final short SPRM_CONTEXTUAL_SPACING = 0x246D;

	/**
	 * The private PAP sprm buffer of POI's Paragraph; null when the field is missing or cannot be
	 * opened, and contextual spacing then always reads as false.
	 */
	private static final Field PAPX;

	static {
		Field f;
		try {
			f = Paragraph.class.getDeclaredField("_papx");
			f.setAccessible(true);
		} catch (ReflectiveOperationException | RuntimeException e) {
			f = null;
		}
		PAPX = f;
	}

	private HwpfParagraphs() {
	}

	/**
	 * True when the paragraph's direct formatting sets contextual spacing (POI does not decode this
	 * property into the paragraph properties, so it is read from the paragraph's sprms).
	 */
	public static boolean isContextualSpacing(Paragraph p) {
		if (PAPX == null)
			return false;
		try {
			Object buf = PAPX.get(p);
			// Anything other than a SprmBuffer, null included, counts as no contextual spacing.
			if (buf instanceof SprmBuffer) {
				SprmOperation op = ((SprmBuffer) buf).findSprm(SPRM_CONTEXTUAL_SPACING);
				// Any non-zero operand turns the property on.
				return op != null && op.getOperand() != 0;
			}
		} catch (IllegalAccessException e) {
			// not readable: no contextual spacing
		}
		return false;
	}

	/** Tab stop positions in twips, in stored order (never null). */
	public static int[] getTabStops(Paragraph p) {
		int[] tabs = p.getProps().getRgdxaTab();
		// A paragraph without tab stops gives an empty array, so callers can loop without a null
		// check.
		return tabs != null ? tabs : new int[0];
	}

	/** The descriptor (alignment, leader) of the n-th tab stop. */
	public static TabDescriptor getTabDescriptor(Paragraph p, int n) {
		TabDescriptor[] tbd = p.getProps().getRgtbd();
		// An n past the stored descriptors, or a null slot, gives a default descriptor; n must not
		// be negative.
		if (tbd != null && n < tbd.length && tbd[n] != null)
			return tbd[n];
		return new TabDescriptor();
	}

	/** True for a right-to-left paragraph. */
	public static boolean isBidi(Paragraph p) {
		return p.getProps().getFBiDi();
	}

	/** Auto spacing before (HTML-style automatic space) is set. */
	public static boolean isSpacingBeforeAuto(Paragraph p) {
		return p.getProps().getFDyaBeforeAuto();
	}

	/** Auto spacing after is set. */
	public static boolean isSpacingAfterAuto(Paragraph p) {
		return p.getProps().getFDyaAfterAuto();
	}

	/** The dyaLine part of the line spacing (low word of the LSPD). */
	public static short getDyaLine(LineSpacingDescriptor lspd) {
		// The cast keeps the sign, so a low word of 0xFFF6 reads as -10.
		return (short) (lspd.toInt() & 0xFFFF);
	}

	/** The fMultLinespace part of the line spacing (high word of the LSPD): non-zero for "multiple". */
	public static short getMultiSpace(LineSpacingDescriptor lspd) {
		// Example: an LSPD of 0x000100F0 gives dyaLine 240 (low word) and fMultLinespace 1 (high
		// word).
		return (short) ((lspd.toInt() >>> 16) & 0xFFFF);
	}

	/** Outline level 0-8, 9 for body text. */
	public static int getOutlineLevel(Paragraph p) {
		return p.getLvl();
	}

	/** Background colour of a shading; null for the automatic colour. */
	public static Color getBackground(ShadingDescriptor shd) {
		return shd == null ? null : toColor(shd.getCvBack());
	}

	/** Foreground colour of a shading; null for the automatic colour. */
	public static Color getForeground(ShadingDescriptor shd) {
		return shd == null ? null : toColor(shd.getCvFore());
	}

	/** COLORREF is 0x00BBGGRR; the high byte 0xFF marks the automatic colour. */
	public static Color toColor(Colorref ref) {
		if (ref == null)
			return null;
		int v = ref.getValue();
		// Only the high byte is tested: 0xFF000000 is automatic, while 0x000000FF is pure red.
		if ((v & 0xFF000000) == 0xFF000000)
			return null;
		// The low byte is red and the third byte is blue, the reverse of java.awt.Color's packed
		// RGB order.
		return new Color(v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF);
	}
}
