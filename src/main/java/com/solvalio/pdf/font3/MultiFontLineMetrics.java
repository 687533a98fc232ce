/*
 * Combines the line metrics of every font behind a TextRunView into one AWT LineMetrics. The
 * constructor scans the runs for the largest ascent and descent and hands both to the document's
 * XFA context. It keeps the height, ascent, descent and leading of the handle that context
 * returns. It then scans the runs again for underline and strikethrough values. Runs without a
 * descriptor are skipped in every scan, and no value changes after construction.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.annotation.XfaFontDocument;

import java.awt.font.LineMetrics;
import java.util.HashSet;
import java.util.Set;

public class MultiFontLineMetrics extends LineMetrics {
	
	private TextRunView font;
	private float height;
	private float ascent;
	private float descent;
	private float leading;
	private float underlineThickness;
	private float underlineOffset;
	private float strikethroughThickness;
	private float strikethroughOffset;
	private String fontPath = "";
	private String fontName = null;
	
	static Set<String> fontNames = new HashSet<String>();

	public MultiFontLineMetrics(TextRunView font) {
		this.font = font;
		
		XfaFontDocument doc = (XfaFontDocument) font.getSourceView().getDocument();
		// Java evaluates arguments left to right, so computeAscent runs before computeDescent and
		// fills fontName and fontPath first. The stored ascent and descent come from the returned
		// handle, not straight from these maxima.
		FontMetrics2 fm = doc.getXfaContext().createHandle(font, computeAscent(), computeDescent());
		this.ascent = fm.getAscent();
		this.descent = fm.getDescent();
		this.leading = fm.getLeading();
		this.height = fm.getHeight();

		
		// These are starting points for the scan below. Thicknesses and strikethrough offset keep
		// the largest run value, and underline offset keeps the smallest. If no run has a
		// descriptor, they stay at these values. For example, underline thicknesses of 0.5 and 0.8
		// give 0.8.
		underlineThickness = -1;
		underlineOffset = 1;
		strikethroughThickness = -1;
		strikethroughOffset = -1;
		
		for (FontEntry entry : font.getRuns()) {
			if (entry.getDescriptor() == null) continue;
			LineMetrics lm = entry.getDescriptor()
					.getMetrics(this.font.getSize2D(), this.font.getTransform(), this.font)
					.getLineMetrics(null, null);

			if (lm.getUnderlineThickness() > underlineThickness) {
				underlineThickness = lm.getUnderlineThickness();
			}
			if (lm.getUnderlineOffset() < underlineOffset) {
				underlineOffset = lm.getUnderlineOffset();
			}
			if (lm.getStrikethroughThickness() > strikethroughThickness) {
				strikethroughThickness = lm.getStrikethroughThickness();
			}
			if (lm.getStrikethroughOffset() > strikethroughOffset) {
				strikethroughOffset = lm.getStrikethroughOffset();
			}
		}

	}

	/**
	 * Returns the largest run ascent, or 0 if no run has a descriptor. Along the way it records
	 * the first descriptor's font name, and the path of the first descriptor it meets.
	 */
	private float computeAscent() {
		float ascent = 0;

		for (FontEntry entry : font.getRuns()) {
			if (entry.getDescriptor() == null) continue;

			if (fontName == null)
				fontName = entry.getDescriptor().getFontName();

			if (fontPath.isEmpty()) {
				fontPath += entry.getDescriptor().getFontPath();
			} else {
				fontPath += ".";
			}
			
			FontSource fi = entry.getDescriptor();
			
			LineMetrics lm = fi.getMetrics(font.getSize2D(), font.getTransform(), font).getLineMetrics(null, null);

			float a = lm.getAscent();
			if (a > ascent) {
				ascent = a;
			}
		}

		return ascent;
	}

	private float computeDescent() {
		float descent = 0;

		for (FontEntry entry : font.getRuns()) {
			if (entry.getDescriptor() == null) continue;
			FontSource fi = entry.getDescriptor();
			
			LineMetrics lm = fi.getMetrics(font.getSize2D(), font.getTransform(), font).getLineMetrics(null, null);
			float d = lm.getDescent();
			// Descent is treated as a positive size, so a run reporting -3.2 counts as 3.2 against
			// the running maximum, which starts at 0.
			if (d < 0) {
				d *= -1;
			}
			if (d > descent) {
				descent = d;
			}
		}

		return descent;
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public float getAscent() {
		return ascent;
	}

	@Override
	public float getDescent() {
		return descent;
	}

	@Override
	public float getLeading() {
		return leading;
	}

	@Override
	public float getUnderlineOffset() {
		return underlineOffset;
	}

	@Override
	public float getUnderlineThickness() {
		return underlineThickness;
	}

	@Override
	public float getStrikethroughOffset() {
		return strikethroughOffset;
	}

	@Override
	public float getStrikethroughThickness() {
		return strikethroughThickness;
	}

	@Override
	public float[] getBaselineOffsets() {
		System.out.println("MultiFontLineMetrics.getBaselineOffsets() - not implemented!");
		return null;
	}

	@Override
	public int getBaselineIndex() {
		System.out.println("MultiFontLineMetrics.getBaselineIndex() - not implemented!");
		return 0;
	}

	@Override
	public int getNumChars() {
		// Counts the characters of the whole run text, whatever substring the metrics are later
		// used for.
		return font.getText().length();
	}


}
