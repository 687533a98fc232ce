/*
 * Models the PDF TJ operator, whose items mix strings with numeric adjustments in thousandths of
 * text space. Text and bytes come from joining only the strings. Layout and drawing pass the whole
 * array to the font. getBounds builds a text line run by run, with the adjustments as gaps between
 * runs.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.font.embed.EncodedText;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.layout.GlyphRun;
import com.solvalio.pdf.layout.TextLine;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.awt.font.FontRenderContext;

public class TextArrayOperator extends AbstractTextOperator {
	/**
	 * Contains text strings and numeric position adjustments
	 */
	protected PdfArray items;
	
	/**
	 * Cleared by setChars.
	 */
	protected Object []glyphCache;

	public TextArrayOperator(PdfArray items, LayerVisibilityChange[] ocResources) {
		super(ocResources);
		this.items = items;
	}

	@Override
	public boolean hasNoText() {
		{
			// True when the array holds no string at all, including when it is empty or holds only
			// numbers.
			PdfArray a = this.getTextArray();
			for (int i = 0; i < a.size(); i ++) {
				Object tx = a.get(i);
				if (tx instanceof PdfString) {
					return false;
				}
			}
			return true;
		}
	}
	
	@Override
	public void writeTo(ContentStreamWriter cw) {
		try {
			cw.showTextArray(items);
		} catch (PDFException e) {
			// A write failure is logged and not rethrown.
			LicenseValidator.logThrowable(e);
		}
	}

	@Override
	public TextArrayOperator copy() {
		// The copy shares the same items array, so later changes to its contents show in both
		// operators.
		return new TextArrayOperator(items, resources);
	}
	
	@Override
	public String getOperatorName() {
		return "TJ";
	}
	
	public PdfArray getTextArray() {
		return items;
	}
	

	@Override
	public char[] getChars() {
		try {
			// A failed conversion yields an empty array rather than an exception.
			return PdfString.toChars(getBytes());
		} catch (PDFException e) {
			return new char[0];
		}
	}
	
	@Override
	public boolean contains(FontBase2 font) {
		// Numbers are skipped. The result is true only when the font can encode every string, so
		// an array with no strings returns true.
		for (int i = 0; i < items.size(); i ++) {
			{
				Object o = items.get(i);
				if (!(o instanceof PdfString)) {
					continue;
				}

				if (!font.isEncodable(((PdfString) o).getBytes())) {
					return false;
				}
			}
		}
		
		return true;
	}

	private byte[] getBytes() throws PDFException {
		// Works in two passes: the first sizes the buffer from the string lengths, the second
		// copies each string's bytes in order. For example, strings of 2 and 3 bytes fill
		// positions 0-1 and 2-4.
		int buflen = 0;
		for (int i = 0; i < items.size(); i ++) {
			Object orig = items.get(i);
			if (orig instanceof PdfString) {
				buflen += ((PdfString) orig).getBytes().length;
			}
		}

		int pos = 0;
		byte []barray = new byte[buflen];
		for (int i = 0; i < items.size(); i ++) {
			Object orig = items.get(i);
			if (orig instanceof PdfString) {
				byte [] origBytes = ((PdfString) orig).getBytes();
				System.arraycopy(origBytes, 0, barray, pos, origBytes.length);
				pos += origBytes.length;
				
			}
		}

		return barray;
	
	}


	@Override
	public EncodedText getPath(GraphicsParams ts) throws PDFException {
		return ts.font.decodeBytes(getBytes());
	}

	@Override
	public GlyphSource createGlyphVector(GraphicsParams ts, FontRenderContext frc) {
		return ts.font.getGlyphLayoutForCodes(ts, frc, items);
	}

	@Override
	public void setChars(char[] charArray) {
		items = new PdfArray();
		// Replaces all strings and adjustments with one string holding the new characters.
		items.add(new PdfString(PdfString.toBytes(new String(charArray))));
		glyphCache = null;
	}

	@Override
	public TextLine getBounds(GraphicsParams gs) throws PDFException {
		float fontSize = gs.font.getSize();
		// Ascent, descent, character spacing and word spacing are divided by the font size, so the
		// line is measured in units of the font size.
		double ascent = gs.font.getAscent() / fontSize;
		double descent = gs.font.getDescent() / fontSize;

		TextLine tl = new TextLine(gs.charSpacing / fontSize, gs.wordSpacing / fontSize, ascent, descent);
		double nextOffset = 0;
		for (int i = 0; i < items.size(); i ++) {
			PdfObject pb = items.get(i);
			if (pb instanceof PdfString) {
				char [] value = ((PdfString) pb).getChars();
				GlyphRun gl = gs.font.layoutGlyphs(value, gs);
				tl = tl.append(gl, nextOffset);
				nextOffset = 0;
			} else {
				// a numeric adjustment
				double d = pb.getDoubleValue();
				// Adjustments between strings add up: -250 then -50 give a gap of 0.3 before the
				// next run. Each string resets the sum to 0.
				nextOffset -= d/1000;
			}
		}
		
		// Adjustments after the last string are kept as an empty run that carries the trailing
		// gap.
		if (nextOffset != 0) {
			GlyphRun gl = new GlyphRun();
			tl = tl.append(gl, nextOffset);
		}
		return tl;
	}
}
