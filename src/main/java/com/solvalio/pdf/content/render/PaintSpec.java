/*
 * Pairs a color converter with an optional pattern object; the one-argument constructor leaves
 * pattern null.
 */
package com.solvalio.pdf.content.render;

import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.pdf.objects.PdfObject;

public class PaintSpec {
	public ColorConverter color;
	public PdfObject pattern;

	public PaintSpec(ColorConverter color) {
		this.color = color;
	}

	public PaintSpec(ColorConverter color, PdfObject pattern) {
		this.color = color;
		this.pattern = pattern;
	}
}
