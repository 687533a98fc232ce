/*
 * Draws a one-line message at a fixed origin with its own font, fill painter, rotation and
 * alignment. It either draws directly through execute or is turned into plain content operators by
 * createPaintItems. It writes nothing to a content stream.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.objects.ContentStreamWriter;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class PaintMessageOperator implements ContentOperator {
	private char[] chars;
	private double originX, originY;
	private FontBase2 font;
	private int rotation, alignment;
	private ShapePainter textState;
	/**
	 * Starts at -1; here it is only stored, read and copied.
	 */
	private int selectionIndex;
	
	public static final int ALIGN_UNSET = -1;
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;


	public PaintMessageOperator(String message, double originX, double originY, FontBase2 f, ShapePainter textState, int alignment) {
		this.chars = message.toCharArray();
		this.originX = originX;
		this.originY = originY;
		this.font = f;
		this.textState = textState;
		this.alignment = alignment;
		this.selectionIndex = -1;
	}

	public void setRotation(int rot) {
		this.rotation = rot;
	}

	public FontBase2 getFont() {
		return font;
	}

	public char[] getChars() {
		return chars;
	}

	public int getSelectionIndex() {
		return selectionIndex;
	}

	public void setSelectionIndex(int selectionIndex) {
		this.selectionIndex = selectionIndex;
	}

	@Override
	public void execute(ContentProcessor cp) {
		AffineTransform af = cp.graphics.getTransform();

		cp.getState().setFillPainter(textState);
		// Rotation is in degrees, applied as a negative angle around the origin before the
		// alignment shift.
		if (rotation != 0)
			cp.graphics.rotate(Math.toRadians(-rotation), originX, originY);
		// Alignment 4 ends the text at the origin, 0 centers it on the origin, and any other value
		// starts it there. Example: a width of 12 at originX 100 starts the text at 88 or 94.
		if (alignment == 4) {
			double width = font.measureGlyphs(chars, cp.getState().textParams);
			cp.graphics.translate(originX - width, originY);
		} else 	if (alignment == 0) {
			double width = font.measureGlyphs(chars, cp.getState().textParams);
			cp.graphics.translate(originX - width/2, originY);
		} else
			cp.graphics.translate(originX, originY);
		font.drawGlyphs(chars, cp, null, ContentProcessor.DEFAULT_DRAW_MODE);
		
		// Restores the saved transform; the fill painter set above stays in place.
		cp.graphics.setTransform(af);
	}

	public List<ContentOperator> createPaintItems() {
		List<ContentOperator> ops = new ArrayList<ContentOperator>();
		AffineTransform af = new AffineTransform();
		if (alignment == 4) {
			// Here the width is the sum of per-character widths from the font, not measureGlyphs
			// with the text state.
			double width = 0;
			for (int i = 0; i < chars.length; i ++)
				width += font.getCharWidth(chars[i]);
			af.translate(originX - width, originY);
		} else 	if (alignment == 0) {
			double width = 0;
			for (int i = 0; i < chars.length; i ++)
				width += font.getCharWidth(chars[i]);
			af.translate(originX - width/2, originY);
		} else
			af.translate(originX, originY);
		// Rotation is concatenated after the translation, so the text turns about the shifted
		// origin.
		af.rotate(Math.toRadians(-rotation));
		ops.add(new ConcatMatrixOperator(af));
		ops.add(new FontOperator(font, font.getFontName()));
		// The generated content fills with RGB (255, 0, 0) rather than with textState.
		ops.add(ColorOperator3.createRgbFill(255,  0,  0));
		ops.add(new TextShowOperator(chars, null));
		return ops;
	}
	@Override
	public void writeTo(ContentStreamWriter cw) {
	}

	@Override
	public ContentOperator copy() {
		// The copy keeps rotation and selection index, and shares the font and painter.
		PaintMessageOperator co = new PaintMessageOperator(new String(chars), originX, originY, font, textState, alignment);
		co.setRotation(rotation);
		co.setSelectionIndex(getSelectionIndex());
		return co;
	}

	@Override
	public String getOperatorName() {
		return "QPaintMessage";
	}

	@Override
	public String toString() {
		return new String(chars);
	}
}
